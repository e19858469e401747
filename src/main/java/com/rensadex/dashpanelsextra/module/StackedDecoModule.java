/*
 * A base for decorative modules that show a stack of one item type, with a count kept between 1
 * and maxCount. Using the matching item adds one, consumed unless the player is in creative. An
 * empty main hand takes one back into the inventory, or drops it if the inventory is full. The
 * count is saved, clamped on load and synced to clients by the server. Rendering offsets the
 * model, then lets subclasses reposition it through stackOffset using the zero-based index count −
 * 1.
 */
package com.rensadex.dashpanelsextra.module;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public abstract class StackedDecoModule extends RectangularModule implements DashPanelsExtraLuaModule {
    private final Item item;
    /**
     * The inclusive upper bound for count; every path that sets count clamps to it.
     */
    private final int maxCount;
    private final Supplier<PreLoadedModel> model;
    private final VoxelShape shape;
    private int count = 1;

    protected StackedDecoModule(
            final ModuleType<?> type,
            final int x,
            final int y,
            final int width,
            final int height,
            final Item item,
            final int maxCount,
            final Supplier<PreLoadedModel> model) {
        super(
                type,
                x,
                y,
                width,
                height);
        this.item = item;
        this.maxCount = maxCount;
        this.model = model;
        // Block.box takes pixel units, so the shape is width by height pixels and 0.0625 of a
        // pixel tall.
        this.shape = Block.box(0, 0, 0, width, 0.0625, height);
    }

    @Override
    public ItemInteractionResult onItemUse(final ItemStack stack, final Level level, final Player player) {
        // Only the configured item is accepted, and only below the cap; anything else falls
        // through to the superclass.
        if (stack.is(this.item) && this.count < this.maxCount) {
            // The increment runs on both sides so the client updates at once; only the server
            // consumes, plays the sound and syncs.
            this.count++;
            if (!level.isClientSide) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }

                level.playSound(
                        null,
                        this.getParentPos(),
                        SoundEvents.ITEM_FRAME_ADD_ITEM,
                        SoundSource.BLOCKS,
                        0.35F,
                        1.0F + this.count * 0.05F);
                this.sync();
            }

            return ItemInteractionResult.SUCCESS;
        }

        return super.onItemUse(stack, level, player);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // Removal needs an empty main hand and never takes the last item, so the count stays at
        // least 1.
        if (player.getMainHandItem().isEmpty() && this.count > 1) {
            this.count--;
            if (!level.isClientSide) {
                giveOrDrop(player, new ItemStack(this.item));
                level.playSound(
                        null,
                        this.getParentPos(),
                        SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                        SoundSource.BLOCKS,
                        0.35F,
                        0.9F + this.count * 0.05F);
                this.sync();
            }

            return InteractionResult.SUCCESS;
        }

        // PASS is returned when the hand is holding something or only one item remains.
        return InteractionResult.PASS;
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        tag.putInt("count", this.count);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        // The count is clamped to the range 1 to maxCount: a stored 0 becomes 1, and 99 with a
        // maxCount of 4 becomes 4. A tag without a count loads as 1.
        this.count = Math.max(1, Math.min(this.maxCount, tag.contains("count") ? tag.getInt("count") : 1));
        return super.loadData(tag, registries);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void render(
            final AbstractPanelBlockEntity panel,
            final PoseStack poseStack,
            final float partialTick,
            final MultiBufferSource bufferSource,
            final int packedLight,
            final int packedOverlay) {
        poseStack.pushPose();
        // Moves the model 2 pixels in on X and Z before the subclass offset is applied.
        poseStack.translate(2.0 / 16.0, 0, 2.0 / 16.0);

        // The index is kept within 0 to maxCount − 1, even if count were out of range.
        this.stackOffset(poseStack, Math.max(0, Math.min(this.maxCount, this.count) - 1));

        this.model.get().render(
                poseStack,
                bufferSource,
                RenderType.solid(),
                packedLight);
        poseStack.popPose();
    }

    // Hook for subclasses to adjust the model pose for the given stack index.
    protected void stackOffset(final PoseStack poseStack, final int index) {
    }

    public VoxelShape getVoxelShape() {
        return this.shape;
    }

    protected final int getCount() {
        return this.count;
    }

    protected final void setCount(final int count) {
        // Applies the same clamp as loading; it does not sync on its own.
        this.count = Math.max(1, Math.min(this.maxCount, count));
    }

    protected final void sync() {
        if (this.parentBlockEntity != null) {
            this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
        }
    }

    protected static void giveOrDrop(final Player player, final ItemStack stack) {
        // If the inventory cannot take the stack, it is dropped at the player instead.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}
