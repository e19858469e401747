/*
 * Gives each panel block entity its own PanelDrawingData, reached through PanelDrawingAccess, and
 * stores it in the same CompoundTag the panel saves and loads. Both hooks run at TAIL, after the
 * panel has handled its own fields.
 */
package com.rensadex.dashpanelsextra.mixin;

import com.rensadex.dashpanelsextra.drawing.PanelDrawingAccess;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingData;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractPanelBlockEntity.class)
public abstract class PanelBlockEntityDrawingMixin implements PanelDrawingAccess {
    /**
     * The field is final, so load must fill this same object rather than replace it, and every
     * caller of the getter sees the loaded state.
     */
    @Unique
    private final PanelDrawingData dashpanelsextra$drawing = new PanelDrawingData();

    @Override
    public PanelDrawingData dashpanelsextra$getDrawing() {
        return dashpanelsextra$drawing;
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void dashpanelsextra$saveDrawing(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        dashpanelsextra$drawing.save(tag);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void dashpanelsextra$loadDrawing(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        dashpanelsextra$drawing.load(tag);
    }
}
