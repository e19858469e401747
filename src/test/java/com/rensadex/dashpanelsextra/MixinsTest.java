package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensadex.dashpanelsextra.drawing.PanelDrawingData;

import java.lang.reflect.Field;

import moth.boxxed.panels.api.panel.skin.ClientSkin;
import moth.boxxed.panels.content.paintbrush.PaintWheelScreen;
import moth.boxxed.panels.content.panel.PanelBlockEntity;
import moth.boxxed.panels.content.panel.screen.PanelMenu;
import moth.boxxed.panels.content.panel.screen.PanelScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;

import standin.Game;
import standin.mixin.MixinAgent;

/** The mod's mixins (dashpanelsextra.mixins.json) applied to their targets, and what the client ones change. */
class MixinsTest {
    // Job 33: every mixin's target takes it.
    @Test
    void everyMixinOfTheConfigApplies() {
        TestGame.newPanel();
        assertTrue(MixinAgent.configs().contains("dashpanelsextra.mixins.json"));
        MixinEnvironment.getCurrentEnvironment().audit();
        assertEquals(java.util.Set.of(), MixinAgent.failedClasses());
    }

    // Jobs 13 and 33: the arm and hand poses while steering.
    @Test
    void steeringWheelHoldPosesBothArmsOfTheLocalPlayerOnly() {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.STEERING_WHEEL.get(), 0, 0);
        float[] neutral = handPivotsY();
        TestGame.use(panel, 3, 2);
        try {
            // 140 of the 560 pixels of full travel turn the wheel to 45 degrees.
            Game.moveMouse(140, 0);
            HumanoidModel<LivingEntity> local = posed(Game.localPlayer());
            HumanoidModel<LivingEntity> other = posed(Game.serverPlayer());
            float[] held = handPivotsY();

            assertEquals(Math.toRadians(-70), local.rightArm.xRot, 1e-5);
            assertEquals(Math.toRadians(-12), local.rightArm.yRot, 1e-5);
            assertEquals(Math.toRadians(12), local.leftArm.yRot, 1e-5);
            assertEquals(0.0F, other.rightArm.xRot, 1e-6F);
            // The hands follow the rim: the right one rises as the wheel turns, the left one drops.
            assertTrue(held[0] > neutral[0] && held[1] < neutral[1]);
        } finally {
            Game.releaseUse();
        }
    }

    // Job 33: the paint wheel of a panel with no skin starts on the default skin.
    @Test
    void paintWheelOpenedWithoutASkinStartsOnTheDefaultSkin() throws ReflectiveOperationException {
        TestGame.newPanel();
        Field skin = PaintWheelScreen.class.getDeclaredField("currentSkin");
        skin.setAccessible(true);
        assertEquals(ClientSkin.DEFAULT, skin.get(new PaintWheelScreen(null, BlockPos.ZERO)));
    }

    // Job 31: the panel screen's pencil.
    @Test
    void pencilOnPanelScreenDrawsWhenNoModuleIsSelected() {
        BlockPos pos = TestGame.newPanel();
        Game.movePlayer(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 0.0F, 90.0F);
        PanelBlockEntity panel = (PanelBlockEntity) TestGame.clientPanel(pos);
        PanelScreen screen = new PanelScreen(new PanelMenu(0, panel), Game.localPlayer().getInventory(), Component.empty());
        Minecraft.getInstance().setScreen(screen);
        // On a 480 x 270 GUI the 176 x 166 screen's content area starts at (160, 82), 10 pixels a cell;
        // its name button (the pencil toggle) is at (275, 61).
        screen.mouseClicked(280, 66, 0);
        screen.mouseClicked(160 + 35, 82 + 25, 0);
        screen.mouseClicked(160 + 45, 82 + 25, 0);
        screen.mouseClicked(160 + 45, 82 + 25, 1);
        // A frame with the pencil on polls the mouse buttons.
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), new MultiBufferSource.BufferSource());
        screen.render(graphics, 0, 0, 0.0F);
        Minecraft.getInstance().setScreen(null);

        PanelDrawingData server = new PanelDrawingData();
        server.load(TestGame.panel(pos).saveWithoutMetadata(Game.serverLevel().registryAccess()));
        assertTrue(server.get(3, 2));
        assertFalse(server.get(4, 2));
        // The pixel is shown on the cell it was drawn on.
        assertTrue(graphics.drawn.contains(new GuiGraphics.Drawn("fill", "", 190, 102, 10, 10, 0xFF141414)));
    }

    private static HumanoidModel<LivingEntity> posed(LivingEntity entity) {
        HumanoidModel<LivingEntity> model = new HumanoidModel<>();
        model.setupAnim(entity, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        return model;
    }

    /** The first-person right and left arm pivots' heights, as the player renderer draws them. */
    private static float[] handPivotsY() {
        float[] y = new float[2];
        for (int side = 0; side < 2; side++) {
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            PlayerRenderer renderer = new PlayerRenderer();
            if (side == 0) {
                renderer.renderRightHand(new PoseStack(), buffers, 0, Game.localPlayer());
            } else {
                renderer.renderLeftHand(new PoseStack(), buffers, 0, Game.localPlayer());
            }
            y[side] = buffers.pending.values().iterator().next().vertices.get(0).y;
        }
        return y;
    }
}
