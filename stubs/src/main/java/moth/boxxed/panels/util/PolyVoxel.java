// Stand-in for the base panels mod's PolyVoxel, written from this mod's callers.
package moth.boxxed.panels.util;

import java.util.List;

/** A module's footprint in panel cells, as boxes relative to the module's corner. */
public class PolyVoxel {
    private final List<Box> boxes;

    public PolyVoxel(int x, int y, int width, int height) {
        this.boxes = List.of(new Box(x, y, width, height));
    }

    public List<Box> getBoxes() {
        return boxes;
    }

    /** Cells x..x+width-1 by y..y+height-1. */
    public record Box(int x, int y, int width, int height) {
        public boolean contains(double px, double py) {
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }
}
