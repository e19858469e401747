package com.rensadex.dashpanelsextra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Instruments on a panel that rides a moving Sable sub-level. */
class SableCompatTest {
    /** A client-side sub-level holding the panel's block, in place, turned by yawDegrees about the panel's centre. */
    private static SubLevel rideOn(BlockPos panel, double yawDegrees, Vec3 velocity) {
        Vector3d centre = new Vector3d(panel.getX() + 0.5, panel.getY() + 0.5, panel.getZ() + 0.5);
        SubLevel subLevel = new SubLevel(Game.clientLevel(), new Pose3d(centre, new Quaterniond(), centre));
        subLevel.setPose(new Pose3d(centre, new Quaterniond().rotateY(Math.toRadians(yawDegrees)), centre));
        subLevel.addBlock(panel);
        subLevel.setVelocity(velocity);
        Sable.HELPER.addSubLevel(subLevel);
        return subLevel;
    }

    /** Takes the sub-level far away and stops it, so no later test rides it. */
    private static void leave(SubLevel subLevel) {
        subLevel.setVelocity(Vec3.ZERO);
        subLevel.setPose(new Pose3d(new Vector3d(0, -10_000, 0), new Quaterniond(), new Vector3d()));
    }

    private static Font.Drawn mark(String text) {
        return Minecraft.getInstance().font.drawn.stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow();
    }

    // Job 18.
    @Test
    void headingCardTurnsWithTheSubLevelYaw() throws InterruptedException {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.HEADING_INDICATOR.get(), 2, 2);
        TestGame.render(panel);
        Font.Drawn west = mark("W");

        SubLevel subLevel = rideOn(panel, 90.0, Vec3.ZERO);
        try {
            for (int frame = 0; frame < 45; frame++) { // the card eases over about two seconds
                Thread.sleep(50);
                TestGame.render(panel);
            }
            Font.Drawn north = mark("N");
            assertEquals(west.x(), north.x(), 0.001, "heading 90: north has turned to where west was");
            assertEquals(west.z(), north.z(), 0.001);
        } finally {
            leave(subLevel);
        }
    }

    // Job 13.
    @Test
    void steeringGetsSlowerOnAMovingSubLevel() {
        BlockPos panel = TestGame.newPanel();
        Module wheel = TestGame.place(panel, DashPanelsExtra.STEERING_WHEEL.get(), 4, 8);
        // 11.5 blocks a second across (the climb does not count): 0.575 after / 20, 0.5 past the dead zone
        SubLevel subLevel = rideOn(panel, 0.0, new Vec3(6.9, -20.0, 9.2));
        try {
            float slower = 1.0F + 12.0F * (float) Math.pow(0.5, 1.35);
            assertEquals(0.5F / slower, steer(panel, wheel), 1e-3F, "280 pixels turn a wheel 0.5 at rest");
        } finally {
            leave(subLevel);
        }
    }

    /** Grabs the wheel, drags 280 pixels right and returns the wheel position the server got, then lets go. */
    private static float steer(BlockPos panel, Module wheel) {
        TestGame.use(panel, 7, 10);
        Game.moveMouse(280.0, 0.0);
        float turned = TestGame.data(wheel).getFloat("wheel_x");
        Game.releaseUse();
        return turned;
    }
}
