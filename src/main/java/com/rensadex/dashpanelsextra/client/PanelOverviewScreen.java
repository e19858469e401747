/*
 * Draws a small top-down copy of a panel block and up to two matching neighbours on each side
 * along the bottom of the screen. It runs either as a passive HUD overlay, drawn from the GUI
 * render event while no other screen is open, or as the active screen with a visible cursor.
 * showPassive creates and initialises the single static overlay, and activatePassive makes it the
 * current screen. The layout that init computes is shared by render, moduleAt and the input
 * handlers to map screen positions onto 16x16 panel pixels and modules. With the cursor off, input
 * is passed to the game's key mappings so the player keeps acting in the world. Closing slides the
 * strip down over a fixed time, and completeClose then clears the static reference and the screen.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.config.ClientConfig;
import com.rensadex.dashpanelsextra.mixin.client.MinecraftInputInvoker;
import com.rensadex.dashpanelsextra.mixin.client.MouseHandlerAccessor;
import com.rensadex.dashpanelsextra.module.PanelViewModule;
import com.rensadex.dashpanelsextra.module.ScrollWheelModule;
import com.rensadex.dashpanelsextra.network.PanelOverviewUsePacket;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteraction;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.content.panel.ceiling.CeilingPanelBlockEntity;
import moth.boxxed.panels.content.panel.normal.PanelBlock;
import moth.boxxed.panels.content.panel.wall.WallPanelBlockEntity;
import moth.boxxed.panels.network.packet.DefaultModuleUpdatePacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector2d;
import org.joml.Vector2i;
import org.lwjgl.glfw.GLFW;

public final class PanelOverviewScreen extends Screen {
    /**
     * The one overlay that may exist at a time. showPassive sets it, and the close paths clear it
     * only when it still points at this instance.
     */
    private static PanelOverviewScreen passiveOverlay;
    private static final ResourceLocation PANEL_TEXTURE_NORMAL = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/gui/mini_panel/normal.png");
    private static final ResourceLocation PANEL_TEXTURE_LEFT = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/gui/mini_panel/left.png");
    private static final ResourceLocation PANEL_TEXTURE_CENTER = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/gui/mini_panel/center.png");
    private static final ResourceLocation PANEL_TEXTURE_RIGHT = ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/gui/mini_panel/right.png");
    /**
     * The base sizes are in unscaled GUI units and are multiplied by DISPLAY_SCALE times the
     * configured scale in init. With a config scale of 1, each panel surface is round(9 * 16 *
     * 0.5) = 72 units wide.
     */
    private static final int TEXTURE_SIZE = 256;
    private static final int PANEL_PIXEL_SCALE = 9;
    private static final float DISPLAY_SCALE = 0.5F;
    private static final int PANEL_BOUNDS_X = 16;
    private static final int PANEL_BOUNDS_Y = 32;
    /**
     * The time the open or close slide takes, 0.16 s, measured with System.nanoTime.
     */
    private static final long SLIDE_DURATION_NANOS = 160_000_000L;

    private final BlockPos panelPos;
    /**
     * Set when the object is built, so the slide-in starts even before the overlay is first drawn.
     */
    private final long openedAtNanos = System.nanoTime();
    /**
     * Switches between forwarding input to the world (false) and using the cursor on modules
     * (true). Y toggles it, and init and beginClosing reset it to false.
     */
    private boolean cursorEnabled;
    private boolean closing;
    private boolean closeCompleted;
    /**
     * Only meaningful while closing is true. Both slideOffset and render measure the slide-out
     * from this time.
     */
    private long closingAtNanos;
    /**
     * The last pointer position in GUI units. moveActiveInteractions turns it into movement
     * deltas, and pointerKnown false makes the next delta zero instead of a jump.
     */
    private double lastPointerX;
    private double lastPointerY;
    private boolean pointerKnown;
    /**
     * True while a hold interaction has hidden the cursor. capturedPointerX/Y hold where the
     * cursor goes back to on release.
     */
    private boolean modulePointerCaptured;
    private double capturedPointerX;
    private double capturedPointerY;
    /**
     * Layout in GUI units. left and top are the outer corner including the texture border, and
     * surfaceLeft/surfaceTop are the corner of the first panel's 16x16 surface. stripWidth is
     * displayedPanelCount surfaces laid side by side.
     */
    private int left;
    private int top;
    private int viewSize;
    private int surfaceLeft;
    private int surfaceTop;
    private int surfaceWidth;
    private int surfaceHeight;
    private int stripWidth;
    private int displayedPanelCount = 1;

    /**
     * The position is made immutable so a mutable BlockPos passed in cannot move the overlay
     * later.
     */
    public PanelOverviewScreen(BlockPos panelPos) {
        super(Component.translatable("item.dashpanelsextra.panel_view"));
        this.panelPos = panelPos.immutable();
    }

    /**
     * The overlay is never set as the current screen here, so init(Minecraft, int, int) is called
     * directly. That gives it the minecraft, font and size fields that render and the layout need.
     */
    public static void showPassive(BlockPos panelPos) {
        Minecraft minecraft = Minecraft.getInstance();
        // A second request while the overlay is shown toggles it off
        if (passiveOverlay != null) {
            passiveOverlay.beginClosing();
            return;
        }
        PanelOverviewScreen overlay = new PanelOverviewScreen(panelPos);
        overlay.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        passiveOverlay = overlay;
    }

    /**
     * Returns false if there is no overlay or another screen is already open. setScreen runs init
     * again, which turns the cursor off, so cursorEnabled is set to true only after setScreen
     * returns.
     */
    public static boolean activatePassive() {
        Minecraft minecraft = Minecraft.getInstance();
        PanelOverviewScreen overlay = passiveOverlay;
        if (overlay == null || minecraft.screen != null) {
            return false;
        }
        minecraft.setScreen(overlay);
        overlay.cursorEnabled = true;
        overlay.setCursorVisible(true);
        return true;
    }

    public static boolean hasPassiveOverlay() {
        return passiveOverlay != null;
    }

    public static boolean dismissPassive() {
        if (passiveOverlay == null) {
            return false;
        }
        passiveOverlay.beginClosing();
        return true;
    }

    /**
     * Draws the passive overlay on top of the HUD. A GUI size change triggers resize, which reruns
     * init so the layout matches. The mouse is passed as -1,-1 and, since cursorEnabled is false
     * here, no hover outline is drawn.
     */
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        PanelOverviewScreen overlay = passiveOverlay;
        if (overlay == null || minecraft.screen != null) {
            return;
        }
        int width = event.getGuiGraphics().guiWidth();
        int height = event.getGuiGraphics().guiHeight();
        if (overlay.width != width || overlay.height != height) {
            overlay.resize(minecraft, width, height);
        }
        overlay.render(event.getGuiGraphics(), -1, -1, 0.0F);
    }

    @Override
    protected void init() {
        float configuredScale = DISPLAY_SCALE * ClientConfig.scale();
        viewSize = Math.round(TEXTURE_SIZE * configuredScale);
        int boundsX = Math.round(PANEL_BOUNDS_X * configuredScale);
        int boundsY = Math.round(PANEL_BOUNDS_Y * configuredScale);
        surfaceWidth = Math.round(PANEL_PIXEL_SCALE * 16 * configuredScale);
        surfaceHeight = surfaceWidth;
        // If the block entity is missing or not a panel, the layout falls back to a single panel
        // width. render closes the overlay in that case anyway.
        AbstractPanelBlockEntity anchor = panel();
        displayedPanelCount = anchor == null ? 1 : connectedPanels(anchor).size();
        stripWidth = displayedPanelCount * surfaceWidth;
        left = (this.width - stripWidth) / 2 - boundsX;
        top = this.height - 22 - (boundsY + surfaceHeight);
        left += ClientConfig.xOffset();
        top += ClientConfig.yOffset();
        surfaceLeft = left + boundsX;
        surfaceTop = top + boundsY;
        // Every init, including the one setScreen and resize trigger, starts with the cursor
        // hidden and the mouse grabbed.
        cursorEnabled = false;
        setCursorVisible(false);
    }

    @Override
    public void tick() {
        super.tick();
        // Keep held attack/use keys working in the world while the cursor is off
        if (cursorEnabled || minecraft == null || minecraft.player == null) {
            return;
        }
        MinecraftInputInvoker input = (MinecraftInputInvoker) minecraft;
        if (minecraft.options.keyAttack.isDown()) {
            input.dashpanelsextra$continueAttack(true);
        }
        if (minecraft.options.keyUse.isDown() && !minecraft.player.isUsingItem()) {
            input.dashpanelsextra$startUseItem();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }


    /**
     * Looks the panel up again on every call instead of keeping a reference, so a broken or
     * replaced block is noticed on the next frame.
     */
    private AbstractPanelBlockEntity panel() {
        if (minecraft == null || minecraft.level == null) {
            return null;
        }
        BlockEntity be = minecraft.level.getBlockEntity(panelPos);
        return be instanceof AbstractPanelBlockEntity panel ? panel : null;
    }

    /**
     * Returns the panels in left-to-right display order. The clockwise-side neighbours are
     * collected outward and then reversed, followed by the anchor and then the counter-clockwise
     * side. With one neighbour at distance 1 on each side, the list is [cw1, anchor, ccw1]. A
     * block state without FACING gives just the anchor.
     */
    private List<AbstractPanelBlockEntity> connectedPanels(AbstractPanelBlockEntity anchor) {
        List<AbstractPanelBlockEntity> leftPanels = new ArrayList<>();
        List<AbstractPanelBlockEntity> rightPanels = new ArrayList<>();
        if (minecraft == null || minecraft.level == null || !anchor.getBlockState().hasProperty(PanelBlock.FACING)) {
            return List.of(anchor);
        }
        Direction facing = anchor.getBlockState().getValue(PanelBlock.FACING);
        collectNeighbors(anchor, facing.getClockWise(), facing, leftPanels);
        collectNeighbors(anchor, facing.getCounterClockWise(), facing, rightPanels);
        List<AbstractPanelBlockEntity> panels = new ArrayList<>(1 + leftPanels.size() + rightPanels.size());
        for (int i = leftPanels.size() - 1; i >= 0; i--) {
            panels.add(leftPanels.get(i));
        }
        panels.add(anchor);
        panels.addAll(rightPanels);
        return panels;
    }

    private void collectNeighbors(AbstractPanelBlockEntity anchor, Direction step, Direction facing, List<AbstractPanelBlockEntity> result) {
        // Checks at most two blocks in each direction and stops at the first one that is not a
        // panel, lacks FACING, faces another way or is a different block. A gap at distance 1
        // therefore hides a matching panel at distance 2.
        for (int distance = 1; distance <= 2; distance++) {
            BlockEntity blockEntity = minecraft.level.getBlockEntity(anchor.getBlockPos().relative(step, distance));
            if (!(blockEntity instanceof AbstractPanelBlockEntity neighbor)
                    || !neighbor.getBlockState().hasProperty(PanelBlock.FACING)
                    || neighbor.getBlockState().getValue(PanelBlock.FACING) != facing
                    || neighbor.getBlockState().getBlock() != anchor.getBlockState().getBlock()) {
                break;
            }
            result.add(neighbor);
        }
    }

    /**
     * Recomputes only the horizontal layout when the number of connected panels changes between
     * frames. The vertical layout does not depend on the count. 8 * scale equals PANEL_BOUNDS_X *
     * DISPLAY_SCALE * scale, the same border that init uses.
     */
    private void updateStripLayout(int panelCount) {
        if (panelCount == displayedPanelCount) {
            return;
        }
        displayedPanelCount = panelCount;
        stripWidth = panelCount * surfaceWidth;
        int boundsX = Math.round(8.0F * ClientConfig.scale());
        left = (this.width - stripWidth) / 2 - boundsX + ClientConfig.xOffset();
        surfaceLeft = left + boundsX;
    }

    /**
     * A lone panel gets the normal frame. In a strip, the first panel gets the left end, the last
     * gets the right end and every panel in between gets the centre piece. For count 3 that is
     * left, center, right.
     */
    private static ResourceLocation panelTexture(int index, int count) {
        if (count == 1) {
            return PANEL_TEXTURE_NORMAL;
        }
        if (index == 0) {
            return PANEL_TEXTURE_LEFT;
        }
        if (index == count - 1) {
            return PANEL_TEXTURE_RIGHT;
        }
        return PANEL_TEXTURE_CENTER;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        long now = System.nanoTime();
        // The close check runs before anything is drawn, so the frame after the slide ends draws
        // nothing and removes the overlay.
        if (closing && now - closingAtNanos >= SLIDE_DURATION_NANOS) {
            completeClose();
            return;
        }
        AbstractPanelBlockEntity anchor = panel();
        if (anchor == null) {
            // The static reference is cleared before onClose because onClose clears it only when
            // not in the middle of a close slide.
            if (passiveOverlay == this) {
                passiveOverlay = null;
            }
            onClose();
            return;
        }

        List<AbstractPanelBlockEntity> panels = connectedPanels(anchor);
        updateStripLayout(panels.size());
        int slideY = slideOffset(now);
        // The slide translation wraps both the panels and the outline or hint text, so everything
        // moves down together.
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, slideY, 0.0F);
        for (int panelIndex = 0; panelIndex < panels.size(); panelIndex++) {
            renderPanelTopDown(
                    graphics,
                    panels.get(panelIndex),
                    surfaceLeft + panelIndex * surfaceWidth,
                    surfaceTop,
                    surfaceWidth,
                    surfaceHeight,
                    partialTick
            );
        }
        if (cursorEnabled) {
            ModuleHit hovered = moduleAt(panels, mouseX, mouseY);
            if (hovered != null) {
                Vector2i p = hovered.module().getPos();
                Vector2d s = hovered.module().getSize();
                int contentHeight = hovered.panel().getContentArea().y;
                // A panel whose content area is shorter than 16 pixels is aligned to the bottom of
                // the surface. With content height 8 and surfaceHeight 72, the content starts 36
                // units down. moduleAt applies the same offset, so the outline matches the click
                // area.
                int contentTop = surfaceTop + Math.max(0, 16 - contentHeight) * surfaceHeight / 16;
                int x0 = surfaceLeft + hovered.panelIndex() * surfaceWidth + Math.round(p.x * surfaceWidth / 16.0F);
                int y0 = contentTop + Math.round(p.y * surfaceHeight / 16.0F);
                int x1 = surfaceLeft + hovered.panelIndex() * surfaceWidth + (int) Math.round((p.x + s.x) * surfaceWidth / 16.0);
                int y1 = contentTop + (int) Math.round((p.y + s.y) * surfaceHeight / 16.0);
                PoseStack outlinePose = graphics.pose();
                outlinePose.pushPose();
                // The outline is raised to z 500 so it draws over the panel geometry, which starts
                // at z 350 in renderPanelTopDown.
                outlinePose.translate(0.0F, 0.0F, 500.0F);
                graphics.renderOutline(x0, y0, x1 - x0, y1 - y0, 0xFFFFFFFF);
                outlinePose.popPose();
            }
        } else {
            graphics.drawCenteredString(font, "Press Y to control panel", this.width / 2, top + 5, 0xFFFFFFFF);
        }
        graphics.pose().popPose();
    }

    public static void renderPanelTopDown(GuiGraphics graphics, AbstractPanelBlockEntity panel, int left, int top, int width, int height, float partialTick) {
        renderPanelTopDown(graphics, panel, left, top, width, height, partialTick, false);
    }

    /**
     * The pose is set so a one-block cube maps onto the width x height rectangle at left/top.
     * Depth is scaled by the larger side, and the -90 degree X rotation makes the camera look down
     * onto the block's top face.
     */
    public static void renderPanelTopDown(GuiGraphics graphics, AbstractPanelBlockEntity panel, int left, int top, int width, int height, float partialTick, boolean rotateSurfaceHalfTurn) {
        Minecraft minecraft = Minecraft.getInstance();
        RenderSystem.enableDepthTest();
        Lighting.setupForFlatItems();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(left, top, 350.0F);
        pose.scale(width, height, -Math.max(width, height));
        pose.mulPose(Axis.XN.rotationDegrees(90.0F));

        // Undo the block's mounted orientation so the panel surface faces the camera
        Direction facing = panel.getBlockState().hasProperty(PanelBlock.FACING)
                ? panel.getBlockState().getValue(PanelBlock.FACING) : Direction.NORTH;
        float blockYaw = Mth.wrapDegrees(facing.toYRot() + 180.0F);
        float moduleYaw = facing.toYRot() + (facing.getAxis() == Direction.Axis.Z ? 0.0F : 180.0F);
        float pitch = panel instanceof WallPanelBlockEntity
                ? 90.0F
                : panel instanceof CeilingPanelBlockEntity ? 135.0F : 0.0F;
        Quaternionf mountedOrientation = new Quaternionf()
                .rotateY((float) Math.toRadians(blockYaw))
                .rotateX((float) Math.toRadians(pitch));
        // The inverse orientation is applied about the block centre (0.5, 0.5, 0.5), so the block
        // turns in place instead of swinging out of the unit cube.
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.mulPose(mountedOrientation.invert());
        pose.translate(-0.5F, -0.5F, -0.5F);
        minecraft.getBlockRenderer().renderSingleBlock(
                panel.getBlockState(),
                pose,
                buffers,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                panel.getModelData(),
                null
        );

        // Modules use their own yaw, which adds a half turn for X-axis facings. The panel's
        // renderTransform and the per-module transform then place each module on the surface.
        pose.pushPose();
        pose.rotateAround(Axis.YP.rotationDegrees(moduleYaw), 0.5F, 0.0F, 0.5F);
        panel.renderTransform(pose);
        BiConsumer<moth.boxxed.panels.api.module.Module, PoseStack> transform = panel.getIndividualModuleTransform();
        for (Map.Entry<String, moth.boxxed.panels.api.module.Module> entry : panel.getModules()) {
            moth.boxxed.panels.api.module.Module module = entry.getValue();
            pose.pushPose();
            transform.accept(module, pose);
            // The half-turn pivot is half the module size in sixteenths. A 4x2 module pivots at
            // (0.125, 0, 0.0625), so the module flips in place.
            float aroundX = (float) module.getSize().x / 32.0F;
            float aroundY = (float) module.getSize().y / 32.0F;
            pose.rotateAround(Axis.YP.rotationDegrees(180.0F), aroundX, 0.0F, aroundY);
            module.render(panel, pose, partialTick, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        pose.popPose();
        // The buffers are flushed while the pose and flat lighting are still set. The 3D item
        // lighting is restored afterwards for later GUI drawing.
        buffers.endBatch();
        pose.popPose();
        Lighting.setupFor3DItems();
    }

    /**
     * Smoothstep-eased offset that runs from fully hidden to fully shown on opening, and back on
     * closing. The distance is the space from the strip's top to the screen bottom plus 8.
     * Example: with height - top = 110, halfway through opening t = 0.5, eased = 0.5 and the
     * offset is round(0.5 * 118) = 59.
     */
    private int slideOffset(long now) {
        float elapsed = closing
                ? (now - closingAtNanos) / (float) SLIDE_DURATION_NANOS
                : (now - openedAtNanos) / (float) SLIDE_DURATION_NANOS;
        float t = Mth.clamp(elapsed, 0.0F, 1.0F);
        // Smoothstep easing
        float eased = t * t * (3.0F - 2.0F * t);
        float visible = closing ? 1.0F - eased : eased;
        return Math.round((1.0F - visible) * (this.height - top + 8));
    }

    /**
     * Only the first request has an effect. Any captured pointer is restored before the cursor is
     * hidden again for the slide.
     */
    private void beginClosing() {
        if (closing || closeCompleted) {
            return;
        }
        releaseModulePointer();
        closing = true;
        closingAtNanos = System.nanoTime();
        cursorEnabled = false;
        setCursorVisible(false);
    }

    /**
     * Guarded so it runs once. The setScreen(null) call is queued on the client thread and checked
     * again there, so the screen is not swapped during the render call that detected the end of
     * the slide.
     */
    private void completeClose() {
        if (closeCompleted) {
            return;
        }
        closeCompleted = true;
        if (passiveOverlay == this) {
            passiveOverlay = null;
        }
        if (minecraft != null && minecraft.screen == this) {
            minecraft.execute(() -> {
                if (minecraft.screen == this) {
                    minecraft.setScreen(null);
                }
            });
        }
    }

    /**
     * The y position is shifted by the current slide offset so hits match the drawn position. The
     * panel index is clamped first, and positions outside the whole strip or the bottom-aligned
     * content band return null. Example: with mouseX 200, surfaceLeft 132 and width 72, the index
     * is 0 and px = (68 * 16 / 72) = 15.
     */
    private ModuleHit moduleAt(List<AbstractPanelBlockEntity> panels, double mouseX, double mouseY) {
        mouseY -= slideOffset(System.nanoTime());
        int panelIndex = Math.max(0, Math.min(panels.size() - 1, (int) ((mouseX - surfaceLeft) / surfaceWidth)));
        AbstractPanelBlockEntity panel = panels.get(panelIndex);
        int contentHeight = panel.getContentArea().y;
        int clickTop = surfaceTop + Math.max(0, 16 - contentHeight) * surfaceHeight / 16;
        int clickableHeight = Math.min(16, contentHeight) * surfaceHeight / 16;
        if (mouseX < surfaceLeft || mouseY < clickTop || mouseX >= surfaceLeft + panels.size() * surfaceWidth || mouseY >= clickTop + clickableHeight) {
            return null;
        }
        int panelLeft = surfaceLeft + panelIndex * surfaceWidth;
        int px = Math.max(0, Math.min(15, (int) ((mouseX - panelLeft) * 16.0 / surfaceWidth)));
        int py = Math.max(0, Math.min(contentHeight - 1, (int) ((mouseY - clickTop) * 16.0 / surfaceHeight)));
        List<moth.boxxed.panels.api.module.Module> modules = new ArrayList<>();
        for (Map.Entry<String, moth.boxxed.panels.api.module.Module> entry : panel.getModules()) {
            modules.add(entry.getValue());
        }
        // Topmost (last added) module wins
        for (int i = modules.size() - 1; i >= 0; i--) {
            moth.boxxed.panels.api.module.Module module = modules.get(i);
            // Each module's shape boxes are tested in the module's own pixel coordinates, so the
            // module position is subtracted from the panel pixel.
            double localX = px - module.getPos().x;
            double localY = py - module.getPos().y;
            boolean inside = module.getShape().getBoxes().stream().anyMatch(box -> box.contains(localX, localY));
            if (inside) {
                return new ModuleHit(panel, module, panelIndex);
            }
        }
        return null;
    }

    /**
     * Carries the panel index along with the module so the outline can offset it to the right spot
     * in the strip.
     */
    private record ModuleHit(AbstractPanelBlockEntity panel, moth.boxxed.panels.api.module.Module module, int panelIndex) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks during the slide-out are consumed and ignored.
        if (closing) {
            return true;
        }
        // With the cursor off, the click acts as a normal world attack or use.
        if (!cursorEnabled) {
            forwardMouseButton(button, true, true);
            return true;
        }
        // With the cursor on, a left press is reported to active hold interactions as attack
        // action 1. It is also forwarded without starting a world attack.
        if (button == 0) {
            dispatchAttackToActiveInteractions(1);
            forwardMouseButton(button, true, false);
            return true;
        }
        if (button != 1) {
            return true;
        }
        lastPointerX = mouseX;
        lastPointerY = mouseY;
        pointerKnown = true;
        AbstractPanelBlockEntity anchor = panel();
        ModuleHit hit = anchor == null ? null : moduleAt(connectedPanels(anchor), mouseX, mouseY);
        // A right click on a module other than PanelViewModule runs onUse locally and sends the
        // panel position and module position to the server. If that use started a hold
        // interaction, the cursor is captured.
        if (hit != null && !(hit.module() instanceof PanelViewModule)) {
            hit.module().onUse(minecraft.level, minecraft.player);
            PacketDistributor.sendToServer(new PanelOverviewUsePacket(hit.panel().getBlockPos(), hit.module().getPos().x, hit.module().getPos().y));
            if (hasActiveInteraction()) {
                captureModulePointer(mouseX, mouseY);
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (closing) {
            return true;
        }
        if (!cursorEnabled) {
            return true;
        }
        boolean handled = moveActiveInteractions(mouseX, mouseY);
        return handled || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        if (!closing && cursorEnabled) {
            moveActiveInteractions(mouseX, mouseY);
        } else {
            lastPointerX = mouseX;
            lastPointerY = mouseY;
            pointerKnown = true;
        }
        super.mouseMoved(mouseX, mouseY);
    }

    /**
     * Mouse movement is passed to interactions only while the right button is physically held. The
     * deltas are multiplied by the window's GUI scale, so one GUI unit at scale 3 becomes 3. The
     * result is true if any active interaction handled the move.
     */
    private boolean moveActiveInteractions(double mouseX, double mouseY) {
        double dx = pointerKnown ? mouseX - lastPointerX : 0.0;
        double dy = pointerKnown ? mouseY - lastPointerY : 0.0;
        lastPointerX = mouseX;
        lastPointerY = mouseY;
        pointerKnown = true;
        if (minecraft != null && GLFW.glfwGetMouseButton(minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS) {
            boolean handled = false;
            double deltaScale = interactionDeltaScale();
            for (ModuleHoldInteraction<?> interaction : ModuleHoldInteractionManager.INTERACTIONS) {
                if (interaction.isActive()) {
                    handled |= interaction.onMouseMove(dx * deltaScale, dy * deltaScale);
                }
            }
            return handled;
        }
        return false;
    }

    private double interactionDeltaScale() {
        return minecraft == null ? 1.0D : minecraft.getWindow().getGuiScale();
    }

    /**
     * This handler has no closing check, so button releases still reach the key mappings and
     * interactions during the slide-out. That keeps a held key from staying down.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!cursorEnabled) {
            forwardMouseButton(button, false, false);
            return true;
        }
        if (button == 0) {
            dispatchAttackToActiveInteractions(0);
            forwardMouseButton(button, false, false);
            return true;
        }
        boolean released = false;
        // Releasing the right button ends every active hold interaction, stops the manager only if
        // one was active, and restores the captured pointer.
        if (button == 1) {
            for (ModuleHoldInteraction<?> interaction : ModuleHoldInteractionManager.INTERACTIONS) {
                if (interaction.isActive()) {
                    interaction.release();
                    released = true;
                }
            }
            if (released) {
                ModuleHoldInteractionManager.stop();
            }
            pointerKnown = false;
            releaseModulePointer();
        }
        return released || super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (closing) {
            return true;
        }
        // Scroll is consumed without effect when the cursor is off or the vertical delta is zero.
        if (!cursorEnabled || deltaY == 0.0) {
            return true;
        }
        AbstractPanelBlockEntity anchor = panel();
        ModuleHit hovered = anchor == null ? null : moduleAt(connectedPanels(anchor), mouseX, mouseY);
        if (hovered != null && hovered.module() instanceof ScrollWheelModule scrollWheel) {
            // The preview step (+1 for up, -1 for down) returns the new position. That position is
            // sent to the server as a one-element int array in the update packet addressed by the
            // module's parent position and name.
            int position = scrollWheel.previewScrollStep(deltaY > 0.0 ? 1 : -1);
            CompoundTag tag = new CompoundTag();
            tag.putIntArray("dashpanelsextra_values", new int[]{position});
            PacketDistributor.sendToServer(new DefaultModuleUpdatePacket(scrollWheel.getParentPos(), scrollWheel.getName(), tag));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    private int clickSurfaceTop() {
        return surfaceTop + surfaceHeight / 4;
    }

    /**
     * The action value is passed through unchanged: 1 on a left press and 0 on a left release.
     */
    private static void dispatchAttackToActiveInteractions(int action) {
        for (ModuleHoldInteraction<?> interaction : ModuleHoldInteractionManager.INTERACTIONS) {
            if (interaction.isActive()) {
                interaction.attack(action);
            }
        }
    }

    private static boolean hasActiveInteraction() {
        for (ModuleHoldInteraction<?> interaction : ModuleHoldInteractionManager.INTERACTIONS) {
            if (interaction.isActive()) {
                return true;
            }
        }
        return false;
    }

    // Hides the cursor while a module hold interaction runs; its position is restored on release
    private void captureModulePointer(double mouseX, double mouseY) {
        if (modulePointerCaptured) {
            return;
        }
        modulePointerCaptured = true;
        capturedPointerX = mouseX;
        capturedPointerY = mouseY;
        pointerKnown = false;
        GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
    }

    private void releaseModulePointer() {
        if (!modulePointerCaptured || minecraft == null) {
            return;
        }
        modulePointerCaptured = false;
        setCursorVisible(true);
        double guiScale = minecraft.getWindow().getGuiScale();
        // The captured position is in GUI units, so it is multiplied by the GUI scale to get
        // window coordinates for GLFW. The last pointer is set to the same point so the next delta
        // is measured from there.
        GLFW.glfwSetCursorPos(minecraft.getWindow().getWindow(), capturedPointerX * guiScale, capturedPointerY * guiScale);
        lastPointerX = capturedPointerX;
        lastPointerY = capturedPointerY;
        pointerKnown = true;
    }

    /**
     * Only button 0 (attack) and button 1 (use) are mapped, and other buttons are ignored. A press
     * sets the key as held and adds a click. When worldAction is true, the attack or item use also
     * starts right away instead of waiting for the next tick.
     */
    private void forwardMouseButton(int button, boolean down, boolean worldAction) {
        if (minecraft == null) {
            return;
        }
        KeyMapping mapping = button == 0 ? minecraft.options.keyAttack : button == 1 ? minecraft.options.keyUse : null;
        if (mapping == null) {
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, down);
        if (down) {
            KeyMapping.click(key);
        }
        if (down && worldAction) {
            MinecraftInputInvoker input = (MinecraftInputInvoker) minecraft;
            if (button == 0) {
                input.dashpanelsextra$startAttack();
            } else if (button == 1) {
                input.dashpanelsextra$startUseItem();
            }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape starts the slide-out instead of closing at once. This happens before the base
        // handling, which would otherwise close immediately.
        if (keyCode == InputConstants.KEY_ESCAPE) {
            beginClosing();
            return true;
        }
        if (keyCode == InputConstants.KEY_Y) {
            cursorEnabled = !cursorEnabled;
            setCursorVisible(cursorEnabled);
            return true;
        }
        // While the cursor is off, every other key is marked as held on its mapping so movement
        // and other bindings keep working. keyReleased clears the mapping again.
        if (!cursorEnabled && keyCode != InputConstants.KEY_ESCAPE) {
            InputConstants.Key key = InputConstants.getKey(keyCode, scanCode);
            KeyMapping.set(key, true);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (!cursorEnabled) {
            KeyMapping.set(InputConstants.getKey(keyCode, scanCode), false);
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // While a close slide is running, this does nothing, and render finishes the close once
        // the slide has ended. Otherwise the static reference is cleared, the cursor is shown, the
        // screen closes and the mouse is grabbed again for play.
        if (closeCompleted || !closing) {
            if (passiveOverlay == this) {
                passiveOverlay = null;
            }
            setCursorVisible(true);
            super.onClose();
            if (minecraft != null) {
                minecraft.mouseHandler.grabMouse();
            }
        }
    }

    /**
     * Hiding marks the mouse handler as grabbed and disables the GLFW cursor, so mouse movement
     * turns the player's view. Showing releases the mouse and restores the normal cursor. Without
     * a minecraft reference, the call does nothing.
     */
    private void setCursorVisible(boolean visible) {
        if (minecraft == null) {
            return;
        }
        if (visible) {
            minecraft.mouseHandler.releaseMouse();
            GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        } else {
            ((MouseHandlerAccessor) minecraft.mouseHandler).dashpanelsextra$setMouseGrabbed(true);
            GLFW.glfwSetInputMode(minecraft.getWindow().getWindow(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
            minecraft.mouseHandler.cursorEntered();
        }
    }

}
