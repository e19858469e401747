/*
 * Server-side bridge to ComputerCraft for computer modules: it allocates computer IDs, creates and
 * registers ServerComputer instances, finds them again by instance UUID, and forwards operations
 * to them. Most methods take the computer as a plain Object and cast it to ServerComputer, so
 * callers never name ComputerCraft types. A caller creates a computer once through createComputer
 * and keeps the returned instance UUID, then uses getComputer to find it again. getTerminalData
 * produces the bytes that ComputerCraftClientCompat.updateTerminal decodes, and openComputer shows
 * the computer's terminal menu to a player.
 */
package com.rensadex.dashpanelsextra.compat;

import com.rensadex.dashpanelsextra.DashPanelsExtra;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.core.computer.ComputerSide;
import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;
import dan200.computercraft.shared.computer.inventory.ComputerMenuWithoutInventory;
import dan200.computercraft.shared.computer.terminal.TerminalState;
import dan200.computercraft.shared.network.container.ComputerContainerData;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class ComputerCraftCompat {
    private ComputerCraftCompat() {
    }

    public static int createComputerId(ServerLevel level) {
        // Each call allocates a new numbered save directory under "computer" and returns its
        // number, so a caller should call it once per computer and reuse the ID.
        return ComputerCraftAPI.createUniqueNumberedSaveDir(level.getServer(), "computer");
    }

    @Nullable
    public static Object getComputer(ServerLevel level, UUID instanceId, BlockPos pos) {
        // Returns null when no instance ID is known yet, the server is missing, or the registry
        // has no computer under that ID; the caller then has to create one.
        if (instanceId == null || level.getServer() == null) {
            return null;
        }

        ServerComputer computer = ServerContext.get(level.getServer()).registry().get(instanceId);
        if (computer != null) {
            // Moves the found computer to the given position, which may differ from the one it was
            // created at.
            computer.setPosition(level, pos);
        }
        return computer;
    }

    public static ComputerHandle createComputer(ServerLevel level, BlockPos pos, int computerId, @Nullable String label) {
        ServerComputer computer = new ServerComputer(
                level,
                pos,
                ServerComputer.properties(computerId, ComputerFamily.ADVANCED)
                        .label(label)
                        .storageCapacity(-1L)
        );
        // register() supplies the instance UUID; the handle pairs it with the computer so the UUID
        // can later be passed to getComputer.
        return new ComputerHandle(computer, computer.register());
    }

    /**
     * The Object parameters here and below must be ServerComputer instances obtained from this
     * class, or the cast throws ClassCastException.
     */
    public static void setPosition(Object computer, ServerLevel level, BlockPos pos) {
        ((ServerComputer) computer).setPosition(level, pos);
    }

    public static void turnOn(Object computer) {
        ((ServerComputer) computer).turnOn();
    }

    public static void keepAlive(Object computer) {
        ((ServerComputer) computer).keepAlive();
    }

    public static boolean isOn(Object computer) {
        return ((ServerComputer) computer).isOn();
    }

    @Nullable
    public static String getLabel(Object computer) {
        return ((ServerComputer) computer).getLabel();
    }

    public static boolean pollRedstoneChanges(Object computer) {
        // The poll result is reduced to a boolean, so any non-zero value counts as a change.
        return ((ServerComputer) computer).pollRedstoneChanges() != 0;
    }

    public static int getRedstoneOutput(Object computer, String sideName) {
        // Any name not listed, including "front" and misspellings, resolves to FRONT.
        ComputerSide side = switch (sideName) {
            case "top" -> ComputerSide.TOP;
            case "bottom" -> ComputerSide.BOTTOM;
            case "left" -> ComputerSide.LEFT;
            case "right" -> ComputerSide.RIGHT;
            case "back" -> ComputerSide.BACK;
            default -> ComputerSide.FRONT;
        };
        return ((ServerComputer) computer).getRedstoneOutput(side);
    }

    public static byte[] getTerminalData(ServerLevel level, Object computer) {
        TerminalState terminal = ((ServerComputer) computer).getTerminalState();
        // A missing terminal state yields an empty array, which the client treats as a request to
        // remove its cached terminal.
        if (terminal == null) {
            return new byte[0];
        }

        // Encodes into a growable unpooled buffer, copies the readable bytes into an exact-size
        // array, and releases the buffer in the finally even if encoding throws.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
        try {
            TerminalState.STREAM_CODEC.encode(buffer, terminal);
            byte[] data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            return data;
        } finally {
            buffer.release();
        }
    }

    public static void openComputer(ServerPlayer player, Object computer, @Nullable String label) {
        ServerComputer serverComputer = (ServerComputer) computer;
        // keepAlive is called before the menu opens.
        serverComputer.keepAlive();

        MenuProvider provider = new MenuProvider() {
            @Override
            public Component getDisplayName() {
                // A null or blank label falls back to the translated module name.
                return label == null || label.isBlank()
                        ? Component.translatable("item.dashpanelsextra.computer_module")
                        : Component.literal(label);
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                return new ComputerMenuWithoutInventory(
                        ModRegistry.Menus.COMPUTER.get(),
                        containerId,
                        inventory,
                        serverComputer::checkUsable,
                        serverComputer
                );
            }
        };

        // Writes the computer's container data, paired with a computer-module item stack, into the
        // menu-open packet's extra data for the client side of the menu.
        player.openMenu(provider, buffer -> new ComputerContainerData(
                serverComputer,
                new ItemStack(DashPanelsExtra.COMPUTER_MODULE.get())
        ).toBytes(buffer));
    }

    /**
     * Pairs the created computer, typed as Object, with the instance UUID returned by
     * registration.
     */
    public record ComputerHandle(Object computer, UUID instanceId) {
    }
}
