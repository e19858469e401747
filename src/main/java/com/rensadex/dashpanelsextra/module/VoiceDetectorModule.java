/*
 * Exposes a panel input whose redstone level comes from the voice bridge lookup, and draws an on
 * or off model on the client. On the server, each tick polls the bridge and sends a network update
 * only when the level changes. On every side, each tick also eases a float display value toward
 * the integer signal and keeps the previous value, so render can interpolate between ticks. Save
 * and load carry the signal and both display floats, so the eased animation resumes where it
 * stopped.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.VoiceDetectorVoiceBridge;
import com.mojang.blaze3d.vertex.PoseStack;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class VoiceDetectorModule extends RectangularModule implements IInput, DashPanelsExtraLuaModule {
    /**
     * Last level read from the bridge and returned by getAnalog; loadData clamps stored values
     * into 0 to 15.
     */
    private int signal;
    private float renderedSignal;
    private float lastRenderedSignal;

    public VoiceDetectorModule(int x, int y) {
        super(DashPanelsExtra.VOICE_DETECTOR_MODULE.get(), x, y, 4, 5);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // Keeps the previous display value so render can blend the two with partialTick.
        lastRenderedSignal = renderedSignal;
        // Closes 45% of the remaining gap per tick: rising from 0 toward 15 gives 6.75, then about
        // 10.46.
        renderedSignal = org.joml.Math.lerp(renderedSignal, signal, 0.45f);

        if (!level.isClientSide) {
            int newSignal = VoiceDetectorVoiceBridge.getRedstoneSignal(level, pos);
            // Updates are pushed only on a change, so a steady level causes no per-tick traffic.
            if (newSignal != signal) {
                signal = newSignal;
                if (parentBlockEntity != null) {
                    parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
                }
            }
        }
    }

    @Override
    public int getAnalog() {
        return signal;
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("signal", signal);
        tag.putFloat("rendered_signal", renderedSignal);
        tag.putFloat("last_rendered_signal", lastRenderedSignal);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        signal = Mth.clamp(tag.getInt("signal"), 0, 15);
        // Older tags without the display keys snap the animation to the signal instead of easing
        // up from 0.
        renderedSignal = tag.contains("rendered_signal") ? tag.getFloat("rendered_signal") : signal;
        lastRenderedSignal = tag.contains("last_rendered_signal") ? tag.getFloat("last_rendered_signal") : renderedSignal;
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float visualSignal = Mth.lerp(partialTick, lastRenderedSignal, renderedSignal);
        // The lit model with full brightness appears once the blended value passes 0.25, so a
        // signal of 1 shows on after its first eased tick (0.45).
        boolean active = visualSignal > 0.25f;
        poseStack.pushPose();
        poseStack.translate(-0.375, 0f, -0.375);
        (active ? DashPanelsExtraClient.VOICE_DETECTOR_ON : DashPanelsExtraClient.VOICE_DETECTOR_OFF).render(
                poseStack,
                bufferSource,
                RenderType.solid(),
                active ? LightTexture.FULL_BRIGHT : packedLight
        );
        poseStack.popPose();
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 4, 1.25, 5);
    }
}
