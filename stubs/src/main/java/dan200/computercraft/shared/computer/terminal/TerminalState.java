// Stand-in for ComputerCraft's TerminalState (a terminal's contents as sent to clients), written from this mod's callers.
package dan200.computercraft.shared.computer.terminal;

import dan200.computercraft.core.terminal.Terminal;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Only text and the cursor position travel here, while ComputerCraft's terminal state also carries
 * each cell's colours, the palette and the cursor's blink.
 */
public final class TerminalState {
    /** Width, height, colour flag, cursor, then each line of text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalState> STREAM_CODEC = StreamCodec.of(
            (buf, state) -> {
                buf.writeVarInt(state.width);
                buf.writeVarInt(state.height);
                buf.writeBoolean(state.colour);
                buf.writeVarInt(state.cursorX);
                buf.writeVarInt(state.cursorY);
                for (String line : state.lines) {
                    buf.writeUtf(line);
                }
            },
            buf -> {
                int width = buf.readVarInt();
                int height = buf.readVarInt();
                boolean colour = buf.readBoolean();
                int cursorX = buf.readVarInt();
                int cursorY = buf.readVarInt();
                String[] lines = new String[height];
                for (int y = 0; y < height; y++) {
                    lines[y] = buf.readUtf();
                }
                return new TerminalState(width, height, colour, cursorX, cursorY, lines);
            });

    private final int width;
    private final int height;
    private final boolean colour;
    private final int cursorX;
    private final int cursorY;
    private final String[] lines;

    public TerminalState(Terminal terminal) {
        this.width = terminal.getWidth();
        this.height = terminal.getHeight();
        this.colour = terminal.isColour();
        this.cursorX = terminal.getCursorX();
        this.cursorY = terminal.getCursorY();
        this.lines = new String[height];
        for (int y = 0; y < height; y++) {
            lines[y] = terminal.getLine(y);
        }
    }

    private TerminalState(int width, int height, boolean colour, int cursorX, int cursorY, String[] lines) {
        this.width = width;
        this.height = height;
        this.colour = colour;
        this.cursorX = cursorX;
        this.cursorY = cursorY;
        this.lines = lines;
    }

    /** A new terminal holding this state. */
    public Terminal create() {
        Terminal terminal = new Terminal(width, height, colour);
        for (int y = 0; y < height; y++) {
            terminal.setLine(y, lines[y]);
        }
        terminal.setCursorPos(cursorX, cursorY);
        return terminal;
    }
}
