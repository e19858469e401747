/*
 * Mixin accessor that lets code set MouseHandler's mouseGrabbed flag by casting the handler to
 * this interface.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MouseHandler.class)
public interface MouseHandlerAccessor {
    @Accessor("mouseGrabbed")
    void dashpanelsextra$setMouseGrabbed(boolean grabbed);
}
