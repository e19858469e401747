// Stand-in for Minecraft's ComponentSerialization (a Component's stream codec), used by the CUSTOM_NAME component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /** Text (or key), translatable flag, arguments as strings, colour, then the siblings. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(RegistryFriendlyByteBuf buf, Component component) {
        MutableComponent c = component instanceof MutableComponent m ? m : Component.literal(component.getString());
        buf.writeUtf(c.getText());
        buf.writeBoolean(c.isTranslatable());
        buf.writeVarInt(c.getArgs().length);
        for (Object arg : c.getArgs()) {
            // Every argument is sent as a plain string, so a Component argument comes back as a
            // String, unlike Minecraft.
            buf.writeUtf(arg instanceof Component a ? a.getString() : String.valueOf(arg));
        }
        ChatFormatting format = c.getStyle().getFormatting();
        buf.writeVarInt(format == null ? -1 : format.ordinal());
        buf.writeVarInt(c.getSiblings().size());
        for (Component sibling : c.getSiblings()) {
            write(buf, sibling);
        }
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        String text = buf.readUtf();
        boolean translatable = buf.readBoolean();
        Object[] args = new Object[buf.readVarInt()];
        for (int i = 0; i < args.length; i++) {
            args[i] = buf.readUtf();
        }
        MutableComponent c = translatable ? Component.translatable(text, args) : Component.literal(text);
        int format = buf.readVarInt();
        if (format >= 0) {
            c.withStyle(ChatFormatting.values()[format]);
        }
        int siblings = buf.readVarInt();
        for (int i = 0; i < siblings; i++) {
            c.append(read(buf));
        }
        return c;
    }
}
