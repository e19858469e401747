// Stand-in for Minecraft's NbtIo (binary NBT read/write), used by the stand-in byte buffer's writeNbt/readNbt.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes a compound as an unnamed root (type id, then payload), as network NBT is written. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            tag.write(out);
        }
    }

    /** Reads what writeAnyTag wrote; an end tag reads as null. */
    public static Tag readAnyTag(DataInput in) throws IOException {
        // Reads with no size or depth limit here. The game's reader counts bytes and depth with an
        // NbtAccounter and fails past its quota, and it returns its EndTag instance instead of
        // null.
        byte type = in.readByte();
        return type == Tag.TAG_END ? null : readPayload(type, in);
    }

    private static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(elementType, in));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(entryType, in));
                }
                return compound;
            }
            // Short and long-array tags also land here and throw in this stub, while the game
            // reads both.
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
