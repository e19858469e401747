// Stand-in for Create's display board target, written from this mod's callers.
package com.simibubi.create.content.redstone.displayLink.target;

import java.util.List;

import com.simibubi.create.api.behaviour.display.DisplayTarget;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;

import net.minecraft.network.chat.MutableComponent;

/** A target made of flap boards: each line is given as its flap sections. */
public abstract class DisplayBoardTarget extends DisplayTarget {
    public abstract void acceptFlapText(int line, List<List<MutableComponent>> text, DisplayLinkContext context);
}
