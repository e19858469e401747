// Stand-in for the running game (not a host class): one integrated server and one client in this JVM, as COORDINATION.md gives it.
package standin;

import java.util.UUID;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteraction;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The integrated game: a server side (MinecraftServer, its ServerLevel, a ServerPlayer) and a
 * client side (a client Level and a LocalPlayer, set on Minecraft.getInstance()). Both players
 * share one UUID. standin.Launcher starts it after loading the mods.
 */
public final class Game {
    private static MinecraftServer server;
    private static Level clientLevel;
    private static ServerPlayer serverPlayer;
    private static LocalPlayer localPlayer;

    private Game() {
    }

    /** Makes the two sides. Called once by standin.Launcher. */
    static synchronized void start() {
        if (server != null) {
            throw new IllegalStateException("The game is already running");
        }
        UUID uuid = UUID.randomUUID();
        server = new MinecraftServer();
        serverPlayer = new ServerPlayer(server, server.overworld(), uuid);
        server.overworld().addPlayer(serverPlayer);
        clientLevel = new Level(true);
        localPlayer = new LocalPlayer(clientLevel, uuid);
        localPlayer();
    }

    public static MinecraftServer server() {
        return running(server);
    }

    public static ServerLevel serverLevel() {
        return server().overworld();
    }

    public static Level clientLevel() {
        return running(clientLevel);
    }

    public static ServerPlayer serverPlayer() {
        return running(serverPlayer);
    }

    /** The client's player; also makes sure Minecraft.getInstance() shows the client level and this player. */
    public static LocalPlayer localPlayer() {
        running(localPlayer);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        return localPlayer;
    }

    private static <T> T running(T part) {
        if (part == null) {
            throw new IllegalStateException("The game is not running: call standin.Launcher.launch first");
        }
        return part;
    }

    /** One server tick (block entity tickers, then ServerTickEvent.Post); then the server's inventory reaches the client. */
    public static void tickServer() {
        server().tickServer();
        serverPlayer().getCooldowns().tick();
        syncInventory();
    }

    /** One client tick: the client level's block entity tickers. */
    public static void tickClient() {
        clientLevel().tickBlockEntities();
        localPlayer().getCooldowns().tick();
    }

    /** Moves and turns the player on both sides (as the client's movement reaches the server). */
    public static void movePlayer(double x, double y, double z, float yRot, float xRot) {
        for (Player player : new Player[] {serverPlayer(), localPlayer()}) {
            player.setPos(x, y, z);
            player.setYRot(yRot);
            player.setXRot(xRot);
        }
    }

    /** Sneaking on or off, on both sides. */
    public static void setShiftKeyDown(boolean sneaking) {
        serverPlayer().setShiftKeyDown(sneaking);
        localPlayer().setShiftKeyDown(sneaking);
    }

    /** Puts a stack in the player's hand on the server; the client gets a copy. */
    public static void setItemInHand(InteractionHand hand, ItemStack stack) {
        serverPlayer().setItemInHand(hand, stack);
        syncInventory();
    }

