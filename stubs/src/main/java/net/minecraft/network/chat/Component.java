// Stand-in for Minecraft's chat Component (literal text; a translatable one shows its key), written from this mod's callers.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, false, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, true, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text of this component and its siblings. */
    String getString();
}
