/*
 * Keeps a signed scroll position from -15 to 15 and exposes it as two analog outputs: "up" for
 * positive steps and "down" for negative ones. The position can change through previewScrollStep,
 * setNum or loaded NBT, and each of these clamps it to the same range. On the client, render
 * passes the position through an animation record in a shared static map, kept per placement. The
 * drawn wheel eases toward the new value over 0.32 seconds on a smoothstep curve and turns 15
 * degrees per step.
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
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;

public final class ScrollWheelModule extends RectangularModule
		implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
	/**
	 * The bound applies on both sides, so the position has 31 stages from -15 to 15.
	 */
	private static final int MAX_STAGE = 15;
	private static final float DEGREES_PER_STAGE = 15F;
	private static final float ANIMATION_SECONDS = 0.32F;
	private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new HashMap<>();

	private int position;

	public ScrollWheelModule(final int x, final int y) {
		super(DashPanelsExtra.SCROLL_WHEEL_MODULE.get(), x, y, 2, 3);
	}

	@Override
	public InteractionResult onUse(final Level level, final Player player) {
		return super.onUse(level, player);
	}

	public float getValue() {
		// Maps the signed position onto -1..1; for example, position -6 gives -0.4.
		return this.position / (float) MAX_STAGE;
	}

	public int getPosition() {
		return this.position;
	}

	public int previewScrollStep(final int direction) {
		// Only the sign of direction counts, so 5 moves one step up and 0 leaves the position
		// where it is.
		this.position = Mth.clamp(this.position + Integer.signum(direction), -MAX_STAGE, MAX_STAGE);
		return this.position;
	}

	@Override
	public void setNum(final List<Integer> values) {
		if (values.isEmpty())
			return;

		// Only the first value is used; 40 becomes 15 and -99 becomes -15.
		this.position = Mth.clamp(values.getFirst(), -MAX_STAGE, MAX_STAGE);
	}

	@Override
	public void getValues(final BiConsumer<String, AnalogResult> consumer) {
		// Both outputs read the live position when queried; position 4 gives up=4 and down=0,
		// while position -4 gives up=0 and down=4.
		consumer.accept("up", () -> Math.max(this.position, 0));
		consumer.accept("down", () -> Math.max(-this.position, 0));
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(final AbstractPanelBlockEntity panel, final PoseStack poseStack, final float partialTick,
			final MultiBufferSource buffers, final int packedLight, final int packedOverlay) {
		poseStack.pushPose();
		// Lifts both models 1/32 off the panel face before drawing.
		poseStack.translate(0, 0, 1F / 32F);
		DashPanelsExtraClient.SCROLL_WHEEL_BASE.render(poseStack, buffers, RenderType.solid(), packedLight);

		final float angle = this.updateVisualPosition(panel) * DEGREES_PER_STAGE;
		poseStack.pushPose();
		// Translating, rotating and translating back turns the wheel about its axle at (2/32,
		// 2.5/32, 2/32) rather than about the module origin.
		poseStack.translate(2F / 32F, 2.5F / 32F, 2F / 32F);
		poseStack.mulPose(Axis.XP.rotationDegrees(angle));
		poseStack.translate(-2F / 32F, -2.5F / 32F, -2F / 32F);
		DashPanelsExtraClient.SCROLL_WHEEL_WHEEL.render(poseStack, buffers, RenderType.solid(), packedLight);
		poseStack.popPose();
		poseStack.popPose();
	}

	@OnlyIn(Dist.CLIENT)
	private float updateVisualPosition(final AbstractPanelBlockEntity panel) {
		final long now = System.nanoTime();
		// The key is per placement, so each drawn wheel keeps its own animation from frame to
		// frame; a new entry starts at rest on the current position.
		final VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(this.visualStateKey(panel),
				ignored -> new VisualState(this.position, now));
		// On a change, the new animation starts from the value shown right now, so a change
		// mid-animation carries on smoothly instead of jumping. For example, in a move from 0 to 3
		// read 0.16 s in, smoothStep(0.5)=0.5 gives 1.5, which becomes the new start.
		if (Math.abs(state.target - this.position) > 0.0001F) {
			state.start = state.current(now);
			state.target = this.position;
			state.started = now;
		}
		return state.current(now);
	}

	@OnlyIn(Dist.CLIENT)
	private String visualStateKey(final AbstractPanelBlockEntity panel) {
		final Vector2i pos = this.getPos();
		// A panel with no level falls back to "unknown", so a key can still be built.
		final String level = panel.getLevel() == null ? "unknown"
				: panel.getLevel().dimension().location().toString();
		return level + "|" + panel.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y + "|scroll_wheel";
	}

	private static float smoothStep(final float value) {
		final float t = Mth.clamp(value, 0F, 1F);
		// Cubic ease 3t²-2t³, flat at both ends; for example, input 0.25 gives 0.15625.
		return t * t * (3F - 2F * t);
	}

	private static final class VisualState {
		private float start;
		private float target;
		private long started;

		private VisualState(final float value, final long now) {
			this.target = value;
			this.start = value;
			this.started = now;
		}

		private float current(final long now) {
			// Elapsed nanoseconds become seconds, then a fraction of the 0.32 s run; smoothStep
			// clamps this fraction, so the value holds at the target once the run is over.
			final float progress = (now - this.started) / 1_000_000_000F / ANIMATION_SECONDS;
			return Mth.lerp(smoothStep(progress), this.start, this.target);
		}
	}

	@Override
	public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
		tag.putInt("position", this.position);
		return super.saveData(tag, registries);
	}

	@Override
	public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
		// Data without "position" carries a float "value" instead; it is scaled back to steps and
		// rounded, so 0.5 becomes 7.5 and rounds to 8.
		if (tag.contains("position"))
			this.position = Mth.clamp(tag.getInt("position"), -MAX_STAGE, MAX_STAGE);
		else
			this.position = Mth.clamp(Math.round(tag.getFloat("value") * MAX_STAGE), -MAX_STAGE, MAX_STAGE);
		return super.loadData(tag, registries);
	}

	public VoxelShape getVoxelShape() {
		// The union of the flat base box and a raised box over the middle of it.
		return Shapes.or(Block.box(0, 0, 0, 2, 1, 3),
				Block.box(8F / 16F, 1F, 8F / 16F, 24F / 16F, 33.6 / 16, 40F / 16F));
	}
}
