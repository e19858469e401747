package example;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;

import java.util.Map;
import java.util.Set;

import moth.boxxed.panels.PanelsStandIn;
import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.api.panel.AbstractPanelRenderer;
import moth.boxxed.panels.content.cable.stripped.StrippedCableBlockEntity;
import moth.boxxed.panels.index.PanelBlocks;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Game;
import standin.Launcher;

/**
 * The start: does the host's part (the loader, then one player in the integrated game). It places
 * a panel, puts a long switch and a wide indicator bulb on it from their items, joins them with two
 * bound stripped cables, uses the switch, ticks the game and prints what the panel holds and what
 * the client drew for the bulb.
 */
public final class Start {
    private static final BlockPos PANEL = new BlockPos(0, 64, 0);

    public static void main(String[] args) {
        Launcher.launch(Set.of(), PanelsStandIn.class, DashPanelsExtra.class, DashPanelsExtraClient.class);

        Game.serverLevel().setBlock(PANEL, PanelBlocks.CONTROL_PANEL.get().defaultBlockState(), Block.UPDATE_ALL);
        bindCable(PANEL.offset(-1, 0, 0), "long_switch");
        bindCable(PANEL.offset(-1, -1, 0), "wide_indicator_bulb");

        Game.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DashPanelsExtra.LONG_SWITCH.get()));
        useCell(2, 2);
        Game.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DashPanelsExtra.WIDE_INDICATOR_BULB.get()));
        useCell(8, 2);
        Game.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        useCell(2, 2);

        Game.tickServer();
        Game.tickClient();

        AbstractPanelBlockEntity panel = (AbstractPanelBlockEntity) Game.serverLevel().getBlockEntity(PANEL);
        for (Map.Entry<String, Module> entry : panel.getModules()) {
            CompoundTag data = new CompoundTag();
            entry.getValue().saveData(data, Game.serverLevel().registryAccess());
            System.out.println("module " + entry.getKey() + " at " + entry.getValue().getPos().x + ","
                    + entry.getValue().getPos().y + " " + data);
        }

        AbstractPanelBlockEntity clientPanel =
                (AbstractPanelBlockEntity) Minecraft.getInstance().level.getBlockEntity(PANEL);
        PreLoadedModel.DRAWN.clear();
        new AbstractPanelRenderer<>().renderModules(clientPanel, 0.0F, new PoseStack(),
                Minecraft.getInstance().renderBuffers().bufferSource(), 0x00A000A0, OverlayTexture.NO_OVERLAY);
        for (PreLoadedModel.Drawn drawn : PreLoadedModel.DRAWN) {
            if (drawn.model().getPath().contains("wide_indicator_bulb")) {
                System.out.printf("client drew %s light=%06X tint=%08X%n", drawn.model(), drawn.light(), drawn.argb());
            }
        }
    }

    /** Places a stripped cable beside the panel and binds it to a module name, as its config screen does. */
    private static void bindCable(BlockPos pos, String module) {
        Game.serverLevel().setBlock(pos, PanelBlocks.STRIPPED_CABLE.get().defaultBlockState(), Block.UPDATE_ALL);
        ((StrippedCableBlockEntity) Game.serverLevel().getBlockEntity(pos)).setConfig(module);
    }

    /** The player looks straight down at a content cell of the panel and right-clicks it. */
    private static void useCell(int x, int y) {
        Vec3 hit = new Vec3(PANEL.getX() + (x + 0.5) / 16.0, PANEL.getY() + 0.75, PANEL.getZ() + (y + 4.5) / 16.0);
        Game.movePlayer(hit.x, hit.y + 0.5 - 1.62, hit.z, 0.0F, 90.0F);
        Game.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(hit, Direction.UP, PANEL, false));
    }
}
