/*
 * Models a screen module that holds up to five cassette items, each with an optional linked feed
 * id, plus a selected slot and a power flag. A sneaking use with an empty hand ejects the selected
 * cassette, and a sneaking use with a suitable cassette inserts it. Any other plain use asks the
 * server to open the feed UI through a packet. The "power", "right" and "left" analog inputs set
 * the power flag and cycle the selection on rising edges. Each change calls sync to push an update
 * through the parent panel. Render draws the model, then the selected cassette's media inside a
 * feed rectangle whose geometry subclasses can override.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.VistaCompat;
import com.rensadex.dashpanelsextra.network.OpenScreenModuleFeedPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.api.module.io.IMultiOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

public class ScreenModule extends RectangularModule implements IMultiOutput, DashPanelsExtraLuaModule {
    private static final int MAX_CASSETTES = 5;

    /**
     * Parallel to cassettes: index i holds the feed for cassette i, or null when it has none.
     * normalizeSelectedSlot pads or trims this list to keep both lists the same length.
     */
    private final List<UUID> feedIds = new ArrayList<>(MAX_CASSETTES);
    private final List<ItemStack> cassettes = new ArrayList<>(MAX_CASSETTES);
    /**
     * Index into both lists; it is reset to 0 when the lists are empty.
     */
    private int selectedSlot;
    private boolean powered;
    /**
     * Last values seen on the cycle inputs, kept so a cycle happens only on a rising edge.
     */
    private int lastCycleRightSignal;
    private int lastCycleLeftSignal;

    public ScreenModule(int x, int y) {
        super(DashPanelsExtra.SCREEN_MODULE_MODULE.get(), x, y, 5, 5);
    }

    /**
     * Lets subclasses use a different footprint; they pair it with overrides of the model and feed
     * geometry hooks.
     */
    protected ScreenModule(ModuleType<?> type, int x, int y, int width, int height) {
        super(type, x, y, width, height);
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        // Sneaking ejects: SUCCESS when a cassette was present, CONSUME when the module was empty.
        if (player.isShiftKeyDown()) {
            return ejectCassette(level, player)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }

        openFeedUi(level, player);
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        // Without sneaking, any held item opens the feed UI instead of being inserted.
        if (!player.isShiftKeyDown()) {
            openFeedUi(level, player);
            return ItemInteractionResult.CONSUME;
        }

        // A sneaking empty hand ejects; if there is nothing to eject, the default block
        // interaction runs instead.
        if (stack.isEmpty()) {
            return ejectCassette(level, player)
                    ? ItemInteractionResult.SUCCESS
                    : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        UUID linkedFeed = VistaCompat.getLinkedFeed(stack);
        // A cassette is accepted only when there is room and it carries a linked feed, a Vista
        // tape or a picture tape. On the client this returns SUCCESS without changing state,
        // because insertCassette acts only on the server.
        if (cassettes.size() < MAX_CASSETTES
                && VistaCompat.isVistaCassette(stack)
                && (linkedFeed != null || VistaCompat.hasVistaTape(stack) || VistaCompat.isPictureTape(stack))) {
            insertCassette(stack, linkedFeed, level, player);
            return ItemInteractionResult.SUCCESS;
        }
        if (!level.isClientSide && VistaCompat.isVistaCassette(stack) && cassettes.size() >= MAX_CASSETTES) {
            player.displayClientMessage(Component.translatable("message.dashpanelsextra.vista_full"), true);
            return ItemInteractionResult.SUCCESS;
        }
        // Any other non-empty stack that reaches this point on the server, including a cassette
        // with no link, shows the missing-link message while Vista is loaded, then falls through
        // to the default handling.
        if (!level.isClientSide && !stack.isEmpty() && VistaCompat.isVistaLoaded()) {
            player.displayClientMessage(Component.translatable("message.dashpanelsextra.vista_missing_link"), true);
        }

        return super.onItemUse(stack, level, player);
    }

    private void openFeedUi(Level level, Player player) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            ItemStack selectedCassette = currentCassette();
            // The UI opens only for a selected cassette while the screen is unpowered and Vista is
            // loaded; with a cassette present and power on, nothing happens.
            if (!selectedCassette.isEmpty() && !powered && VistaCompat.isVistaLoaded()) {
                PacketDistributor.sendToPlayer(
                        serverPlayer,
                        new OpenScreenModuleFeedPacket(currentFeedId(), selectedCassette));
            } else if (selectedCassette.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.dashpanelsextra.vista_no_cassette"), true);
            }
        }
    }

    private void insertCassette(ItemStack stack, UUID linkedFeed, Level level, Player player) {
        if (!level.isClientSide) {
            // Capacity is checked again here on the server before anything is added.
            if (cassettes.size() >= MAX_CASSETTES) {
                player.displayClientMessage(Component.translatable("message.dashpanelsextra.vista_full"), true);
                return;
            }

            // Stores a single-item copy and its feed at the same index, selects the new slot and
            // takes one item from the player's stack.
            cassettes.add(stack.copyWithCount(1));
            feedIds.add(linkedFeed);
            selectedSlot = cassettes.size() - 1;
            stack.shrink(1);
            sync();
            player.displayClientMessage(Component.translatable("message.dashpanelsextra.vista_inserted"), true);
        }
    }

    private boolean ejectCassette(Level level, Player player) {
        // Normalising first keeps selectedSlot a valid index for the remove calls below.
        normalizeSelectedSlot();
        if (cassettes.isEmpty()) {
            return false;
        }

        if (!level.isClientSide) {
            // Removing the same index from both lists keeps them parallel. If the inventory has no
            // room, the cassette is dropped instead.
            ItemStack ejected = cassettes.remove(selectedSlot).copy();
            feedIds.remove(selectedSlot);
            if (!player.getInventory().add(ejected)) {
                player.drop(ejected, false);
            }
            // Clamps the selection after removal: ejecting slot 2 of three cassettes leaves slot 1
            // selected.
            normalizeSelectedSlot();
            sync();
            player.displayClientMessage(Component.translatable("message.dashpanelsextra.vista_ejected"), true);
        }

        // Returns true on the client as well, although the lists change only on the server.
        return true;
    }

    private void sync() {
        if (parentBlockEntity != null) {
            // Does nothing while the module has no parent panel.
            parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
        }
    }

    public void setAnalog(int signal) {
        // Any positive signal counts as powered, and sync runs only when the flag actually flips.
        boolean newPowered = signal > 0;
        if (powered != newPowered) {
            powered = newPowered;
            sync();
        }
    }

    @Override
    public void setValues(BiConsumer<String, AnalogRunnable> consumer) {
        consumer.accept("power", this::setAnalog);
        consumer.accept("right", this::setCycleRightSignal);
        consumer.accept("left", this::setCycleLeftSignal);
    }

    private void setCycleRightSignal(int signal) {
        // Cycles only when the signal goes from zero or below to positive, so 0 to 15 cycles once
        // and 15 to 7 does nothing.
        boolean rising = signal > 0 && lastCycleRightSignal <= 0;
        lastCycleRightSignal = signal;
        if (rising) cycleCassette(1);
    }

    private void setCycleLeftSignal(int signal) {
        boolean rising = signal > 0 && lastCycleLeftSignal <= 0;
        lastCycleLeftSignal = signal;
        if (rising) cycleCassette(-1);
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag cassetteList = new ListTag();
        // Empty stacks are skipped, and a feed id is written only when one exists. The size guard
        // covers a feed list shorter than the cassette list.
        for (int i = 0; i < cassettes.size(); i++) {
            ItemStack savedCassette = cassettes.get(i);
            if (savedCassette.isEmpty()) continue;

            CompoundTag entry = new CompoundTag();
            UUID feedId = i < feedIds.size() ? feedIds.get(i) : null;
            if (feedId != null) entry.putUUID("feed_id", feedId);
            entry.put("cassette", savedCassette.save(registries));
            cassetteList.add(entry);
        }
        tag.put("cassettes", cassetteList);
        tag.putInt("selected_slot", selectedSlot);
        tag.putBoolean("powered", powered);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        // Both lists are cleared first so loading replaces the contents instead of appending to
        // them.
        cassettes.clear();
        feedIds.clear();

        if (tag.contains("cassettes")) {
            ListTag cassetteList = tag.getList("cassettes", Tag.TAG_COMPOUND);
            // Loading keeps at most MAX_CASSETTES non-empty entries.
            for (int i = 0; i < cassetteList.size() && cassettes.size() < MAX_CASSETTES; i++) {
                CompoundTag entry = cassetteList.getCompound(i);
                ItemStack loadedCassette = ItemStack.parseOptional(registries, entry.getCompound("cassette"));
                if (loadedCassette.isEmpty()) continue;

                cassettes.add(loadedCassette);
                feedIds.add(entry.hasUUID("feed_id") ? entry.getUUID("feed_id") : null);
            }
        } else {
            // When there is no cassettes list, a single cassette and feed id are read from
            // top-level keys.
            ItemStack oldCassette = ItemStack.parseOptional(registries, tag.getCompound("cassette"));
            if (!oldCassette.isEmpty()) {
                cassettes.add(oldCassette);
                feedIds.add(tag.hasUUID("feed_id") ? tag.getUUID("feed_id") : null);
            }
        }

        selectedSlot = tag.getInt("selected_slot");
        normalizeSelectedSlot();
        powered = tag.getBoolean("powered");
        // The edge trackers are reset so the next positive signal after loading counts as a rising
        // edge.
        lastCycleRightSignal = 0;
        lastCycleLeftSignal = 0;
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTicks, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Geometry hooks are in blocks; the default offsets are -5.5 and -5.25 pixels.
        poseStack.translate(modelOffsetX(), 0, modelOffsetZ());
        renderModel().render(poseStack, bufferSource, RenderType.cutout(), packedLight);
        ItemStack selectedCassette = currentCassette();
        // Media is drawn only for a selected cassette while Vista is loaded, inside the pose that
        // the subclass feed transform sets up.
        if (!selectedCassette.isEmpty() && VistaCompat.isVistaLoaded()) {
            poseStack.pushPose();
            transformFeedPose(poseStack);
            DashPanelsExtraClient.renderVistaMedia(
                    currentFeedId(),
                    selectedCassette,
                    poseStack,
                    bufferSource,
                    partialTicks,
                    packedLight,
                    feedX0(),
                    feedX1(),
                    feedZ0(),
                    feedZ1(),
                    feedY(),
                    powered,
                    screenAnimationKey(panel));
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private String screenAnimationKey(AbstractPanelBlockEntity panel) {
        // Joins the panel's packed block position and this module's name, giving each module on a
        // panel its own animation key.
        return panel.getBlockPos().asLong() + ":" + getName();
    }

    private ItemStack currentCassette() {
        // Returns EMPTY when no cassette is held, so callers can test isEmpty instead of checking
        // indices.
        normalizeSelectedSlot();
        if (selectedSlot >= 0 && selectedSlot < cassettes.size()) {
            return cassettes.get(selectedSlot);
        }
        return ItemStack.EMPTY;
    }

    private UUID currentFeedId() {
        normalizeSelectedSlot();
        if (selectedSlot >= 0 && selectedSlot < feedIds.size()) {
            return feedIds.get(selectedSlot);
        }
        return null;
    }

    private void normalizeSelectedSlot() {
        // Pads feedIds with nulls or trims it to match cassettes, then clamps the selection: slot
        // 7 with three cassettes becomes 2, and a negative slot becomes 0.
        while (feedIds.size() < cassettes.size()) {
            feedIds.add(null);
        }
        while (feedIds.size() > cassettes.size()) {
            feedIds.remove(feedIds.size() - 1);
        }

        if (cassettes.isEmpty()) {
            selectedSlot = 0;
        } else if (selectedSlot < 0) {
            selectedSlot = 0;
        } else if (selectedSlot >= cassettes.size()) {
            selectedSlot = cassettes.size() - 1;
        }
    }

    private void cycleCassette(int direction) {
        // With one cassette or none there is nothing to cycle, so no sync is sent.
        if (cassettes.size() <= 1) {
            return;
        }
        normalizeSelectedSlot();
        // floorMod wraps in both directions: slot 0 moved by -1 among four cassettes becomes 3.
        selectedSlot = Math.floorMod(selectedSlot + direction, cassettes.size());
        sync();
    }

    @OnlyIn(Dist.CLIENT)
    protected PreLoadedModel renderModel() {
        return DashPanelsExtraClient.SCREEN_MODULE;
    }

    protected double modelOffsetX() {
        return -5.5f / 16f;
    }

    protected double modelOffsetZ() {
        return -5.25f / 16f;
    }

    /**
     * The feed rectangle spans x 5.75 to 10.25 and z 6 to 9.1 pixels at a height of 1.06 pixels,
     * all given in blocks.
     */
    protected float feedX0() {
        return 5.75f / 16f;
    }

    protected float feedX1() {
        return 10.25f / 16f;
    }

    protected float feedZ0() {
        return 6f / 16f;
    }

    protected float feedZ1() {
        return 9.1f / 16f;
    }

    protected float feedY() {
        return 1.06f / 16f;
    }

    /**
     * Leaves the feed flat by default; subclasses can tilt it, for example with rotateFeedX.
     */
    protected void transformFeedPose(PoseStack poseStack) {
    }

    protected static void rotateFeedX(PoseStack poseStack, float degrees, float pivotX, float pivotY, float pivotZ) {
        // The pivot is given in pixels and converted to blocks. Translating to the pivot, rotating
        // about X and translating back tilts the feed around that point.
        poseStack.translate(pivotX / 16f, pivotY / 16f, pivotZ / 16f);
        poseStack.mulPose(Axis.XP.rotationDegrees(degrees));
        poseStack.translate(-pivotX / 16f, -pivotY / 16f, -pivotZ / 16f);
    }

    public VoxelShape getVoxelShape() {
        // A 5 by 5 base one pixel thick, plus a one-pixel strip along the z 4 to 5 edge that rises
        // to two pixels.
        return Shapes.or(
                Block.box(0, 0, 0, 5, 1, 5),
                Block.box(0, 1, 4, 5, 2, 5)
        );
    }
}
