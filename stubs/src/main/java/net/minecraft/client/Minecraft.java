// Stand-in for Minecraft's client (net.minecraft.client.Minecraft), written from this mod's callers.
// One instance exists without a window; standin.Game sets its level and player.
package net.minecraft.client;

import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Level level;
    public LocalPlayer player;
    public Screen screen;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public HitResult hitResult;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();

    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Replaces the open screen: the old one is told it was removed, the new one gets init with the GUI size; null closes. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            mouseHandler.releaseMouse();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** There is one thread in the stand-in, so the task runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlasLocation) {
        return name -> new TextureAtlasSprite(atlasLocation, name);
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    /** The attack key's first press: swings the arm. Blocks are broken by standin.Game.breakBlock, not here. */
    private boolean startAttack() {
        if (player == null) {
            return false;
        }
        player.swing(InteractionHand.MAIN_HAND);
        return false;
    }

    /** The attack key held down: the stand-in has no mining progress, so there is nothing to continue. */
    private void continueAttack(boolean leftClick) {
    }

    /** The use key: a right click on the block under the crosshair, as standin.Game plays it. */
    private void startUseItem() {
        if (player != null && hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
            standin.Game.useItemOn(InteractionHand.MAIN_HAND, blockHit);
        }
    }
}
