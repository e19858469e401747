/*
 * Holds one of five switch positions, 0 to 4, starting and defaulting to the centre, 2. It exposes
 * one output per position that reads 15 only when that position is selected. External numbers go
 * through setPosition, which wraps modulo 5, ignores repeats and may play a lever click. On the
 * client, render eases the knob between angles 30 degrees apart (60 at position 0, -60 at position
 * 4) through a per-placement record in a shared static map. A move between the two end positions
 * turns on round the dial instead of back across the middle, so stored angles can grow past one
 * turn; other moves then take the nearest equivalent angle.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiInput;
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

public final class SelectorSwitchModule extends RectangularModule
		implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
	private static final int POSITION_COUNT = 5;
	private static final float DEGREES_PER_POSITION = 30F;
	private static final float ANIMATION_SECONDS = 0.28F;
	/**
	 * Pivot about which the knob turns, in the model's block units.
	 */
	private static final float KNOB_PIVOT_X = 6F / 64F;
	private static final float KNOB_PIVOT_Y = 5F / 64F;
	private static final float KNOB_PIVOT_Z = 6F / 64F;
	private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new HashMap<>();

	/**
	 * The centre position, which maps to angle 0.
	 */
	private int position = 2;

	public SelectorSwitchModule(final int x, final int y) {
		super(DashPanelsExtra.SELECTOR_SWITCH_MODULE.get(), x, y, 3, 3);
	}

	@Override
	public InteractionResult onUse(final Level level, final Player player) {
		// Only the local player's client-side use goes to the client hold handler, which yields
		// SUCCESS on true and CONSUME on false; other cases go to the superclass.
		if (level.isClientSide && player.isLocalPlayer())
			return DashPanelsExtraClient.startSelectorSwitchHold(level, player, this)
					? InteractionResult.SUCCESS
					: InteractionResult.CONSUME;
		return super.onUse(level, player);
	}

	public void tick(final Level level, final BlockPos pos, final BlockState state) {
	}

	public int getPosition() {
		return this.position;
	}

	@Override
	public void setNum(final List<Integer> values) {
		if (values.isEmpty())
			return;

		// Values from outside always ask for the click, which plays only if the position actually
		// changes.
		this.setPosition(values.getFirst(), true);
	}

	public void setPosition(final int rawPosition, final boolean playSound) {
		// Wraps into 0..4, so -1 gives 4 and 7 gives 2.
		final int newPosition = wrapPosition(rawPosition);
		if (this.position == newPosition)
			return;

		this.position = newPosition;
		// Pitch rises from 0.75 at position 0 to 1.07 at position 4; no sound plays without a
		// parent panel in a level.
		if (playSound && this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null)
			this.parentBlockEntity.getLevel().playSound(null, this.getParentPos(), SoundEvents.LEVER_CLICK,
					SoundSource.BLOCKS, 0.10F, 0.75F + this.position * 0.08F);
	}

	@Override
	public void getValues(final BiConsumer<String, AnalogResult> consumer) {
		// Output names are 1-based, so position 0 drives "position_1".
		consumer.accept("position_1", () -> this.position == 0 ? 15 : 0);
		consumer.accept("position_2", () -> this.position == 1 ? 15 : 0);
		consumer.accept("position_3", () -> this.position == 2 ? 15 : 0);
		consumer.accept("position_4", () -> this.position == 3 ? 15 : 0);
		consumer.accept("position_5", () -> this.position == 4 ? 15 : 0);
	}

	@Override
	public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
		tag.putInt("position", this.position);
		return super.saveData(tag, registries);
	}

	@Override
	public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
		// An absent tag loads the centre, 2, rather than 0.
		this.position = tag.contains("position") ? wrapPosition(tag.getInt("position")) : 2;
		return super.loadData(tag, registries);
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(final AbstractPanelBlockEntity panel, final PoseStack poseStack, final float partialTick,
			final MultiBufferSource bufferSource, final int packedLight, final int packedOverlay) {
		final float visualAngle = this.updateVisualAngle(panel);
		DashPanelsExtraClient.SELECTOR_SWITCH_BASE.render(poseStack, bufferSource, RenderType.solid(), packedLight);

		poseStack.pushPose();
		// Translating, rotating and translating back turns the knob about its pivot rather than
		// the module origin.
		poseStack.translate(KNOB_PIVOT_X, KNOB_PIVOT_Y, KNOB_PIVOT_Z);
		poseStack.mulPose(Axis.YP.rotationDegrees(visualAngle));
		poseStack.translate(-KNOB_PIVOT_X, -KNOB_PIVOT_Y, -KNOB_PIVOT_Z);
		DashPanelsExtraClient.SELECTOR_SWITCH_KNOB.render(poseStack, bufferSource, RenderType.solid(), packedLight);
		poseStack.popPose();
	}

	@OnlyIn(Dist.CLIENT)
	private float updateVisualAngle(final AbstractPanelBlockEntity panel) {
		final long now = System.nanoTime();
		final VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(this.visualStateKey(panel),
				ignored -> new VisualState(this.position, now));

		if (state.targetPosition != this.position) {
			// The new run starts from the angle shown now, so a change mid-animation stays smooth.
			state.startAngle = state.currentAngle(now);

			// Read before it is overwritten, because the turn direction depends on which end the
			// knob is leaving.
			final int oldPosition = state.targetPosition;
			state.targetPosition = this.position;
			state.targetAngle = targetAngleForTransition(oldPosition, this.position, state.startAngle);
			state.animationStartNanos = now;
		}

		return state.currentAngle(now);
	}

	@OnlyIn(Dist.CLIENT)
	private String visualStateKey(final AbstractPanelBlockEntity panel) {
		final Vector2i pos = this.getPos();
		final String levelKey = panel.getLevel() == null ? "unknown"
				: panel.getLevel().dimension().location().toString();
		return levelKey + "|" + panel.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y;
	}

	public static int wrapPosition(final int rawPosition) {
		return Math.floorMod(rawPosition, POSITION_COUNT);
	}

	private static float baseAngleForPosition(final int position) {
		// Position 0 gives 60, 2 gives 0 and 4 gives -60.
		return (position - 2F) * -DEGREES_PER_POSITION;
	}

	private static float targetAngleForTransition(final int oldPosition, final int newPosition,
			final float startAngle) {
		// For example, from rest at position 0 (60), a move to 4 lifts the target -60 to 300, a
		// 240-degree turn upward.
		final float targetBase = baseAngleForPosition(newPosition);
		// Wrapping between the two end positions keeps turning in the same direction
		if (oldPosition == 0 && newPosition == 4)
			return nextEquivalentAbove(targetBase, startAngle);
		// From rest at position 4 (-60), the target 60 is lowered to -300, a 240-degree turn
		// downward.
		if (oldPosition == 4 && newPosition == 0)
			return nextEquivalentBelow(targetBase, startAngle);
		return nearestEquivalentAngle(targetBase, startAngle);
	}

	private static float nearestEquivalentAngle(final float angle, final float reference) {
		// Shifts by whole turns to the copy nearest the reference; angle 30 with reference 300
		// gives round(0.75)=1, so 390.
		return angle + 360F * Math.round((reference - angle) / 360F);
	}

	private static float nextEquivalentAbove(final float angle, final float reference) {
		float adjusted = angle + 360F * (float) Math.ceil((reference - angle) / 360F);
		// Ensures the result is strictly above the reference. For angle -60 and reference 300,
		// ceil yields exactly 300, which is bumped to 660 so the knob still turns.
		if (adjusted <= reference)
			adjusted += 360F;
		return adjusted;
	}

	private static float nextEquivalentBelow(final float angle, final float reference) {
		float adjusted = angle + 360F * (float) Math.floor((reference - angle) / 360F);
		// Mirror of the guard above: the result always ends strictly below the reference.
		if (adjusted >= reference)
			adjusted -= 360F;
		return adjusted;
	}

	private static float smoothStep(final float value) {
		final float clamped = Mth.clamp(value, 0F, 1F);
		// Cubic ease 3t²-2t³, flat at both ends, so a run starts and stops gently.
		return clamped * clamped * (3F - 2F * clamped);
	}

	private static final class VisualState {
		private float startAngle;
		private float targetAngle;
		private int targetPosition;
		private long animationStartNanos;

		private VisualState(final int position, final long now) {
			// A new record starts at rest on the position's angle.
			final float angle = baseAngleForPosition(position);
			this.startAngle = angle;
			this.targetAngle = angle;
			this.targetPosition = position;
			this.animationStartNanos = now;
		}

		private float currentAngle(final long now) {
			final float seconds = (now - this.animationStartNanos) / 1_000_000_000F;
			// The fraction of the 0.28 s run that has passed; smoothStep clamps it, so the angle
			// holds at the target afterwards.
			final float progress = smoothStep(seconds / ANIMATION_SECONDS);
			return Mth.lerp(progress, this.startAngle, this.targetAngle);
		}
	}

	public VoxelShape getVoxelShape() {
		return Block.box(0, 0, 0, 3, 3.5F, 3);
	}
}
