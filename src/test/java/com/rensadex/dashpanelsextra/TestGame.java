package com.rensadex.dashpanelsextra;

import com.getitemfromblock.create_tweaked_controllers.TweakedControllersStandIn;
import com.happysg.radar.RadarStandIn;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.rensadex.dashpanelsextra.compat.DashPanelsExtraVoicePlugin;
import com.rensadex.dashpanelsextra.module.LegacyExternalUpdatable;
import com.simibubi.create.CreateStandIn;

import de.maxhenkel.voicechat.plugins.PluginManager;

import java.util.List;
import java.util.Set;

import moth.boxxed.panels.PanelsStandIn;
import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.api.panel.AbstractPanelRenderer;
import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;
import moth.boxxed.panels.index.PanelBlocks;
import moth.boxxed.panels.network.packet.DefaultModuleUpdatePacket;
import moth.boxxed.panels.util.PreLoadedModel;

import net.mehvahdjukaar.vista.VistaMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import radiocraft.RadioCraft;
import standin.Game;

/**
 * The tests' host: the loader starts the mod once per test JVM, with every optional mod it
 * integrates with marked loaded, and a player acts in the one integrated game. Each test takes a
 * fresh panel (at its own position) so tests don't see each other's modules.
 */
public final class TestGame {
    private static int nextPanel;

    static {
        standin.Launcher.launch(
            Set.of("create", "create_radar", "create_tweaked_controllers", "computercraft", "vista",
                "glaidens_radio_mod", "sable", "voicechat"),
            PanelsStandIn.class, CreateStandIn.class, RadarStandIn.class, TweakedControllersStandIn.class,
            VistaMod.class, RadioCraft.class, DashPanelsExtra.class, DashPanelsExtraClient.class);
        PluginManager.loadPlugins(DashPanelsExtraVoicePlugin.class);
    }

    private TestGame() {
    }

    /** Places a new control panel (facing south) on the server; the client gets it by sync. */
    public static BlockPos newPanel() {
        BlockPos pos = new BlockPos(nextPanel++ * 4, 64, 0);
        Game.serverLevel().setBlock(pos, PanelBlocks.CONTROL_PANEL.get().defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }

    /** The player looks straight down at a content cell of the panel and right-clicks it with the stack in hand. */
    public static InteractionResult use(BlockPos panel, int x, int y, ItemStack stack) {
        Game.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Vec3 hit = new Vec3(panel.getX() + (x + 0.5) / 16.0, panel.getY() + 0.75, panel.getZ() + (y + 4.5) / 16.0);
        Game.movePlayer(hit.x, hit.y + 0.5 - 1.62, hit.z, 0.0F, 90.0F);
        return Game.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(hit, Direction.UP, panel, false));
    }

    /** Right-click with an empty hand. */
    public static InteractionResult use(BlockPos panel, int x, int y) {
        return use(panel, x, y, ItemStack.EMPTY);
    }

    /** Places a module from its item at a cell and returns the server's module. */
    @SuppressWarnings("unchecked")
    public static <T extends Module> T place(BlockPos panel, Item item, int x, int y) {
        use(panel, x, y, new ItemStack(item));
        Game.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (var entry : panel(panel).getModules()) {
            if (entry.getValue().getPos().x == x && entry.getValue().getPos().y == y) {
                return (T) entry.getValue();
            }
        }
        throw new AssertionError("no module placed at " + x + "," + y);
    }

    public static AbstractPanelBlockEntity panel(BlockPos pos) {
        return (AbstractPanelBlockEntity) Game.serverLevel().getBlockEntity(pos);
    }

    public static AbstractPanelBlockEntity clientPanel(BlockPos pos) {
        return (AbstractPanelBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
    }

    /** The client's copy of a server module (same name). */
    @SuppressWarnings("unchecked")
    public static <T extends Module> T client(T module) {
        return (T) clientPanel(module.getParentPos()).getModule(module.getName());
    }

    /** Places a stripped cable and binds it to a module key ("name" or "name - extension"). */
    public static void cable(BlockPos pos, String binding) {
        Game.serverLevel().setBlock(pos, PanelBlocks.STRIPPED_CABLE.get().defaultBlockState(), Block.UPDATE_ALL);
        ((StrippedCableBlockEntity) Game.serverLevel().getBlockEntity(pos)).setConfig(binding);
    }

    /**
     * Places a nixie tube at 8,1 that reads a module value through two cables (the first bound to
     * the given module key) and returns the server's nixie tube.
     */
    public static Module nixieReading(BlockPos panel, String binding) {
        cable(panel.offset(-1, 0, 0), binding);
        cable(panel.offset(-1, -1, 0), "nixie_tube");
        return place(panel, DashPanelsExtra.NIXIE_TUBE_MODULE.get().associatedItem, 8, 1);
    }

    /** What a module saves (its saveData) on the server. */
    public static CompoundTag data(Module module) {
        CompoundTag tag = new CompoundTag();
        module.saveData(tag, Game.serverLevel().registryAccess());
        return tag;
    }

    /**
     * Draws the client's panel once through the panel renderer, after clearing PreLoadedModel.DRAWN
     * and the font's drawn text; returns the buffers it drew into.
     */
    public static MultiBufferSource.BufferSource render(BlockPos panel) {
        PreLoadedModel.DRAWN.clear();
        Minecraft.getInstance().font.drawn.clear();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new AbstractPanelRenderer<>().render(clientPanel(panel), 0.0F, new PoseStack(), buffers, 0, 0);
        return buffers;
    }

    /** The ids of the models drawn since the last render(), in order ("dashpanelsextra:block/..."). */
    public static List<String> drawnModels() {
        synchronized (PreLoadedModel.DRAWN) {
            return PreLoadedModel.DRAWN.stream().map(drawn -> drawn.model().toString()).toList();
        }
    }

    /**
     * What a hold sends for a module: the values its setNum takes, under the key that
     * LegacyExternalUpdatable reads (no values leaves the key out).
     */
    public static void send(Module module, int... values) {
        CompoundTag tag = new CompoundTag();
        if (values.length > 0) tag.putIntArray(LegacyExternalUpdatable.VALUES_KEY, values);
        PacketDistributor.sendToServer(new DefaultModuleUpdatePacket(module.getParentPos(), module.getName(), tag));
    }

    /**
     * Places a panel view module at 12,8, clicks it with an empty hand to show the panel overview
     * and waits out the overview's 160 ms slide-in.
     */
    public static void showOverview(BlockPos panel) throws InterruptedException {
        place(panel, DashPanelsExtra.PANEL_VIEW.get(), 12, 8);
        use(panel, 12, 8);
        Thread.sleep(200);
    }

    /**
     * The GUI point (x, y) of a content cell's centre in the overview of one panel at the default
     * placement: the 72-pixel panel is centred at x 204..276 of the 480 x 270 GUI, its 12 content
     * rows start at y 194, 4.5 pixels a cell.
     */
    public static double[] overviewCell(int x, int y) {
        return new double[] {204 + (x + 0.5) * 4.5, 194 + (y + 0.5) * 4.5};
    }

    /** Escape slides the open overview out; it closes on the first frame drawn after the slide. */
    public static void closeOverview() throws InterruptedException {
        Game.pressKey(InputConstants.KEY_ESCAPE);
        Thread.sleep(200);
        Minecraft.getInstance().screen.render(new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource()), 0, 0, 0.0F);
    }

    /** One server tick and one client tick. */
    public static void tick() {
        Game.tickServer();
        Game.tickClient();
    }
}
