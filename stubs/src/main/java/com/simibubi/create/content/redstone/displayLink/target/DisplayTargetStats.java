// Stand-in for Create's display target size, written from this mod's callers.
package com.simibubi.create.content.redstone.displayLink.target;

import com.simibubi.create.api.behaviour.display.DisplayTarget;

public record DisplayTargetStats(int maxRows, int maxColumns, DisplayTarget type) {
}
