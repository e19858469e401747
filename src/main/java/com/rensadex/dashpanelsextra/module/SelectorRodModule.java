/*
 * Holds one of eight rod positions, 0 to 7, and exposes one output per position that reads 15 only
 * while that position is selected. Positions wrap modulo 8 whether they come from setNum,
 * previewPosition or loaded data. An external change to a different position plays a click whose
 * pitch rises with the position. Each position turns the rod a further -45 degrees about the
 * vertical axis. On the client, render animates the rod toward that angle over 0.3 seconds through
 * a per-placement record in a shared static map, while tick eases a separate angle kept on the
 * module itself.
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

public final class SelectorRodModule extends RectangularModule
		implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
	/**
	 * Public, so other code can wrap or count positions the same way.
	 */
	public static final int POSITION_COUNT = 8;

	private static final float ANIMATION_SECONDS = 0.30F;
	private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new HashMap<>();

	private int position;
	private float visualAngle;
	private float previousVisualAngle;
	private float frameAngle;
	private long lastRenderNanos;
	private boolean tickInitialized;

	public SelectorRodModule(final int x, final int y) {
		super(DashPanelsExtra.SELECTOR_ROD_MODULE.get(), x, y, 2, 2);
	}

	@Override
	public InteractionResult onUse(final Level level, final Player player) {
		// Only the local player's client-side use goes to the client hold handler, which yields
		// SUCCESS on true and CONSUME on false; every other case goes to the superclass.
		if (level.isClientSide && player.isLocalPlayer())
			return DashPanelsExtraClient.startSelectorRodHold(level, player, this)
					? InteractionResult.SUCCESS
					: InteractionResult.CONSUME;
		return super.onUse(level, player);
	}

	public void tick(final Level level, final BlockPos pos, final BlockState state) {
		this.previousVisualAngle = this.visualAngle;
		float target = this.position * -45F;
		// On the first tick, the frame angle snaps straight to the target.
		if (!this.tickInitialized) {
			this.frameAngle = target;
			this.tickInitialized = true;
		}

		// Shifts the target by whole turns to the one nearest visualAngle. For example,
		// visualAngle 0 at position 7 gives -315, which shifts to 45; the lerp then covers 16% of
		// the gap per tick, reaching 7.2.
		target += 360F * Math.round((this.visualAngle - target) / 360F);
		this.visualAngle = Mth.lerp(0.16F, this.visualAngle, target);
	}

	public int getPosition() {
		return this.position;
	}

	public void previewPosition(final int value) {
		this.position = wrapPosition(value);
	}

	public static int wrapPosition(final int value) {
		// floorMod keeps the result in 0..7 even for negatives, so -1 gives 7 and 9 gives 1.
		return Math.floorMod(value, POSITION_COUNT);
	}

	@Override
	public void setNum(final List<Integer> values) {
		if (values.isEmpty())
			return;

		final int newPosition = wrapPosition(values.getFirst());
		// Setting the current position again returns here, so no sound plays.
		if (newPosition == this.position)
			return;

		this.position = newPosition;
		// The sound needs a parent panel in a level; pitch runs from 0.9 at position 0 to 1.145 at
		// position 7.
		if (this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null)
			this.parentBlockEntity.getLevel().playSound(null, this.getParentPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.08F, 0.9F + this.position * 0.035F);
	}

	@Override
	public void getValues(final BiConsumer<String, AnalogResult> consumer) {
		for (int i = 0; i < POSITION_COUNT; i++) {
			// Copying i into a final local gives each lambda its own index; output names are
			// 1-based, so position 0 drives output "1".
			final int index = i;
			consumer.accept(Integer.toString(i + 1), () -> this.position == index ? 15 : 0);
		}
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(final AbstractPanelBlockEntity panel, final PoseStack poseStack, final float partialTick,
			final MultiBufferSource buffers, final int packedLight, final int packedOverlay) {
		DashPanelsExtraClient.SELECTOR_ROD_BASE.render(poseStack, buffers, RenderType.solid(), packedLight);

		final float angle = this.updateVisualAngle(panel);
		poseStack.pushPose();
		// Rotates the rod about a vertical axis through (2/32, 5/32, 2/32).
		poseStack.translate(2F / 32F, 5F / 32F, 2F / 32F);
		poseStack.mulPose(Axis.YP.rotationDegrees(angle));
		poseStack.translate(-2F / 32F, -5F / 32F, -2F / 32F);
		DashPanelsExtraClient.SELECTOR_ROD_ROD.render(poseStack, buffers, RenderType.solid(), packedLight);
		poseStack.popPose();
	}

	@OnlyIn(Dist.CLIENT)
	private float updateVisualAngle(final AbstractPanelBlockEntity panel) {
		final long now = System.nanoTime();
		final VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(this.visualStateKey(panel),
				ignored -> new VisualState(this.position, now));
		// Positions are compared rather than angles, and each change restarts the animation from
		// the angle shown now. For example, at rest on position 7 (-315), a move to 0 targets
		// -360, a 45-degree turn.
		if (state.targetPosition != this.position) {
			final float current = state.current(now);
			float target = this.position * -45F;
			// Pick the equivalent angle closest to the current one so the rod takes the short way round
			target += 360F * Math.round((current - target) / 360F);
			state.startAngle = current;
			state.targetAngle = target;
			state.targetPosition = this.position;
			state.started = now;
		}
		return state.current(now);
	}

	@OnlyIn(Dist.CLIENT)
	private String visualStateKey(final AbstractPanelBlockEntity panel) {
		final Vector2i pos = this.getPos();
		final String level = panel.getLevel() == null ? "unknown"
				: panel.getLevel().dimension().location().toString();
		return level + "|" + panel.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y + "|selector_rod";
	}

	private static float smoothStep(final float value) {
		final float t = Mth.clamp(value, 0F, 1F);
		return t * t * (3F - 2F * t);
	}

	private static final class VisualState {
		private float startAngle;
		private float targetAngle;
		private int targetPosition;
		private long started;

		private VisualState(final int position, final long now) {
			// Starts at rest on the position's angle, so nothing animates when the record is first
			// made.
			this.startAngle = this.targetAngle = position * -45F;
			this.targetPosition = position;
			this.started = now;
		}

		private float current(final long now) {
			// Progress is elapsed seconds over 0.3; smoothStep clamps it, so the angle holds at
			// the target once the run is over.
			return Mth.lerp(smoothStep((now - this.started) / 1_000_000_000F / ANIMATION_SECONDS),
					this.startAngle, this.targetAngle);
		}
	}

	@Override
	public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
		tag.putInt("position", this.position);
		return super.saveData(tag, registries);
	}

	@Override
	public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
		// A missing tag reads as 0, so the rod then loads on the position that drives output "1".
		this.position = wrapPosition(tag.getInt("position"));
		// Before the first tick, all the tick-side angles snap to the loaded position, so ticking
		// starts at rest instead of sweeping from 0.
		if (!this.tickInitialized) {
			final float angle = this.position * -45F;
			this.frameAngle = angle;
			this.previousVisualAngle = angle;
			this.visualAngle = angle;
			this.lastRenderNanos = 0L;
		}
		return super.loadData(tag, registries);
	}

	public VoxelShape getVoxelShape() {
		return Block.box(0, 0, 0, 2, 5, 2);
	}
}
