// Stand-in for ComputerCraft's Terminal (a grid of text cells with a cursor), written from this mod's callers.
package dan200.computercraft.core.terminal;

import java.util.Arrays;

/**
 * Only characters and the cursor are kept here, while ComputerCraft's Terminal also keeps each
 * cell's text and background colour and a palette.
 */
public class Terminal {
    private final int width;
    private final int height;
    private final boolean colour;
    private final char[][] text;
    private int cursorX;
    private int cursorY;

    public Terminal(int width, int height, boolean colour) {
        this.width = width;
        this.height = height;
        this.colour = colour;
        this.text = new char[height][width];
        clear();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isColour() {
        return colour;
    }

    public int getCursorX() {
        return cursorX;
    }

    public int getCursorY() {
        return cursorY;
    }

    public void setCursorPos(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    public void clear() {
        for (char[] line : text) {
            Arrays.fill(line, ' ');
        }
        cursorX = 0;
        cursorY = 0;
    }

    /** Writes at the cursor and moves it right; characters off the grid are dropped. */
    public void write(String value) {
        for (int i = 0; i < value.length(); i++, cursorX++) {
            if (cursorY >= 0 && cursorY < height && cursorX >= 0 && cursorX < width) {
                text[cursorY][cursorX] = value.charAt(i);
            }
        }
    }

    public String getLine(int y) {
        return new String(text[y]);
    }

    public void setLine(int y, String line) {
        for (int x = 0; x < width; x++) {
            text[y][x] = x < line.length() ? line.charAt(x) : ' ';
        }
    }
}