    /**
     * A player's right click on a block, as the game runs it: first on the client, then on the
     * server. Each side posts PlayerInteractEvent.RightClickBlock on NeoForge.EVENT_BUS; a
     * cancelled event answers with its cancellation result. Otherwise, unless the event denied
     * it, the block's useItemOn runs (skipped while sneaking with something in a hand), and on
     * PASS_TO_DEFAULT_BLOCK_INTERACTION with the main hand its useWithoutItem. When the client's
     * block use passes, the held item's use follows on both sides. Returns the server side's
     * last result.
     */
    public static InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        InteractionResult clientResult = useItemOn(localPlayer(), hand, hit);
        InteractionResult result = useItemOn(serverPlayer(), hand, hit);
        syncInventory();
        if (clientResult == InteractionResult.PASS) {
            localPlayer().getItemInHand(hand).getItem().use(clientLevel(), localPlayer(), hand);
            result = serverPlayer().getItemInHand(hand).getItem().use(serverLevel(), serverPlayer(), hand).getResult();
            syncInventory();
        }
        return result;
    }

    private static InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        Level level = player.level();
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        ItemStack stack = player.getItemInHand(hand);
        boolean handsFull = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypassBlock = player.isShiftKeyDown() && handsFull;
        if (event.getUseBlock() == TriState.TRUE || (event.getUseBlock() == TriState.DEFAULT && !bypassBlock)) {
            BlockState state = level.getBlockState(pos);
            ItemInteractionResult itemResult = state.useItemOn(stack, level, player, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) {
                    return result;
                }
            }
        }
        return InteractionResult.PASS;
    }

    /** The mouse moves with no screen open: the base mod hands the move to the active holds instead of turning the player. */
    public static void moveMouse(double dx, double dy) {
        if (Minecraft.getInstance().screen == null) {
            for (ModuleHoldInteraction<?> interaction : ModuleHoldInteractionManager.INTERACTIONS) {
                interaction.onMouseMove(dx, dy);
            }
        }
    }

    /** The attack key pressed (action 1) or let go (action 0): the base mod hands it to the active holds. */
    public static void attack(boolean down) {
        Minecraft.getInstance().options.keyAttack.setDown(down);
        for (ModuleHoldInteraction<?> interaction : ModuleHoldInteractionManager.INTERACTIONS) {
            if (interaction.isActive()) {
                interaction.attack(down ? 1 : 0);
            }
        }
    }

    /** The use key let go: the base mod releases the active holds, then stops them. */
    public static void releaseUse() {
        Minecraft.getInstance().options.keyUse.setDown(false);
        for (ModuleHoldInteraction<?> interaction : ModuleHoldInteractionManager.INTERACTIONS) {
            if (interaction.isActive()) {
                interaction.release();
            }
        }
        ModuleHoldInteractionManager.stop();
    }

    /** A mouse button pressed over the open screen, at a GUI point. */
    public static void click(double x, double y, int button) {
        Minecraft.getInstance().screen.mouseClicked(x, y, button);
    }

    /** A vertical scroll over the open screen, at a GUI point. */
    public static void scroll(double x, double y, double delta) {
        Minecraft.getInstance().screen.mouseScrolled(x, y, 0.0, delta);
    }

    /** A key pressed (a GLFW key code): the open screen takes it, then NeoForge posts InputEvent.Key. */
    public static void pressKey(int key) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.keyPressed(key, 0, 0);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, 0));
    }

    /**
     * The player breaks the block at pos: posts BlockEvent.BreakEvent (server side); unless it is
     * cancelled, the block goes on both sides. Returns whether it was broken.
     */
    public static boolean breakBlock(BlockPos pos) {
        ServerLevel level = serverLevel();
        BlockState state = level.getBlockState(pos);
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, serverPlayer()));
        if (event.isCanceled()) {
            return false;
        }
        clientLevel().removeBlock(pos, false);
        level.removeBlock(pos, false);
        return true;
    }

    /**
     * What the server sends the client about pos (ServerLevel.sendBlockUpdated and a block entity's
     * setChanged): the block state, and the block entity's saved tag loaded into the client's block
     * entity at the same pos, made there first when it is missing.
     */
    public static void syncToClient(ServerLevel level, BlockPos pos) {
        if (server == null || level != server.overworld() || clientLevel == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (clientLevel.getBlockState(pos) != state) {
            clientLevel.setBlock(pos, state, Block.UPDATE_ALL);
        }
        BlockEntity serverEntity = level.getBlockEntity(pos);
        BlockEntity clientEntity = clientLevel.getBlockEntity(pos);
        if (serverEntity == null) {
            if (clientEntity != null) {
                clientLevel.removeBlockEntity(pos);
            }
            return;
        }
        if (clientEntity == null || clientEntity.getType() != serverEntity.getType()) {
            clientEntity = serverEntity.getType().create(pos, state);
            if (clientEntity == null) {
                return;
            }
            clientLevel.setBlockEntity(clientEntity);
        }
        RegistryAccess registries = level.registryAccess();
        CompoundTag tag = serverEntity.saveWithoutMetadata(registries);
        clientEntity.loadWithComponents(tag, clientLevel.registryAccess());
    }

    /** The server's inventory is the real one; the client holds copies of its stacks. */
    private static void syncInventory() {
        Inventory from = serverPlayer().getInventory();
        Inventory to = localPlayer().getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            to.setItem(slot, from.getItem(slot).copy());
        }
        to.selected = from.selected;
    }
}
