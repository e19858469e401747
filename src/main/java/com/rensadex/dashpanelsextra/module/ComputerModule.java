/*
 * A panel module that hosts a CC:Tweaked computer through the compat layer. Using it opens the
 * computer's screen for the player. Each server tick keeps the computer alive, copies its on state
 * and label into fields, and sends its terminal to players tracking the chunk. The computer is
 * created lazily, either on use or on a tick when an id already exists or the saved state was on.
 * After that it is found again by its instance UUID and the panel position. Redstone output for
 * each side is read back through getValues, and id, instance, label and on state persist in NBT.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.ComputerCraftCompat;
import com.rensadex.dashpanelsextra.compat.ComputerCraftPresence;
import com.rensadex.dashpanelsextra.network.ComputerTerminalPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ComputerModule extends RectangularModule implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
    private static final String NBT_COMPUTER_ID = "computer_id";
    private static final String NBT_INSTANCE_ID = "computer_instance";
    private static final String NBT_LABEL = "computer_label";
    private static final String NBT_ON = "computer_on";
    /**
     * -1 means no computer id has been allocated yet. createServerComputer asks the compat layer
     * for an id only in that case, and saveData leaves the key out.
     */
    private int computerId = -1;
    /**
     * Lookup key for the live server computer. While it is null, getServerComputer returns null
     * without asking the compat layer.
     */
    private UUID instanceId;
    private String label;
    private boolean on;
    /**
     * Set when createServerComputer builds a new computer, so the next tick turns it on if the
     * stored state was on. That tick clears it whether or not turnOn ran, and loadData clears it
     * too.
     */
    private boolean freshComputer;
    /**
     * Game time of the last terminal packet, or -1 before any. syncTerminalToTrackingPlayers
     * compares against it to throttle sends.
     */
    private long lastTerminalSyncTick = -1L;

    /**
     * Passes a width of 4 and a height of 5 to RectangularModule.
     */
    public ComputerModule(int x, int y) {
        super(DashPanelsExtra.COMPUTER_MODULE_MODULE.get(), x, y, 4, 5);
    }

    /**
     * Without CC:Tweaked, the server shows an action-bar message and both sides return SUCCESS.
     * Otherwise the server opens the computer and returns CONSUME, while the client just returns
     * SUCCESS.
     */
    @Override
    public InteractionResult onUse(Level level, Player player) {
        if (!ComputerCraftPresence.isLoaded()) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.literal("CC:Tweaked is not installed"), true);
            }
            return InteractionResult.SUCCESS;
        }
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            openComputer(serverPlayer);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs only on a server level. A tick that cannot get or create a computer does nothing
     * further, not even a terminal sync.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            if (!ComputerCraftPresence.isLoaded()) return;
            Object computer = getOrCreateTickingComputer(serverLevel);
            if (computer == null) return;
            ComputerCraftCompat.setPosition(computer, serverLevel, pos);
            if (freshComputer && on) {
                ComputerCraftCompat.turnOn(computer);
            }
            // Clearing it here means turnOn is attempted on one tick only for each newly created
            // computer.
            freshComputer = false;
            ComputerCraftCompat.keepAlive(computer);
            boolean nowOn = ComputerCraftCompat.isOn(computer);
            String nowLabel = ComputerCraftCompat.getLabel(computer);
            // The cached fields are compared with the live computer before being overwritten. For
            // example, if the stored on was false and the computer now reports true, changed
            // becomes true.
            boolean changed = on != nowOn || !Objects.equals(label, nowLabel);
            on = nowOn;
            label = nowLabel;
            if (ComputerCraftCompat.pollRedstoneChanges(computer)) {
                changed = true;
                if (parentBlockEntity != null) {
                    parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
                }
            }
            if (changed) {
                sync();
            }
            // Passing changed as force makes a state change send a terminal packet even when the
            // computer is off or inside the throttle window.
            syncTerminalToTrackingPlayers(serverLevel, pos, computer, nowOn, changed);
        }
    }

    /**
     * Nothing is sent without a parent, or when the computer is off and nothing changed. Unforced
     * sends are throttled: after a send at game time 100, calls at 101 to 103 return early and 104
     * sends.
     */
    private void syncTerminalToTrackingPlayers(ServerLevel level, BlockPos pos, Object computer, boolean computerOn, boolean force) {
        if (parentBlockEntity == null || !computerOn && !force) return;
        long gameTime = level.getGameTime();
        // Unforced terminal updates are throttled to one every 4 ticks
        if (!force && gameTime - lastTerminalSyncTick < 4) return;
        lastTerminalSyncTick = gameTime;
        // An off computer is sent an empty byte array rather than terminal data.
        byte[] terminal = computerOn ? ComputerCraftCompat.getTerminalData(level, computer) : new byte[0];
        // The packet names the module by the panel's block position plus its grid x and y. render
        // passes the same triple when drawing the terminal.
        PacketDistributor.sendToPlayersTrackingChunk(level, level.getChunkAt(pos).getPos(), new ComputerTerminalPacket(parentBlockEntity.getBlockPos(), getPos().x, getPos().y, computerOn, terminal));
    }

    private void openComputer(ServerPlayer player) {
        if (!ComputerCraftPresence.isLoaded()) {
            player.displayClientMessage(Component.literal("CC:Tweaked is not installed"), true);
            return;
        }
        // createServerComputer returns the existing computer when there is one, so this only
        // creates a computer on first use.
        Object computer = createServerComputer((ServerLevel) player.level());
        ComputerCraftCompat.openComputer(player, computer, label);
    }

    /**
     * Returns null when CC:Tweaked is absent, no instance id is stored, or the level has no
     * server. Otherwise it returns whatever the compat lookup finds for the instance id and parent
     * position.
     */
    private Object getServerComputer(ServerLevel level) {
        if (!ComputerCraftPresence.isLoaded() || instanceId == null || level.getServer() == null) return null;
        return ComputerCraftCompat.getComputer(level, instanceId, getParentPos());
    }

    /**
     * Reuses a live computer first. A new id is allocated only when none is stored, so a recreated
     * computer keeps its id. It records the new instance id, marks the computer fresh so the next
     * tick can turn it on, and pushes a panel update.
     */
    private Object createServerComputer(ServerLevel level) {
        Object existing = getServerComputer(level);
        if (existing != null) return existing;
        if (computerId < 0) {
            computerId = ComputerCraftCompat.createComputerId(level);
        }
        ComputerCraftCompat.ComputerHandle handle = ComputerCraftCompat.createComputer(level, getParentPos(), computerId, label);
        instanceId = handle.instanceId();
        freshComputer = true;
        sync();
        return handle.computer();
    }

    private Object getOrCreateTickingComputer(ServerLevel level) {
        Object existing = getServerComputer(level);
        if (existing != null) return existing;
        // A module that has never had an id and is stored as off gets no computer from ticking.
        // One is created only when it is opened.
        if (computerId < 0 && !on) return null;
        return createServerComputer(level);
    }

    /**
     * Numeric input from setNum is ignored by this module.
     */
    @Override public void setNum(List<Integer> values) {}

    /**
     * Each side is registered with a lambda, so its output is read when the value is requested,
     * not when it is registered.
     */
    @Override
    public void getValues(BiConsumer<String, AnalogResult> consumer) {
        consumer.accept("bottom", () -> output("bottom"));
        consumer.accept("top", () -> output("top"));
        consumer.accept("back", () -> output("back"));
        consumer.accept("front", () -> output("front"));
        consumer.accept("right", () -> output("right"));
        consumer.accept("left", () -> output("left"));
    }

    /**
     * Returns 0 when CC:Tweaked is absent, there is no parent or level, the level is client-side,
     * or no computer exists. Otherwise the compat value is clamped, so 20 becomes 15 and -3
     * becomes 0.
     */
    private int output(String side) {
        if (!ComputerCraftPresence.isLoaded()) return 0;
        if (parentBlockEntity == null || parentBlockEntity.getLevel() == null) return 0;
        if (!(parentBlockEntity.getLevel() instanceof ServerLevel serverLevel)) return 0;
        Object computer = getServerComputer(serverLevel);
        return computer == null ? 0 : Mth.clamp(ComputerCraftCompat.getRedstoneOutput(computer, side), 0, 15);
    }

    private void sync() {
        if (parentBlockEntity != null) {
            parentBlockEntity.networkUpdate(parentBlockEntity.getOrCreate());
        }
    }

    /**
     * Unset id, instance and label are left out, so loadData falls back to -1, null and null for
     * them.
     */
    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        if (computerId >= 0) tag.putInt(NBT_COMPUTER_ID, computerId);
        if (instanceId != null) tag.putUUID(NBT_INSTANCE_ID, instanceId);
        if (label != null) tag.putString(NBT_LABEL, label);
        tag.putBoolean(NBT_ON, on);
        return super.saveData(tag, registries);
    }

    /**
     * Every field is reset from the tag, so a key missing from the tag clears earlier state
     * instead of keeping it. Resetting lastTerminalSyncTick lets the first terminal sync after
     * loading through the throttle.
     */
    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        computerId = tag.contains(NBT_COMPUTER_ID) ? tag.getInt(NBT_COMPUTER_ID) : -1;
        instanceId = tag.hasUUID(NBT_INSTANCE_ID) ? tag.getUUID(NBT_INSTANCE_ID) : null;
        label = tag.contains(NBT_LABEL) ? tag.getString(NBT_LABEL) : null;
        on = tag.getBoolean(NBT_ON);
        freshComputer = false;
        lastTerminalSyncTick = -1L;
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The push/pop pair keeps the translation from leaking into later module renders on the
        // same pose stack.
        poseStack.pushPose();
        poseStack.translate(-0.375, 0, -0.4375);
        DashPanelsExtraClient.COMPUTER_MODULE.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        DashPanelsExtraClient.renderComputerTerminal(panel.getBlockPos(), getPos().x, getPos().y, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    public VoxelShape getVoxelShape() {
        // Block.box takes sixteenth-of-a-block units, so this is a 4 by 5.5 by 5 pixel box.
        return Block.box(0, 0, 0, 4, 5.5, 5);
    }
}
