/*
 * Models a radio panel module whose state is a frequency step and a power flag. That state changes
 * through setNum, or through a client-side hold that onUse starts. Each tick eases the rendered
 * frequency and power toward that state for the knob and button animation in render. On the
 * server, each tick also passes the current position, frequency and power to GlaidensRadioCompat.
 * A state change plays a click whose sound and pitch depend on what changed, and both the state
 * and the easing values are written to and read from NBT.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.GlaidensRadioCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;

public final class RadioModule extends RectangularModule implements LegacyExternalUpdatable, DashPanelsExtraLuaModule {
    private static final float FREQUENCY_KNOB_PIVOT_X = 7.525f / 16f;
    private static final float FREQUENCY_KNOB_PIVOT_Y = 0.525f / 16f;
    private static final float FREQUENCY_KNOB_PIVOT_Z = 6.75f / 16f;
    /**
     * Frequencies are kept in tenths of a megahertz, so 880 to 1080 covers 88.0 to 108.0 FM and
     * makes FREQUENCY_STEPS equal to 200.
     */
    private static final int MIN_FM_TENTHS = 880;
    private static final int MAX_FM_TENTHS = 1080;
    public static final int FREQUENCY_STEPS = MAX_FM_TENTHS - MIN_FM_TENTHS;
    /**
     * The knob's total sweep, centred on zero, so its end stops sit at -135 and +135 degrees.
     */
    private static final float FREQUENCY_KNOB_MAX_DEGREES = 270f;
    private static final float POWER_BUTTON_PRESS_PIXELS = 0.18f;
    private static final float POWER_BUTTON_INWARD_PIXELS = 0.49f;

    /**
     * A step index from 0 to FREQUENCY_STEPS rather than a frequency; 0 stands for 88.0 FM.
     */
    private int frequency = 0;
    private boolean powered = false;
    /**
     * Eased copies of frequency and power used only for drawing; the last-rendered fields hold the
     * previous tick's values so render can blend between ticks.
     */
    private float renderedFrequency;
    private float lastRenderedFrequency;
    private float renderedPower;
    private float lastRenderedPower;

    public RadioModule(int x, int y) {
        // Occupies a 6 by 2 footprint on the panel.
        super(DashPanelsExtra.RADIO_MODULE_MODULE.get(), x, y, 6, 2);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        // Only the local player's client starts the hold interaction, returning SUCCESS when
        // DashPanelsExtraClient accepts it and CONSUME otherwise; the server and other players use
        // the default handling.
        if (level.isClientSide() && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startRadioModuleHold(level, player, this)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }
        return super.onUse(level, player);
    }

    public void tick(Level level, BlockPos blockPos, BlockState blockState) {
        // Keeping the previous values before stepping is what lets render blend the last and
        // current values with partialTicks.
        lastRenderedFrequency = renderedFrequency;
        lastRenderedPower = renderedPower;

        float targetFrequency = frequency;
        float targetPower = powered ? 1f : 0f;
        // Each tick closes 45% of the remaining gap: going from 0 toward 100 gives 45, then 69.75,
        // then about 83.4.
        renderedFrequency = org.joml.Math.lerp(renderedFrequency, targetFrequency, 0.45f);
        renderedPower = org.joml.Math.lerp(renderedPower, targetPower, 0.45f);

        // The receiver is refreshed on every server tick, not only when the state changes.
        if (!level.isClientSide()) {
            Vector2i pos = getPos();
            GlaidensRadioCompat.updateReceiver(level, blockPos, pos.x, pos.y, frequency, powered);
        }
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * Clamps again so even an out-of-range step maps into 88.0 to 108.0 FM.
     */
    public int getFrequencyTenths() {
        return MIN_FM_TENTHS + Mth.clamp(frequency, 0, FREQUENCY_STEPS);
    }

    public String getFrequencyDisplay() {
        int frequencyTenths = getFrequencyTenths();
        // Integer division and remainder split tenths into whole and decimal parts: step 15 gives
        // 895, shown as "89.5 FM".
        return frequencyTenths / 10 + "." + frequencyTenths % 10 + " FM";
    }

    public boolean isPowered() {
        return powered;
    }

    @Override
    public void setNum(List<Integer> values) {
        // Lists shorter than two are ignored. The first value is the frequency step, clamped in
        // setState, and the second turns power on at 8 or more, so 7 means off and 8 means on.
        if (values.size() < 2) {
            return;
        }
        setState(values.getFirst(), values.get(1) >= 8, true);
    }

    private void setState(int newFrequency, boolean newPowered, boolean playSound) {
        // Returns without a sound when neither value changes after clamping, so repeated identical
        // inputs stay silent.
        int clampedFrequency = Mth.clamp(newFrequency, 0, FREQUENCY_STEPS);
        boolean changedFrequency = frequency != clampedFrequency;
        boolean changedPower = powered != newPowered;
        if (!changedFrequency && !changedPower) {
            return;
        }

        frequency = clampedFrequency;
        powered = newPowered;

        // The new state is kept even when there is no parent or level; only the sound is skipped
        // then.
        if (playSound && parentBlockEntity != null && parentBlockEntity.getLevel() != null) {
            // A power change takes precedence over a frequency change: switching on plays a lever
            // click at pitch 1.2 and switching off plays one at 0.75. A frequency-only change
            // plays a button click pitched from 0.75 at step 0 up to 1.25 at step 200.
            float pitch = changedPower
                    ? powered ? 1.2f : 0.75f
                    : 0.75f + frequency / 400.0f;
            parentBlockEntity.getLevel().playSound(
                    null,
                    getParentPos(),
                    changedPower ? SoundEvents.LEVER_CLICK : SoundEvents.UI_BUTTON_CLICK.value(),
                    SoundSource.BLOCKS,
                    0.12f,
                    pitch);
        }
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("frequency", frequency);
        tag.putBoolean("powered", powered);
        // The easing values are saved too, so a reloaded module keeps drawing the knob from where
        // it was.
        tag.putFloat("rendered_frequency", renderedFrequency);
        tag.putFloat("last_rendered_frequency", lastRenderedFrequency);
        tag.putFloat("rendered_power", renderedPower);
        tag.putFloat("last_rendered_power", lastRenderedPower);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        // Frequency is clamped on load. Missing easing keys default to the settled state, so the
        // knob and button don't sweep on their first draw.
        frequency = Mth.clamp(tag.getInt("frequency"), 0, FREQUENCY_STEPS);
        powered = tag.getBoolean("powered");
        renderedFrequency = tag.contains("rendered_frequency") ? tag.getFloat("rendered_frequency") : frequency;
        lastRenderedFrequency = tag.contains("last_rendered_frequency") ? tag.getFloat("last_rendered_frequency") : renderedFrequency;
        renderedPower = tag.contains("rendered_power") ? tag.getFloat("rendered_power") : powered ? 1f : 0f;
        lastRenderedPower = tag.contains("last_rendered_power") ? tag.getFloat("last_rendered_power") : renderedPower;
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTicks, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Blends the previous and current eased values by partialTicks for smooth motion between
        // ticks.
        float visualFrequency = Mth.lerp(partialTicks, lastRenderedFrequency, renderedFrequency);
        float visualPower = Mth.lerp(partialTicks, lastRenderedPower, renderedPower);

        poseStack.pushPose();

        poseStack.translate(-5.0 / 16.0, 0.0, -7.0 / 16.0);
        DashPanelsExtraClient.RADIO_MODULE_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);

        poseStack.pushPose();
        // Moving to the pivot, rotating about Z and moving back turns the knob around its own axle
        // instead of the module origin.
        poseStack.translate(FREQUENCY_KNOB_PIVOT_X, FREQUENCY_KNOB_PIVOT_Y, FREQUENCY_KNOB_PIVOT_Z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(frequencyAngle(visualFrequency)));
        poseStack.translate(-FREQUENCY_KNOB_PIVOT_X, -FREQUENCY_KNOB_PIVOT_Y, -FREQUENCY_KNOB_PIVOT_Z);
        DashPanelsExtraClient.RADIO_MODULE_FREQUENCY_KNOB.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();

        poseStack.pushPose();
        // The button moves down 0.18 pixels and inward 0.49 pixels scaled by power, so at half
        // power it sits 0.09 down and 0.245 in.
        poseStack.translate(
                0f,
                -(visualPower * POWER_BUTTON_PRESS_PIXELS / 16f),
                visualPower * POWER_BUTTON_INWARD_PIXELS / 16f);
        DashPanelsExtraClient.RADIO_MODULE_POWER_KNOB.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        poseStack.popPose();

        poseStack.popPose();
    }

    private static float frequencyAngle(float frequency) {
        // Maps steps 0 to 200 linearly onto -135 to +135 degrees: step 100 sits upright at 0 and
        // step 50 at -67.5.
        return Mth.map(Mth.clamp(frequency, 0f, FREQUENCY_STEPS), 0f, FREQUENCY_STEPS, -FREQUENCY_KNOB_MAX_DEGREES / 2f, FREQUENCY_KNOB_MAX_DEGREES / 2f);
    }

    public VoxelShape getVoxelShape() {
        // The x and z extents match the 6 by 2 footprint, and the shape is 4.75 pixels tall.
        return Block.box(0, 0, 0, 6, 4.75f, 2);
    }
}
