// Stand-in for Minecraft's FriendlyByteBuf: the game's value encodings over a real netty ByteBuf, written from this mod's callers.
package net.minecraft.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * Unlike the game's class this one does not extend ByteBuf; it wraps one and
 * offers the reads and writes that the mod and the stand-ins use.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] dst) {
        source.readBytes(dst);
        return this;
    }

    public boolean release() {
        return source.release();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    /** 7 bits per byte, low bits first, high bit set while more bytes follow (at most 5 bytes). */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int result = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return result;
    }

    public FriendlyByteBuf writeByteArray(byte[] data) {
        writeVarInt(data.length);
        source.writeBytes(data);
        return this;
    }

    public byte[] readByteArray() {
        int length = readVarInt();
        if (length > source.readableBytes()) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + source.readableBytes());
        }
        byte[] data = new byte[length];
        source.readBytes(data);
        return data;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    /** UTF-8 with a VarInt byte length; fails when the string is longer than maxLength chars. */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        // Throws IllegalArgumentException here, where Minecraft throws netty's EncoderException
        // for a string that is too long.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        // A negative length is not rejected first as in Minecraft, so it fails at the array
        // allocation with NegativeArraySizeException; the size checks below throw
        // IllegalStateException where Minecraft throws DecoderException.
        int byteLength = readVarInt();
        if (byteLength > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        byte[] bytes = new byte[byteLength];
        source.readBytes(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** Writes a tag (or an end marker for null) in binary NBT. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            if (tag == null) {
                source.writeByte(Tag.TAG_END);
            } else {
                NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        try {
            // Reads with no byte quota, unlike Minecraft, which caps the NBT it reads from a
            // packet through an accounter.
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(source));
            if (tag != null && !(tag instanceof CompoundTag)) {
                throw new IllegalStateException("Expected a compound tag, got " + tag.getId());
            }
            return (CompoundTag) tag;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
