/*
 * Implements a keyed switch on a panel: a Module Key item is inserted and bound by its UUID, and
 * turning the inserted key flips an on/off state that is output as analog 0 or 15. Player clicks,
 * numeric input through setNum and the timed toggle all funnel into setNum, which alone changes
 * active and then plays a click, notifies neighbours and syncs the panel. tick eases renderedTurn
 * toward the active state, and render interpolates it to rotate the key model and pick the on or
 * off base. Bound key, inserted stack and turn state persist through saveData and loadData.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.item.ModuleKeyItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import moth.boxxed.panels.api.module.io.IInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class KeyLockModule extends RectangularModule implements IInput, LegacyExternalUpdatable, DashPanelsExtraLuaModule {

	/**
	 * The pivot about which the key model turns around Y; at full turn it sits 90 degrees from
	 * rest.
	 */
	private static final float KEY_TURN_PIVOT_X = 3.0F / 32.0F;
	private static final float KEY_TURN_PIVOT_Y = 0.0F;
	private static final float KEY_TURN_PIVOT_Z = 6.0F / 32.0F;
	private static final float KEY_TURN_DEGREES = 90.0F;

	/**
	 * A null value means the lock is unbound; the first key inserted while null becomes the bound
	 * key.
	 */
	private UUID boundKeyId;

	private ItemStack insertedKey = ItemStack.EMPTY;
	/**
	 * Only counts as an output while a key is inserted; every insert and removal resets it to
	 * false.
	 */
	private boolean active;
	/**
	 * Eased toward 0 or 1 each tick; lastRenderedTurn holds the previous tick's value for render
	 * interpolation.
	 */
	private float renderedTurn;
	private float lastRenderedTurn;

	/**
	 * Long.MIN_VALUE marks "never toggled" so the debounce check skips the subtraction, which
	 * would otherwise overflow.
	 */
	private long lastServerToggleTick = Long.MIN_VALUE;

	public KeyLockModule(int x, int y) {
		super(DashPanelsExtra.KEY_LOCK_MODULE.get(), x, y, 3, 4);
	}

	@Override
	public InteractionResult onUse(Level level, Player player) {
		// Sneaking with an empty hand ejects the key, reporting when there is none.
		if (player.isShiftKeyDown()) {
			if (!level.isClientSide) {
				removeInsertedKey(level, player, false);
			}

			return InteractionResult.SUCCESS;
		}

		if (insertedKey.isEmpty()) {
			if (!level.isClientSide) {
				tell(player, boundKeyId == null ? "Insert a Module Key" : "Insert the bound Module Key");
			}

			return InteractionResult.CONSUME;
		}

		// On the local client the turn is handed to the client hold logic; the server side falls
		// through to the debounced toggle.
		if (level.isClientSide && player.isLocalPlayer()) {
			return DashPanelsExtraClient.startKeyLockHold(level, player, this)
					? InteractionResult.CONSUME
					: InteractionResult.CONSUME;
		}

		toggleInsertedKey(level);
		return InteractionResult.CONSUME;
	}

	@Override
	public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
		if (!(stack.getItem() instanceof ModuleKeyItem)) {
			if (!level.isClientSide) {
				tell(player, boundKeyId == null ? "Use a Module Key" : "That is not the bound key");
			}

			return ItemInteractionResult.CONSUME;
		}

		// An empty lock, or sneaking, sends a key item to insertion or unbinding instead of
		// turning.
		if (insertedKey.isEmpty() || player.isShiftKeyDown()) {
			if (!level.isClientSide) {
				handleKeyItemUse(stack, level, player);
			}

			return ItemInteractionResult.SUCCESS;
		}

		if (player.getCooldowns().isOnCooldown(stack.getItem())) {
			return ItemInteractionResult.CONSUME;
		}

		// A 6-tick item cooldown stops held clicks from retriggering the turn every tick.
		player.getCooldowns().addCooldown(stack.getItem(), 6);
		if (level.isClientSide && player.isLocalPlayer()) {
			player.swing(InteractionHand.MAIN_HAND);
			DashPanelsExtraClient.startKeyLockHold(level, player, this);
		} else if (!level.isClientSide) {
			toggleInsertedKey(level);
		}

		return ItemInteractionResult.CONSUME;
	}

	/**
	 * Sneaking with the bound key ejects any inserted key quietly and clears the binding; sneaking
	 * with any other key just ejects, reporting when empty.
	 */
	private void handleKeyItemUse(ItemStack stack, Level level, Player player) {
		if (player.isShiftKeyDown()) {
			Optional<UUID> heldKeyId = ModuleKeyItem.getKeyId(stack);
			if (boundKeyId != null
					&& heldKeyId.isPresent()
					&& boundKeyId.equals(heldKeyId.get())) {
				removeInsertedKey(level, player, true);
				boundKeyId = null;
				active = false;
				sync();
				tell(player, "Key Lock unbound");
			} else {
				removeInsertedKey(level, player, false);
			}

			return;
		}

		// getOrCreateKeyId gives an unmarked key an id, so any fresh key can bind an unbound lock.
		UUID heldKeyId = ModuleKeyItem.getOrCreateKeyId(stack);
		if (boundKeyId == null) {
			boundKeyId = heldKeyId;
		} else if (!boundKeyId.equals(heldKeyId)) {
			play(level, SoundEvents.IRON_TRAPDOOR_OPEN, 0.45F);
			tell(player, "Key doesn't fit");
			return;
		}

		// Exactly one item moves into the lock, and the turn resets so the key appears unturned.
		insertedKey = stack.copyWithCount(1);
		stack.shrink(1);
		active = false;
		renderedTurn = 0.0F;
		lastRenderedTurn = 0.0F;
		play(level, SoundEvents.IRON_TRAPDOOR_CLOSE, 0.85F);
		notifyOutputChanged(level);
		sync();
		tell(player, "Key inserted");
	}

	private void removeInsertedKey(Level level, Player player, boolean quietIfMissing) {
		if (insertedKey.isEmpty()) {
			if (!quietIfMissing) {
				tell(player, "No key inserted");
			}

			return;
		}

		// Goes to the inventory first and is dropped at the player only if the inventory refuses
		// it.
		ItemStack ejected = insertedKey.copy();
		if (!player.getInventory().add(ejected)) {
			player.drop(ejected, false);
		}

		insertedKey = ItemStack.EMPTY;
		active = false;
		renderedTurn = 0.0F;
		lastRenderedTurn = 0.0F;
		play(level, SoundEvents.IRON_TRAPDOOR_OPEN, 0.85F);
		notifyOutputChanged(level);
		sync();
		tell(player, "Key removed");
	}

	private void toggleInsertedKey(Level level) {
		long now = level.getGameTime();
		// Debounce of 5 game ticks: after a toggle at tick 100, calls through tick 104 are ignored
		// and tick 105 is accepted.
		if (lastServerToggleTick != Long.MIN_VALUE && now - lastServerToggleTick < 5L) {
			return;
		}

		lastServerToggleTick = now;
		// Requests the opposite level (15 or 0) through setNum, so player toggles take the same
		// path as external input.
		setNum(List.of(active ? 0 : 15));
	}

	@Override
	public void setNum(List<Integer> list) {
		if (list.isEmpty() || insertedKey.isEmpty()) {
			return;
		}

		// Values of 8 and up mean on: 7 switches off, 8 switches on; only the first list entry is
		// read.
		boolean newActive = list.getFirst() >= 8;
		// Repeating the current state is a no-op, so no sound, update or sync is sent.
		if (active == newActive) {
			return;
		}

		active = newActive;
		if (parentBlockEntity != null && parentBlockEntity.getLevel() != null) {
			Level level = parentBlockEntity.getLevel();
			play(level, SoundEvents.LEVER_CLICK, active ? 0.65F : 0.55F);

			// Block updates and marking the block entity dirty happen only on the server; the
			// client still plays the sound and syncs.
			if (!level.isClientSide) {
				parentBlockEntity.setChanged();
				notifyOutputChanged(level);
			}
		}

		sync();
	}

	@Override
	public int getAnalog() {
		return !insertedKey.isEmpty() && active ? 15 : 0;
	}

	public void tick(Level level, BlockPos blockPos, BlockState blockState) {
		lastRenderedTurn = renderedTurn;
		// Moves a quarter of the remaining distance each tick: from 0 toward 1 it goes 0.25,
		// 0.4375, 0.578, crossing the 0.5 model switch on the third tick.
		renderedTurn = org.joml.Math.lerp(renderedTurn, active ? 1.0F : 0.0F, 0.25F);
	}

	@Override
	public boolean saveData(CompoundTag tag, HolderLookup.Provider provider) {
		tag.putBoolean("active", active);
		tag.putFloat("rendered_turn", renderedTurn);
		tag.putFloat("last_rendered_turn", lastRenderedTurn);
		if (boundKeyId != null) {
			tag.putUUID("bound_key_id", boundKeyId);
		}
		if (!insertedKey.isEmpty()) {
			// Optional fields are written only when set, and loadData treats their absence as null
			// or empty.
			tag.put("inserted_key", insertedKey.saveOptional(provider));
		}

		return super.saveData(tag, provider);
	}

	@Override
	public boolean loadData(CompoundTag tag, HolderLookup.Provider provider) {
		active = tag.getBoolean("active");
		boundKeyId = tag.hasUUID("bound_key_id") ? tag.getUUID("bound_key_id") : null;
		insertedKey = tag.contains("inserted_key")
				? ItemStack.parseOptional(provider, tag.getCompound("inserted_key"))
				: ItemStack.EMPTY;
		// Missing turn data snaps the key to match active, so no animation plays after load.
		renderedTurn = tag.contains("rendered_turn") ? tag.getFloat("rendered_turn") : active ? 1.0F : 0.0F;
		lastRenderedTurn = tag.contains("last_rendered_turn") ? tag.getFloat("last_rendered_turn") : renderedTurn;

		return super.loadData(tag, provider);
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource multiBufferSource, int light, int overlay) {
		// Blends the last two tick values by partialTick; at 0.5 and above the on models are used.
		float turn = Mth.lerp(partialTick, lastRenderedTurn, renderedTurn);
		(turn >= 0.5F ? DashPanelsExtraClient.KEY_LOCK_BASE_ON : DashPanelsExtraClient.KEY_LOCK_BASE)
				.render(poseStack, multiBufferSource, RenderType.solid(), light);

		if (!insertedKey.isEmpty()) {
			poseStack.pushPose();
			// Translate, rotate, translate back turns the key about the pivot instead of the model
			// origin.
			poseStack.translate(KEY_TURN_PIVOT_X, KEY_TURN_PIVOT_Y, KEY_TURN_PIVOT_Z);
			poseStack.mulPose(Axis.YP.rotationDegrees(-turn * KEY_TURN_DEGREES));
			poseStack.translate(-KEY_TURN_PIVOT_X, -KEY_TURN_PIVOT_Y, -KEY_TURN_PIVOT_Z);
			(turn >= 0.5F ? DashPanelsExtraClient.KEY_LOCK_KEY_ON : DashPanelsExtraClient.KEY_LOCK_KEY_OFF)
					.render(poseStack, multiBufferSource, RenderType.solid(), light);
			poseStack.popPose();
		}
	}

	public VoxelShape getVoxelShape() {
		// A 3 by 3 body spanning z 1 to 4 plus a 1-wide tab at z 0 to 1, both 1.1 high.
		return Shapes.or(
				Block.box(0, 0, 1, 3, 1.1, 4),
				Block.box(1, 0, 0, 2, 1.1, 1));
	}

	public boolean hasInsertedKey() {
		return !insertedKey.isEmpty();
	}

	public boolean isActive() {
		return active;
	}

	private void sync() {
		if (parentBlockEntity != null) {
			// Sends the panel's whole data tag, not only this module's fields.
			parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
		}
	}

	private void notifyOutputChanged(Level level) {
		if (parentBlockEntity == null) {
			return;
		}

		BlockPos pos = getParentPos();
		BlockState state = level.getBlockState(pos);
		// Notifies adjacent blocks and comparators of the changed output, then pushes the block to
		// clients.
		level.updateNeighborsAt(pos, state.getBlock());
		level.updateNeighbourForOutputSignal(pos, state.getBlock());
		level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
	}

	private void play(Level level, SoundEvent soundEvent, float pitch) {
		// A null player makes the sound reach every nearby player, including the one who acted.
		level.playSound(null, getParentPos(), soundEvent, SoundSource.BLOCKS, 0.12F, pitch);
	}

	private static void tell(Player player, String message) {
		// The true flag shows the text above the hotbar rather than in chat.
		player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.GRAY), true);
	}
}
