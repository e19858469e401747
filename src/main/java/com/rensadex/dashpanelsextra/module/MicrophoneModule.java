/*
 * A 4 by 5 panel module that holds a frequency step and a power flag. setNum clamps and stores new
 * values through setState, which also plays a click. Each tick eases drawn copies toward the
 * stored state and, on the server only, passes the state with the panel and module positions to
 * the microphone compat layer. Render blends the eased values by partial tick to turn the knob and
 * press the power button.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.GlaidensMicrophoneCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.LightTexture;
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

public final class MicrophoneModule extends RectangularModule implements LegacyExternalUpdatable, DashPanelsExtraLuaModule {
    private static final int MIN_FM_TENTHS = 880;
    private static final int MAX_FM_TENTHS = 1080;
    /**
     * 1080 - 880 = 200, so a stored frequency step lies in 0..200.
     */
    public static final int FREQUENCY_STEPS = MAX_FM_TENTHS - MIN_FM_TENTHS;
    private static final float FREQUENCY_KNOB_PIVOT_X = 0.453125F;
    private static final float FREQUENCY_KNOB_PIVOT_Y = 0.1671875F;
    private static final float FREQUENCY_KNOB_PIVOT_Z = 0.5015625F;
    private static final float FREQUENCY_KNOB_MAX_DEGREES = 270F;
    private static final float POWER_BUTTON_PRESS_PIXELS = 0.18F;
    private static final float POWER_BUTTON_INWARD_PIXELS = 0.49F;

    private int frequency;
    private boolean powered;
    /**
     * Drawing-only copies of frequency and powered; the last fields keep the previous tick's
     * values so render can blend between ticks.
     */
    private float renderedFrequency;
    private float lastRenderedFrequency;
    private float renderedPower;
    private float lastRenderedPower;

    public MicrophoneModule(final int x, final int y) {
        super(DashPanelsExtra.MICROPHONE_MODULE_MODULE.get(), x, y, 4, 5);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // A click by the local player on the client opens a hold interaction, giving SUCCESS if it
        // started and CONSUME if not; every other case goes to the parent.
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startMicrophoneModuleHold(level, player, this)
                ? InteractionResult.SUCCESS
                : InteractionResult.CONSUME;
        }

        return super.onUse(level, player);
    }

    public void tick(final Level level, final BlockPos pos, final BlockState state) {
        // Previous values are saved before easing so render has a start point. Each tick closes
        // 45% of the gap: from 0 toward step 100 the drawn frequency goes to 45, then 69.75.
        this.lastRenderedFrequency = this.renderedFrequency;
        this.lastRenderedPower = this.renderedPower;
        this.renderedFrequency = org.joml.Math.lerp(this.renderedFrequency, this.frequency, 0.45F);
        this.renderedPower = org.joml.Math.lerp(this.renderedPower, this.powered ? 1F : 0F, 0.45F);
        // The compat update runs on every server tick, not only when the state changes.
        if (level.isClientSide) {
            return;
        }

        final Vector2i modulePos = this.getPos();
        GlaidensMicrophoneCompat.updateMicrophone(level, pos, modulePos.x, modulePos.y, this.frequency, this.powered);
    }

    public int getFrequency() {
        return this.frequency;
    }

    /**
     * Step 15 gives 880 + 15 = 895; the clamp keeps the result within 880..1080.
     */
    public int getFrequencyTenths() {
        return MIN_FM_TENTHS + Mth.clamp(this.frequency, 0, FREQUENCY_STEPS);
    }

    public boolean isPowered() {
        return this.powered;
    }

    @Override
    public void setNum(final List<Integer> values) {
        // At least two values are needed or the call is ignored. The first is the step and the
        // second powers the module at 8 or more, so [50, 15] is step 50 on and [50, 7] is step 50
        // off.
        if (values.size() < 2) {
            return;
        }

        this.setState(values.getFirst(), values.get(1) >= 8, true);
    }

    private void setState(final int newFrequency, final boolean newPowered, final boolean playSound) {
        final int clampedFrequency = Mth.clamp(newFrequency, 0, FREQUENCY_STEPS);
        final boolean changedFrequency = this.frequency != clampedFrequency;
        final boolean changedPower = this.powered != newPowered;
        if (!changedFrequency && !changedPower) {
            return;
        }

        this.frequency = clampedFrequency;
        this.powered = newPowered;

        // The sound needs a parent with a level. A power change takes precedence and uses a lever
        // click at pitch 1.15 on or 0.75 off. A frequency-only change uses a button click pitched
        // 0.75 + step / 400, from 0.75 at step 0 to 1.25 at step 200.
        if (playSound && this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null) {
            this.parentBlockEntity.getLevel().playSound(
                null,
                this.getParentPos(),
                changedPower ? SoundEvents.LEVER_CLICK : SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.BLOCKS,
                0.12F,
                changedPower ? (this.powered ? 1.15F : 0.75F) : 0.75F + this.frequency / 400F
            );
        }
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        tag.putInt("frequency", this.frequency);
        tag.putBoolean("powered", this.powered);
        tag.putFloat("rendered_frequency", this.renderedFrequency);
        tag.putFloat("last_rendered_frequency", this.lastRenderedFrequency);
        tag.putFloat("rendered_power", this.renderedPower);
        tag.putFloat("last_rendered_power", this.lastRenderedPower);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        this.frequency = Mth.clamp(tag.getInt("frequency"), 0, FREQUENCY_STEPS);
        this.powered = tag.getBoolean("powered");
        // Tags without the eased keys fall back to the settled state, so nothing animates right
        // after loading.
        this.renderedFrequency = tag.contains("rendered_frequency") ? tag.getFloat("rendered_frequency") : this.frequency;
        this.lastRenderedFrequency = tag.contains("last_rendered_frequency")
            ? tag.getFloat("last_rendered_frequency")
            : this.renderedFrequency;
        this.renderedPower = tag.contains("rendered_power") ? tag.getFloat("rendered_power") : this.powered ? 1F : 0F;
        this.lastRenderedPower = tag.contains("last_rendered_power") ? tag.getFloat("last_rendered_power") : this.renderedPower;
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(
        final AbstractPanelBlockEntity panel,
        final PoseStack poseStack,
        final float partialTick,
        final MultiBufferSource bufferSource,
        final int packedLight,
        final int packedOverlay
    ) {
        final float visualFrequency = Mth.lerp(partialTick, this.lastRenderedFrequency, this.renderedFrequency);
        final float visualPower = Mth.lerp(partialTick, this.lastRenderedPower, this.renderedPower);
        // Above half power the parts use full-bright light and the ON models; otherwise they use
        // world light and the OFF models.
        final int light = visualPower > 0.5F ? LightTexture.FULL_BRIGHT : packedLight;
        poseStack.pushPose();
        poseStack.translate(-0.375, 0, -0.34375);
        (visualPower > 0.5F ? DashPanelsExtraClient.MICROPHONE_MODULE_ON : DashPanelsExtraClient.MICROPHONE_MODULE_OFF)
            .render(poseStack, bufferSource, RenderType.solid(), light);

        poseStack.pushPose();
        // Translate to the pivot, rotate, then translate back, so the knob turns about its pivot
        // rather than the module origin.
        poseStack.translate(FREQUENCY_KNOB_PIVOT_X, FREQUENCY_KNOB_PIVOT_Y, FREQUENCY_KNOB_PIVOT_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees(frequencyAngle(visualFrequency)));
        poseStack.translate(-FREQUENCY_KNOB_PIVOT_X, -FREQUENCY_KNOB_PIVOT_Y, -FREQUENCY_KNOB_PIVOT_Z);
        (visualPower > 0.5F ? DashPanelsExtraClient.MICROPHONE_MODULE_KNOB_ON : DashPanelsExtraClient.MICROPHONE_MODULE_KNOB_OFF)
            .render(poseStack, bufferSource, RenderType.solid(), light);
        poseStack.popPose();

        poseStack.pushPose();
        // Dividing by 16 turns pixels into block units. At full power the button sits 0.18 px
        // lower and 0.49 px along Z, and at half power it sits at half those offsets.
        poseStack.translate(0, -visualPower * POWER_BUTTON_PRESS_PIXELS / 16.0, visualPower * POWER_BUTTON_INWARD_PIXELS / 16.0);
        (visualPower > 0.5F ? DashPanelsExtraClient.MICROPHONE_MODULE_POWER_BUTTON_ON : DashPanelsExtraClient.MICROPHONE_MODULE_POWER_BUTTON_OFF)
            .render(poseStack, bufferSource, RenderType.solid(), light);
        poseStack.popPose();
        poseStack.popPose();
    }

    private static float frequencyAngle(final float frequency) {
        // Steps 0..200 map linearly onto -135..135 degrees: step 0 is -135, step 50 is -67.5 and
        // step 100 is 0.
        return Mth.map(Mth.clamp(frequency, 0F, FREQUENCY_STEPS), 0F, FREQUENCY_STEPS, -FREQUENCY_KNOB_MAX_DEGREES / 2F, FREQUENCY_KNOB_MAX_DEGREES / 2F);
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 4, 5.5, 4.5);
    }
}
