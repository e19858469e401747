/*
 * Simulates one ten-blade wheel of a multi-digit counter on a panel. Up and down signals (0–15)
 * set a turning speed, and each server tick advances phaseDegrees by that speed. Flipper wheels in
 * the same row whose x positions touch form a number: passing 9 or dropping below 0 queues a
 * one-blade step on the wheel to the left through its pendingCarry fields, and the row is capped
 * at all 0s or all 9s. When the signals balance, the wheel eases onto the nearest blade. Changes
 * reach clients through sync, where render smooths the shown angle with its own visualPhase.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.api.network.ModulesNetworkMember;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class FlipperModule extends RectangularModule implements IMultiOutput, LegacyExternalUpdatable,
																	 DashPanelsExtraLuaModule
{
	private static final int BLADE_COUNT = 10;
	/**
	 * 36 degrees per blade, so digit d is centred at d * 36 degrees.
	 */
	private static final float DEGREES_PER_BLADE = 360.0F / BLADE_COUNT;
	/**
	 * Multiplied by the net signal: up 15 and down 0 gives 13.5 degrees per tick, so one blade
	 * passes in under three ticks.
	 */
	private static final float DEGREES_PER_TICK_PER_POWER = 0.9F;
	/**
	 * Settling speed: a wheel 18 degrees off a blade needs 4 ticks to land.
	 */
	private static final float SNAP_DEGREES_PER_TICK = 4.5F;
	/**
	 * Angles closer than this count as equal, and it is also the lowest allowed carry speed.
	 */
	private static final float SNAP_EPSILON = 0.001F;
	/**
	 * Pivot in model pixels; rotateAroundPivot divides by 16 to get block units.
	 */
	private static final float PIVOT_X = 1.0F;
	private static final float PIVOT_Y = 0.0F;
	private static final float PIVOT_Z = 4.0F;
	private static final float NUMBER_SCALE = 0.0105F;
	private static final float MODEL_Z_ALIGNMENT = -0.125F;
	private static final float NUMBER_OPTICAL_CENTER_X = 0.5F;

	private int upSignal;
	private int downSignal;
	/**
	 * Server-side wheel angle, kept in [0, 360) by wrapDegrees and by the carry loops in
	 * advanceWithCarry.
	 */
	private float phaseDegrees;
	/**
	 * Rotation still owed because of carries from the wheel to the right: +36 for each carry and
	 * -36 for each borrow. tick spends it before it looks at the signals.
	 */
	private float pendingCarryDegrees;
	/**
	 * Degrees per tick at which the owed carry is played out, copied from the speed of the wheel
	 * that carried.
	 */
	private float pendingCarrySpeed;
	/**
	 * Counts changed ticks since the last sync, so steady signal-driven motion is only synced
	 * every second tick.
	 */
	private int syncTicker;

	@OnlyIn(Dist.CLIENT)
	private boolean visualInitialized;
	@OnlyIn(Dist.CLIENT)
	private float visualPhase;
	@OnlyIn(Dist.CLIENT)
	private long lastVisualNanos;

	public FlipperModule(int x, int y)
	{
		super(DashPanelsExtra.FLIPPER_MODULE.get(), x, y, 2, 4);
	}

	@Override
	public void setValues(BiConsumer<String, AnalogRunnable> consumer)
	{
		// Every place value gets its own up/down pair, followed by the plain pair. A place pair
		// drives the wheel at that place in this row; a place past the row's left end drives none.
		for (int place = 0; place < 16; place++)
		{
			// For example, place 2 gives the inputs "hundreds up" and "hundreds down".
			var label = placeValueName(place);
			var at = place;
			consumer.accept(label + " up", value -> this.setPlaceSignal(at, true, value));
			consumer.accept(label + " down", value -> this.setPlaceSignal(at, false, value));
		}

		// The plain pair drives this wheel itself.
		consumer.accept("up", value -> setSignal(true, value));
		consumer.accept("down", value -> setSignal(false, value));
	}

	private boolean migrateBoundInputs(FlipperModule controller)
	{
		if (this.parentBlockEntity == null || this.parentBlockEntity.getLevel() == null ||
			this.parentBlockEntity.getLevel().isClientSide() || this.name == null || controller.name == null)
		{
			return false;
		}

		var oldPrefix = this.name + " - ";
		var migrated = false;

		for (var member : this.parentBlockEntity.getOrCreate().members)
		{
			if (member instanceof StrippedCableBlockEntity cable && cable.boundModule != null &&
				cable.boundModule.startsWith(oldPrefix))
			{
				var extension = cable.boundModule.substring(oldPrefix.length());

				if (!extension.equals("up") && !extension.equals("down"))
				{
					continue;
				}

				cable.boundModule = controller.name + " - " + extension;
				cable.setChanged();
				migrated = true;
			}
		}

		return migrated;
	}

	private void setSignal(boolean up, int value)
	{
		// Inputs are clamped to redstone range; an unchanged value returns early so no network
		// update is sent.
		var clamped = Mth.clamp(value, 0, 15);

		if (up ? this.upSignal == clamped : this.downSignal == clamped)
		{
			return;
		}

		if (up)
		{
			this.upSignal = clamped;
		}
		else
		{
			this.downSignal = clamped;
		}

		this.sync();
	}

	private float degreesPerTick()
	{
		// Up 10 and down 4 gives 6 * 0.9 = 5.4 degrees per tick; a negative result turns the wheel
		// backwards.
		return (this.upSignal - this.downSignal) * DEGREES_PER_TICK_PER_POWER;
	}

	/**
	 * Index 0 sets up and index 1 sets down; an entry that is missing keeps its old value, and the
	 * method syncs even when nothing changed.
	 */
	@Override
	public void setNum(List<Integer> values)
	{
		if (!values.isEmpty())
		{
			this.upSignal = Mth.clamp(values.get(0), 0, 15);
		}

		if (values.size() > 1)
		{
			this.downSignal = Mth.clamp(values.get(1), 0, 15);
		}

		this.sync();
	}

	/**
	 * Runs only on the server. A pending carry takes priority over the signals, signal motion
	 * comes next, and settling happens only when the signals are equal. A click plays whenever the
	 * nearest blade changes.
	 */
	public void tick(Level level, BlockPos pos, BlockState state)
	{
		if (level.isClientSide())
		{
			return;
		}

		var digitBefore = this.currentDigit();
		var changed = false;
		var animatingCarry = Math.abs(this.pendingCarryDegrees) > SNAP_EPSILON;

		if (animatingCarry)
		{
			// Pending 36 at speed 13.5 moves by 13.5, 13.5 and then 9, so the wheel lands on the
			// next blade.
			var step = Mth.clamp(this.pendingCarryDegrees, -this.pendingCarrySpeed, this.pendingCarrySpeed);
			this.phaseDegrees = wrapDegrees(this.phaseDegrees + step);
			this.pendingCarryDegrees -= step;

			if (Math.abs(this.pendingCarryDegrees) <= SNAP_EPSILON)
			{
				this.pendingCarryDegrees = 0.0F;
			}

			changed = true;
		}
		else if (this.upSignal != this.downSignal)
		{
			changed = this.advanceWithCarry(this.degreesPerTick());
		}
		else if (this.upSignal == this.downSignal)
		{
			changed = this.settleOnBlade();
		}

		// Carry animation syncs on every changed tick. Signal motion syncs on every second changed
		// tick.
		if (changed && (animatingCarry || ++this.syncTicker >= 2))
		{
			this.syncTicker = 0;
			this.sync();
		}
		else if (!changed && this.syncTicker > 0)
		{
			this.syncTicker = 0;
			this.sync();
		}

		if (changed && this.currentDigit() != digitBefore)
		{
			level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.22F, 1.35F);
		}
	}

	private int currentDigit()
	{
		// Rounds to the nearest blade: 50 degrees gives 1.39, which rounds to 1; 355 degrees gives
		// 9.86, which rounds to 10, and floorMod turns that into 0.
		return Math.floorMod(Math.round(wrapDegrees(this.phaseDegrees) / DEGREES_PER_BLADE), BLADE_COUNT);
	}

	/**
	 * Returns whether phaseDegrees changed. A carry into the left wheel happens only if that wheel
	 * accepts it; otherwise the wheel is held at 324 (digit 9) or at 0. For example, phase 350
	 * plus 13.5 gives 363.5, the left wheel queues +36, and the phase becomes 3.5.
	 */
	private boolean advanceWithCarry(float deltaDegrees)
	{
		if (deltaDegrees > 0.0F && this.atUpperLimit())
		{
			// When this wheel and every wheel to its left show 9 there is nothing left to carry into.
			// Keep the displayed/simulated number pinned at its maximum instead of sweeping through 9-0.
			var maximum = DEGREES_PER_BLADE * 9.0F;

			if (Math.abs(Mth.wrapDegrees(this.phaseDegrees - maximum)) > SNAP_EPSILON)
			{
				this.phaseDegrees = maximum;
				return true;
			}

			return false;
		}

		var next = this.phaseDegrees + deltaDegrees;

		while (next >= 360.0F)
		{
			var left = this.adjacentLeftWheel();

			if (left == null || !left.queueDigitStep(1, Math.abs(deltaDegrees)))
			{
				this.phaseDegrees = DEGREES_PER_BLADE * (BLADE_COUNT - 1);
				return true;
			}

			next -= 360.0F;
		}

		while (next < 0.0F)
		{
			var left = this.adjacentLeftWheel();

			if (left != null && left.queueDigitStep(-1, Math.abs(deltaDegrees)))
			{
				next += 360.0F;
				continue;
			}

			if (Math.abs(this.phaseDegrees) > SNAP_EPSILON)
			{
				this.phaseDegrees = 0.0F;
				return true;
			}

			return false;
		}

		// A move within the tolerance is reported as no change, so no sync or sound follows.
		if (Math.abs(next - this.phaseDegrees) <= SNAP_EPSILON)
		{
			return false;
		}

		this.phaseDegrees = next;
		return true;
	}

	/**
	 * Queues a one-blade step on this wheel and returns false if the row has no room for it. The
	 * digit used here includes carries already queued, so two carries in a row see the digit they
	 * will reach. At 9 going up, or at 0 going down, the left wheel must accept its own step
	 * first; a refusal anywhere down that chain leaves this wheel unchanged.
	 */
	private boolean queueDigitStep(int direction, float speed)
	{
		var effectiveDigit = Math.floorMod(
			Math.round(wrapDegrees(this.phaseDegrees + this.pendingCarryDegrees) / DEGREES_PER_BLADE), BLADE_COUNT);
		var left = this.adjacentLeftWheel();

		if (direction < 0 && effectiveDigit == 0)
		{
			if (left == null || !left.queueDigitStep(-1, speed))
			{
				return false;
			}
		}
		else if (direction > 0 && effectiveDigit == BLADE_COUNT - 1 &&
			(left == null || !left.queueDigitStep(1, speed)))
		{
			return false;
		}

		this.pendingCarryDegrees += direction * DEGREES_PER_BLADE;
		// The latest carrier's speed replaces any earlier one, with the tolerance as a floor so
		// playback never stalls at zero.
		this.pendingCarrySpeed = Math.max(SNAP_EPSILON, speed);
		return true;
	}

	private boolean settleOnBlade()
	{
		// For phase 50 the target is 36 and the difference is -14, so the wheel steps -4.5. For
		// phase 355 the target wraps to 0 and the difference is +5, so the wheel crosses 0 instead
		// of turning back through 354.
		var target = wrapDegrees(Math.round(this.phaseDegrees / DEGREES_PER_BLADE) * DEGREES_PER_BLADE);
		var difference = Mth.wrapDegrees(target - this.phaseDegrees);

		if (Math.abs(difference) <= SNAP_EPSILON)
		{
			if (this.phaseDegrees != target)
			{
				this.phaseDegrees = target;
				return true;
			}

			return false;
		}

		this.phaseDegrees = wrapDegrees(this.phaseDegrees + Mth.clamp(difference, -SNAP_DEGREES_PER_TICK, SNAP_DEGREES_PER_TICK));
		return true;
	}

	private boolean isRightmostWheel()
	{
		return this.adjacentRightWheel() == null;
	}

	public boolean isSharedInputController()
	{
		// Only the rightmost wheel of a row acts as the shared input controller.
		return this.isRightmostWheel();
	}

	/**
	 * Counts the wheels to the right; the rightmost wheel in the row is "ones".
	 */
	public String placeValueName()
	{
		var place = 0;
		var wheel = this;

		while ((wheel = wheel.adjacentRightWheel()) != null)
		{
			place++;
		}

		return placeValueName(place);
	}

	public static String placeValueName(int place)
	{
		return switch (place)
		{
		case 0 -> "ones";
		case 1 -> "tens";
		case 2 -> "hundreds";
		case 3 -> "thousands";
		// Place 5 gives "10^5".
		default -> "10^" + place;
		};
	}

	private FlipperModule rightmostWheel()
	{
		var wheel = this;
		FlipperModule next;

		while ((next = wheel.adjacentRightWheel()) != null)
		{
			wheel = next;
		}

		return wheel;
	}

	/**
	 * Sets the signal of the wheel counted place steps left of the rightmost wheel. Past the row's
	 * left end there is no such wheel and nothing is set.
	 */
	private void setPlaceSignal(int place, boolean up, int value)
	{
		// Counting starts at the rightmost wheel whichever wheel received the input, so every
		// wheel in the row offers the same place inputs.
		var wheel = this.rightmostWheel();

		for (var step = 0; step < place && wheel != null; step++)
		{
			wheel = wheel.adjacentLeftWheel();
		}

		if (wheel != null)
		{
			wheel.setSignal(up, value);
		}
	}

	/**
	 * A neighbour must sit exactly one wheel width (2) away in the same row; any gap or shift ends
	 * the chain.
	 */
	private FlipperModule adjacentLeftWheel()
	{
		return this.adjacentWheelAt(this.getPos().x - (int) Math.round(this.getSize().x));
	}

	private FlipperModule adjacentRightWheel()
	{
		return this.adjacentWheelAt(this.getPos().x + (int) Math.round(this.getSize().x));
	}

	/**
	 * Linear scan of the panel's modules. With no parent it returns null, so the wheel behaves as
	 * a single-digit wheel.
	 */
	private FlipperModule adjacentWheelAt(int x)
	{
		if (this.parentBlockEntity == null)
		{
			return null;
		}

		for (Map.Entry<String, moth.boxxed.panels.api.module.Module> entry : this.parentBlockEntity.getModules())
		{
			if (entry.getValue() instanceof FlipperModule wheel && wheel != this &&
				wheel.getPos().x == x && wheel.getPos().y == this.getPos().y)
			{
				return wheel;
			}
		}

		return null;
	}

	/**
	 * Runs only on the server: it marks the panel as changed and pushes the panel's network
	 * update.
	 */
	private void sync()
	{
		if (this.parentBlockEntity == null || this.parentBlockEntity.getLevel() == null ||
			this.parentBlockEntity.getLevel().isClientSide())
		{
			return;
		}

		this.parentBlockEntity.setChanged();
		this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
	}

	private static float wrapDegrees(float value)
	{
		// Positive modulo into [0, 360). Signed differences use Mth.wrapDegrees instead, which
		// gives the shorter way round.
		return Mth.positiveModulo(value, 360.0F);
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick,
					   MultiBufferSource buffers, int packedLight, int packedOverlay)
	{
		poseStack.pushPose();
		poseStack.translate(0.0F, 0.0F, MODEL_Z_ALIGNMENT);
		var phase = this.updateVisualPhase();
		DashPanelsExtraClient.FLIPPER_BASE.render(poseStack, buffers, RenderType.cutout(), packedLight);

		poseStack.pushPose();
		// The wheel model turns by phase. Number n turns by phase - n * 36, so it reaches the pose
		// set in renderNumber exactly when phase equals n * 36.
		rotateAroundPivot(poseStack, phase);
		DashPanelsExtraClient.FLIPPER_WHEEL.render(poseStack, buffers, RenderType.cutout(), packedLight);
		poseStack.popPose();

		for (var number = 0; number < BLADE_COUNT; number++)
		{
			poseStack.pushPose();
			rotateAroundPivot(poseStack, phase - number * DEGREES_PER_BLADE);
			renderNumber(poseStack, buffers, packedLight, Integer.toString(number));
			poseStack.popPose();
		}

		poseStack.popPose();
	}

	/**
	 * Between server updates the client keeps moving the wheel at the server's current speed, then
	 * pulls the shown angle toward phaseDegrees. Elapsed time is measured in 50 ms ticks and
	 * capped at 5. At 60 frames per second one frame is about 0.33 ticks, which closes about 4% of
	 * the gap.
	 */
	@OnlyIn(Dist.CLIENT)
	private float updateVisualPhase()
	{
		var now = System.nanoTime();

		if (!this.visualInitialized)
		{
			this.visualPhase = this.phaseDegrees;
			this.visualInitialized = true;
		}
		else
		{
			var elapsedTicks = Math.min((now - this.lastVisualNanos) / 50_000_000.0F, 5.0F);
			var visualVelocity = Math.abs(this.pendingCarryDegrees) > SNAP_EPSILON
				? Math.copySign(this.pendingCarrySpeed, this.pendingCarryDegrees) : this.degreesPerTick();

			// Speed is zeroed at either end of the row's range, so the shown wheel does not drift
			// past where the server will hold it.
			if (visualVelocity < 0.0F && this.atLowerLimit())
			{
				visualVelocity = 0.0F;
			}

			if (visualVelocity > 0.0F && this.atUpperLimit())
			{
				visualVelocity = 0.0F;
			}

			this.visualPhase = wrapDegrees(this.visualPhase + visualVelocity * elapsedTicks);
			var correction = Mth.wrapDegrees(this.phaseDegrees - this.visualPhase);
			this.visualPhase = wrapDegrees(this.visualPhase + correction * Math.min(1.0F, elapsedTicks * 0.12F));
		}

		this.lastVisualNanos = now;
		return this.visualPhase;
	}

	private static void rotateAroundPivot(PoseStack poseStack, float angle)
	{
		// Translates to the pivot, rotates about X, and translates back, so the rotation happens
		// about the pivot rather than the model origin.
		poseStack.translate(PIVOT_X / 16.0F, PIVOT_Y / 16.0F, PIVOT_Z / 16.0F);
		poseStack.mulPose(Axis.XP.rotationDegrees(angle));
		poseStack.translate(-PIVOT_X / 16.0F, -PIVOT_Y / 16.0F, -PIVOT_Z / 16.0F);
	}

	@OnlyIn(Dist.CLIENT)
	private static void renderNumber(PoseStack poseStack, MultiBufferSource buffers, int packedLight, String number)
	{
		var font = Minecraft.getInstance().font;
		poseStack.pushPose();
		// Place the digit on the wheel face around the pivot.
		poseStack.translate(0.0625F, 0.135F, 0.25F);
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
		poseStack.scale(NUMBER_SCALE, -NUMBER_SCALE, NUMBER_SCALE);

		// Center the glyph's drawn pixels, not the font's advance box.
		var offsetX = (-font.width(number) / 2.0F) + NUMBER_OPTICAL_CENTER_X;

		font.drawInBatch(number, offsetX, -font.lineHeight / 2.0F, 0xD9D3C6BA, false,
			poseStack.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
		poseStack.popPose();
	}

	/**
	 * True only when this wheel and every wheel to its left sit at 0 with no carry owed.
	 */
	@OnlyIn(Dist.CLIENT)
	private boolean atLowerLimit()
	{
		if (Math.abs(Mth.wrapDegrees(this.phaseDegrees)) > SNAP_EPSILON || Math.abs(this.pendingCarryDegrees) > SNAP_EPSILON)
		{
			return false;
		}

		var left = this.adjacentLeftWheel();
		return left == null || left.atLowerLimit();
	}

	/**
	 * True when this wheel and every wheel to its left read 9 once their owed carries are counted.
	 */
	private boolean atUpperLimit()
	{
		var digit = Math.floorMod(
			Math.round(wrapDegrees(this.phaseDegrees + this.pendingCarryDegrees) / DEGREES_PER_BLADE), BLADE_COUNT);

		if (digit != BLADE_COUNT - 1)
		{
			return false;
		}

		var left = this.adjacentLeftWheel();
		return left == null || left.atUpperLimit();
	}

	@Override
	public boolean saveData(CompoundTag tag, HolderLookup.Provider registries)
	{
		tag.putInt("up_signal", this.upSignal);
		tag.putInt("down_signal", this.downSignal);
		tag.putFloat("phase", this.phaseDegrees);
		tag.putFloat("pending_carry", this.pendingCarryDegrees);
		tag.putFloat("pending_carry_speed", this.pendingCarrySpeed);
		return super.saveData(tag, registries);
	}

	/**
	 * Loaded signals are clamped and the phase is wrapped, so stored data still meets the same
	 * ranges as live state.
	 */
	@Override
	public boolean loadData(CompoundTag tag, HolderLookup.Provider registries)
	{
		this.upSignal = Mth.clamp(tag.getInt("up_signal"), 0, 15);
		this.downSignal = Mth.clamp(tag.getInt("down_signal"), 0, 15);
		this.phaseDegrees = wrapDegrees(tag.getFloat("phase"));
		this.pendingCarryDegrees = tag.getFloat("pending_carry");
		this.pendingCarrySpeed = Math.max(SNAP_EPSILON, tag.getFloat("pending_carry_speed"));
		return super.loadData(tag, registries);
	}

	public VoxelShape getVoxelShape()
	{
		return Block.box(0, 0, 0, 2, 2, 4);
	}
}
