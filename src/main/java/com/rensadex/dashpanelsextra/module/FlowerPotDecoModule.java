/*
 * A decorative pot module that holds at most one flower-tagged item. Using a flower on an empty
 * pot stores a single copy, consuming one from the stack unless the player is in creative mode;
 * using the pot with an empty main hand gives the flower back. On the server, both actions play a
 * sound and push a network update. The stored stack is saved under "flower" and drawn either as
 * its block model or, for items that are not blocks, as a small item above the pot.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A decorative module that holds one flower and renders it potted.
 */
public final class FlowerPotDecoModule extends RectangularModule implements DashPanelsExtraLuaModule
{
	/**
	 * A 4x4x4-pixel box, matching the module's 4x4 size.
	 */
	private static final VoxelShape SHAPE = Block.box(0, 0, 0, 4, 4, 4);

	/**
	 * EMPTY means the pot is empty; otherwise the count is set to 1 both when a flower is placed
	 * and when one is loaded.
	 */
	private ItemStack flower = ItemStack.EMPTY;

	public FlowerPotDecoModule(int x, int y)
	{
		super(DashPanelsExtra.FLOWER_POT_MODULE.get(), x, y, 4, 4);
	}

	@Override
	public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player)
	{
		// An occupied pot or a stack without the flower tag falls through to the superclass
		// handler.
		if (this.flower.isEmpty() && isFlower(stack))
		{
			// The stored copy is taken before shrink, so reducing the player's stack does not
			// affect it.
			this.flower = stack.copy();
			this.flower.setCount(1);

			if (!level.isClientSide)
			{
				if (!player.getAbilities().instabuild)
				{
					stack.shrink(1);
				}

				level.playSound(null, this.getParentPos(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.35F, 1.15F);
				this.sync();
			}

			return ItemInteractionResult.SUCCESS;
		}

		return super.onItemUse(stack, level, player);
	}

	@Override
	public InteractionResult onUse(Level level, Player player)
	{
		// Any held item makes this return PASS, so other interactions can handle the click.
		if (player.getMainHandItem().isEmpty() && !this.flower.isEmpty())
		{
			var removed = this.flower.copy();
			this.flower = ItemStack.EMPTY;

			if (!level.isClientSide)
			{
				StackedDecoModule.giveOrDrop(player, removed);
				level.playSound(null, this.getParentPos(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.35F, 0.9F);
				this.sync();
			}

			return InteractionResult.SUCCESS;
		}

		return InteractionResult.PASS;
	}

	@Override
	public boolean saveData(CompoundTag tag, HolderLookup.Provider registries)
	{
		// Nothing is written for an empty pot; loadData treats a missing key as empty.
		if (!this.flower.isEmpty())
		{
			tag.put("flower", this.flower.save(registries));
		}

		return super.saveData(tag, registries);
	}

	@Override
	public boolean loadData(CompoundTag tag, HolderLookup.Provider registries)
	{
		this.flower = tag.contains("flower") ? ItemStack.parseOptional(registries, tag.getCompound("flower")) : ItemStack.EMPTY;

		if (!this.flower.isEmpty())
		{
			// Forces a count of 1 even if the saved stack held more.
			this.flower.setCount(1);
		}

		return super.loadData(tag, registries);
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick,
					   MultiBufferSource bufferSource, int packedLight, int packedOverlay)
	{
		poseStack.pushPose();
		poseStack.translate(0.125, 0, 0.125);

		// An empty pot draws only the pot model.
		if (this.flower.isEmpty())
		{
			DashPanelsExtraClient.FLOWER_POT.render(poseStack, bufferSource, RenderType.solid(), packedLight);
			poseStack.popPose();
			return;
		}

		// A BlockItem is drawn through its block's default state; any other flower is drawn as a
		// flat item.
		var flowerBlock = flowerBlockFor(this.flower);

		if (flowerBlock != null)
		{
			renderPottedFlowerOnly(flowerBlock.defaultBlockState(), panel, poseStack, bufferSource, packedLight, packedOverlay);
			DashPanelsExtraClient.FLOWER_POT.render(poseStack, bufferSource, RenderType.solid(), packedLight);
		}
		else
		{
			DashPanelsExtraClient.FLOWER_POT.render(poseStack, bufferSource, RenderType.solid(), packedLight);
			poseStack.pushPose();
			poseStack.translate(0, 0.275, 0);
			// The item is raised 0.275, scaled to 0.32 and turned 90 degrees about X.
			poseStack.scale(0.32F, 0.32F, 0.32F);
			poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
			Minecraft.getInstance().getItemRenderer().renderStatic(this.flower, ItemDisplayContext.FIXED,
				packedLight, packedOverlay, poseStack, bufferSource, panel.getLevel(), 0);
			poseStack.popPose();
		}

		poseStack.popPose();
	}

	public VoxelShape getVoxelShape()
	{
		return SHAPE;
	}

	public static boolean isFlower(ItemStack stack)
	{
		return !stack.isEmpty() && stack.is(ItemTags.FLOWERS);
	}

	private static Block flowerBlockFor(ItemStack stack)
	{
		return stack.getItem() instanceof BlockItem blockItem ? blockItem.getBlock() : null;
	}

	@OnlyIn(Dist.CLIENT)
	private static void renderPottedFlowerOnly(BlockState flowerState, AbstractPanelBlockEntity panel,
											   PoseStack poseStack, MultiBufferSource bufferSource,
											   int packedLight, int packedOverlay)
	{
		poseStack.pushPose();
		// The two scales combine to 2/3 * 0.75 = 0.5, so the block is drawn at half size. The
		// origin moves by (-0.5 + 0.125) * 2/3 = -0.25 in x and z, and by 0.25 * 2/3 = 1/6 in y.
		poseStack.scale(1.0F / 1.5F, 1.0F / 1.5F, 1.0F / 1.5F);
		poseStack.translate(-0.5, 0, -0.5);
		poseStack.translate(0.125, 0.25, 0.125);
		poseStack.scale(0.75F, 0.75F, 0.75F);
		Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
			flowerState, poseStack, bufferSource, packedLight, packedOverlay);
		poseStack.popPose();
	}

	/**
	 * Both callers invoke this only on the server side; without a parent block entity it does
	 * nothing.
	 */
	private void sync()
	{
		if (this.parentBlockEntity != null)
		{
			this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
		}
	}
}
