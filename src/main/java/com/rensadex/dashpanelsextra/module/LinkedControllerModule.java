/*
 * Implements a 6 by 6 panel module that holds one linked controller item, either the plain or the
 * tweaked kind, and relays its inputs as link signals. Inputs arrive through setNum in one of
 * three list layouts and are stored as direction flags, two buttons, a stick and 27 tweaked output
 * strengths. They are forwarded at once by transmitControllerLinks, which only acts on the server,
 * and tick repeats the send every fifth game tick while any input is held. Inserting and ejecting
 * go through onItemUse and onUse, and saveData and loadData carry the whole state. On the client,
 * render smooths the inputs with a time-based curve kept in a static map keyed by panel position
 * and grid slot, then draws the lectern and the animated controller.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.CreateControllerLinkCompat;
import com.rensadex.dashpanelsextra.compat.DriveByWireControllerCompat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.io.IMultiInput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;

public final class LinkedControllerModule extends RectangularModule implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
    /**
     * Registry ids compared against the held item's key to accept a controller and to rebuild one
     * when no stack was stored.
     */
    private static final ResourceLocation CREATE_LINKED_CONTROLLER = ResourceLocation.fromNamespaceAndPath("create", "linked_controller");
    private static final ResourceLocation TWEAKED_LINKED_CONTROLLER = ResourceLocation.fromNamespaceAndPath("create_tweaked_controllers", "tweaked_linked_controller");
    /**
     * Rate per second in the exponential smoothing of updateClientVisuals; higher values make
     * buttons settle faster.
     */
    private static final float BUTTON_ANIMATION_SPEED = 7.0f;
    /**
     * Values of controllerKind; CONTROLLER_NONE is set after ejecting and used by loadData when
     * nothing is inserted.
     */
    private static final int CONTROLLER_NONE = 0;
    private static final int CONTROLLER_LINKED = 1;
    private static final int CONTROLLER_TWEAKED = 2;
    private static final float WASD_STICK_MAX_TILT_DEGREES = 30.0f;
    private static final float WASD_STICK_PIVOT_X = 0.1875f;
    private static final float WASD_STICK_PIVOT_Y = 0.34375f;
    private static final float WASD_STICK_PIVOT_Z = 0.15625f;
    private static final float CONTROLLER_RENDER_Y_OFFSET = -0.125f;
    /**
     * Client smoothing state shared by every instance and keyed by visualStateKey, so a module
     * rebuilt for the same panel slot keeps its animation where it was.
     */
    private static final Map<String, LinkedVisualState> CLIENT_VISUAL_STATES = new ConcurrentHashMap<>();
    private boolean controllerInserted;
    /**
     * One of the CONTROLLER_* constants; it only counts while controllerInserted is true, as
     * isTweakedControllerInserted checks both.
     */
    private int controllerKind;
    /**
     * Holds a single-count copy of the inserted item so ejecting returns the same stack and
     * transmitting can pass its data along.
     */
    private ItemStack storedController = ItemStack.EMPTY;
    /**
     * Player who last inserted or used the controller; it becomes the link source id when set.
     */
    private UUID lastUser;
    private boolean controllerActive;
    /**
     * Stick axes are always -1, 0 or 1, derived from the opposing direction flags or clamped from
     * input.
     */
    private int stickX;
    private int stickY;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean forwardPressed;
    private boolean backwardPressed;
    private boolean bottomButton;
    private boolean topButton;
    /**
     * The render* values are eased toward the boolean and stick state, and the lastRender* values
     * hold the previous tick's render values.
     */
    private float renderX;
    private float renderY;
    private float renderLeftPressed;
    private float renderRightPressed;
    private float renderForwardPressed;
    private float renderBackwardPressed;
    private float renderBottomButton;
    private float renderTopButton;
    private float lastRenderX;
    private float lastRenderY;
    private float lastRenderLeftPressed;
    private float lastRenderRightPressed;
    private float lastRenderForwardPressed;
    private float lastRenderBackwardPressed;
    private float lastRenderBottomButton;
    private float lastRenderTopButton;
    private float lastRenderActive;
    private float renderActive;
    /**
     * Per-channel strengths for the tweaked controller, each clamped to 0..15 when set or loaded.
     */
    private final int[] tweakedOutputs = new int[27];
    private final float[] renderTweakedOutputs = new float[27];
    /**
     * Previous linked-mode press state in the order forward, backward, left, right, top, bottom,
     * passed to the link transmitter so it can compare with the new state.
     */
    private final boolean[] lastLinkedCreatePressed = new boolean[6];
    /**
     * False until the first linked-mode send after insertion, so the first send passes no previous
     * state.
     */
    private boolean sentLinkedCreateState;
    private long lastClientVisualNanos;
    public LinkedControllerModule(int x, int y) {
        // Registers under the module type at grid position x, y with a 6 by 6 footprint.
        super(DashPanelsExtra.LINKED_CONTROLLER_MODULE.get(), x, y, 6, 6);
    }
    @Override
    public InteractionResult onUse(Level level, Player player) {
        // Only the server records the user, since that id feeds linkSourceId for link sends.
        if (!level.isClientSide && this.controllerInserted) {
            this.lastUser = player.getUUID();
        }
        // Sneaking with a controller inside ejects it; the client also returns SUCCESS so the
        // swing shows without ejecting locally.
        if (this.controllerInserted && player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                this.ejectController(level, player);
            }
            return InteractionResult.SUCCESS;
        }
        // On the local client with the right mouse held, a hold session starts in the client
        // class, choosing the tweaked or plain variant by the inserted kind.
        if (level.isClientSide && player.isLocalPlayer() && this.controllerInserted && DashPanelsExtraClient.isRightMouseHeld()) {
            boolean started = this.isTweakedControllerInserted()
                    ? DashPanelsExtraClient.startTweakedControllerHold(level, player, this)
                    : DashPanelsExtraClient.startLinkedControllerHold(level, player, this);
            return started ? InteractionResult.CONSUME : InteractionResult.CONSUME;
        }
        return this.controllerInserted ? InteractionResult.CONSUME : InteractionResult.CONSUME;
    }
    @Override
    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        // Accepts a controller only into an empty module; any other item or a full module falls
        // through to the parent handling.
        if (!this.controllerInserted && (isLinkedController(stack) || isTweakedController(stack))) {
            // These fields are set on both sides so the client shows the insertion at once, while
            // shrinking the stack, the sound and sync run only on the server.
            this.controllerInserted = true;
            this.controllerKind = isTweakedController(stack) ? CONTROLLER_TWEAKED : CONTROLLER_LINKED;
            this.storedController = stack.copy();
            // Stores exactly one item even if the player held a larger stack.
            this.storedController.setCount(1);
            this.lastUser = player.getUUID();
            this.controllerActive = false;
            this.stickX = 0;
            this.stickY = 0;
            this.leftPressed = this.rightPressed = this.forwardPressed = this.backwardPressed = false;
            this.bottomButton = this.topButton = false;
            this.clearTweakedOutputs();
            // Forgets the previous press state so the first send for the new controller carries no
            // stale comparison.
            this.resetLinkedCreateState();
            if (!level.isClientSide) {
                // Creative players keep their stack; others lose one item.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                level.playSound(null, this.getParentPos(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.4f, 1f);
                this.sync();
            }
            return ItemInteractionResult.SUCCESS;
        }
        return super.onItemUse(stack, level, player);
    }
    public void tick(Level level, BlockPos pos, BlockState state) {
        // Repeats the current state every fifth game tick while the controller is active and at
        // least one input is held, so receivers keep seeing held inputs; released states are sent
        // only once by setNum or ejectController.
        if (!level.isClientSide && this.controllerInserted && this.controllerActive && this.hasHeldControllerInput() && level.getGameTime() % 5L == 0L) {
            this.transmitControllerLinks();
        }
        // Saves this tick's render values before easing, so each lastRender field trails its
        // render field by one tick.
        this.lastRenderX = this.renderX;
        this.lastRenderY = this.renderY;
        this.lastRenderLeftPressed = this.renderLeftPressed;
        this.lastRenderRightPressed = this.renderRightPressed;
        this.lastRenderForwardPressed = this.renderForwardPressed;
        this.lastRenderBackwardPressed = this.renderBackwardPressed;
        this.lastRenderBottomButton = this.renderBottomButton;
        this.lastRenderTopButton = this.renderTopButton;
        this.lastRenderActive = this.renderActive;
        // Moves a quarter of the remaining distance per tick; from 0 toward 1 the value goes 0.25,
        // 0.4375, 0.578 and so on.
        this.renderX = org.joml.Math.lerp(this.renderX, this.stickX, 0.25f);
        this.renderY = org.joml.Math.lerp(this.renderY, this.stickY, 0.25f);
        this.renderLeftPressed = org.joml.Math.lerp(this.renderLeftPressed, this.leftPressed ? 1f : 0f, 0.25f);
        this.renderRightPressed = org.joml.Math.lerp(this.renderRightPressed, this.rightPressed ? 1f : 0f, 0.25f);
        this.renderForwardPressed = org.joml.Math.lerp(this.renderForwardPressed, this.forwardPressed ? 1f : 0f, 0.25f);
        this.renderBackwardPressed = org.joml.Math.lerp(this.renderBackwardPressed, this.backwardPressed ? 1f : 0f, 0.25f);
        this.renderBottomButton = org.joml.Math.lerp(this.renderBottomButton, this.bottomButton ? 1f : 0f, 0.25f);
        this.renderTopButton = org.joml.Math.lerp(this.renderTopButton, this.topButton ? 1f : 0f, 0.25f);
        // The active glow eases faster, at 0.45 per tick.
        this.renderActive = org.joml.Math.lerp(this.renderActive, this.controllerActive ? 1f : 0f, 0.45f);
    }

    /**
     * In tweaked mode any output above zero counts as held; otherwise any of the six flags counts,
     * and the stick needs no check because it derives from those flags.
     */
    private boolean hasHeldControllerInput() {
        if (this.isTweakedControllerInserted()) {
            for (int output : this.tweakedOutputs) {
                if (output > 0) {
                    return true;
                }
            }
            return false;
        }
        return this.leftPressed || this.rightPressed || this.forwardPressed || this.backwardPressed || this.bottomButton || this.topButton;
    }
    public boolean hasController() {
        return this.controllerInserted;
    }
    public boolean isTweakedControllerInserted() {
        return this.controllerInserted && this.controllerKind == CONTROLLER_TWEAKED;
    }
    public int getStickX() {
        return this.stickX;
    }
    public int getStickY() {
        return this.stickY;
    }
    public boolean isBottomButtonPressed() {
        return this.bottomButton;
    }
    public boolean isTopButtonPressed() {
        return this.topButton;
    }
    @Override
    public void setNum(List<Integer> values) {
        // Tweaked layout: 27 strengths then the active flag at index 27; with a plain controller
        // inserted a 28-value list is read by the 7-value branch instead.
        if (this.isTweakedControllerInserted() && values.size() >= 28) {
            for (int i = 0; i < this.tweakedOutputs.length; i++) {
                // Each strength is clamped, so 20 becomes 15 and -3 becomes 0.
                this.tweakedOutputs[i] = Mth.clamp(values.get(i), 0, 15);
            }

            this.controllerActive = values.get(27) != 0;
            // Channels 0 to 3 drive the direction flags, channel 10 the top button and channel 11
            // the bottom button.
            this.leftPressed = this.tweakedOutputs[0] > 0;
            this.rightPressed = this.tweakedOutputs[1] > 0;
            this.forwardPressed = this.tweakedOutputs[2] > 0;
            this.backwardPressed = this.tweakedOutputs[3] > 0;
            // Opposing flags cancel: left and right both pressed gives stickX 0.
            this.stickX = (this.rightPressed ? 1 : 0) - (this.leftPressed ? 1 : 0);
            this.stickY = (this.forwardPressed ? 1 : 0) - (this.backwardPressed ? 1 : 0);
            this.bottomButton = this.tweakedOutputs[11] > 0;
            this.topButton = this.tweakedOutputs[10] > 0;
            this.transmitControllerLinks();
            return;
        }
        // Flag layout: left, right, forward, backward, bottom, top, active, any non-zero meaning
        // on; for example 0,1,1,0,0,0,1 gives stickX 1, stickY 1 and active true.
        if (values.size() >= 7) {
            this.leftPressed = values.getFirst() != 0;
            this.rightPressed = values.get(1) != 0;
            this.forwardPressed = values.get(2) != 0;
            this.backwardPressed = values.get(3) != 0;
            this.bottomButton = values.get(4) != 0;
            this.topButton = values.get(5) != 0;
            this.controllerActive = values.get(6) != 0;
            this.stickX = (this.rightPressed ? 1 : 0) - (this.leftPressed ? 1 : 0);
            this.stickY = (this.forwardPressed ? 1 : 0) - (this.backwardPressed ? 1 : 0);
            this.transmitControllerLinks();
            return;
        }
        // Stick layout: stick x and y, bottom, top, active; the directions come from the stick
        // sign, so 5 becomes stickX 1 with rightPressed true.
        if (values.size() < 5) return;
        this.stickX = Mth.clamp(values.getFirst(), -1, 1);
        this.stickY = Mth.clamp(values.get(1), -1, 1);
        this.leftPressed = this.stickX < 0;
        this.rightPressed = this.stickX > 0;
        this.forwardPressed = this.stickY > 0;
        this.backwardPressed = this.stickY < 0;
        this.bottomButton = values.get(2) != 0;
        this.topButton = values.get(3) != 0;
        this.controllerActive = values.get(4) != 0;
        this.transmitControllerLinks();
    }
    @Override
    public void getValues(BiConsumer<String, IMultiInput.AnalogResult> consumer) {
    }
    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes every input field, plus 27 keys tweaked_out_0 to tweaked_out_26, before the
        // parent module adds its own data.
        tag.putBoolean("controller", this.controllerInserted);
        tag.putInt("controller_kind", this.controllerKind);
        // The user and stack keys are written only when present, and loadData reads their absence
        // as null and an empty stack.
        if (this.lastUser != null) {
            tag.putUUID("last_user", this.lastUser);
        }
        if (!this.storedController.isEmpty()) {
            tag.put("controller_stack", this.storedController.save(registries));
        }
        tag.putBoolean("active", this.controllerActive);
        tag.putInt("stick_x", this.stickX);
        tag.putInt("stick_y", this.stickY);
        tag.putBoolean("left", this.leftPressed);
        tag.putBoolean("right", this.rightPressed);
        tag.putBoolean("forward", this.forwardPressed);
        tag.putBoolean("backward", this.backwardPressed);
        tag.putBoolean("bottom_button", this.bottomButton);
        tag.putBoolean("top_button", this.topButton);
        for (int i = 0; i < this.tweakedOutputs.length; i++) {
            tag.putInt("tweaked_out_" + i, this.tweakedOutputs[i]);
        }
        return super.saveData(tag, registries);
    }
    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        this.controllerInserted = tag.getBoolean("controller");
        // Tags without a kind key load as a plain linked controller if one is inserted, or as
        // none.
        this.controllerKind = tag.contains("controller_kind") ? tag.getInt("controller_kind") : (this.controllerInserted ? CONTROLLER_LINKED : CONTROLLER_NONE);
        this.lastUser = tag.hasUUID("last_user") ? tag.getUUID("last_user") : null;
        this.storedController = tag.contains("controller_stack")
                ? ItemStack.parseOptional(registries, tag.getCompound("controller_stack"))
                : ItemStack.EMPTY;
        this.controllerActive = tag.getBoolean("active");
        // Stick values are clamped and each direction flag is set if either its saved flag or the
        // stick sign says so.
        this.stickX = Mth.clamp(tag.getInt("stick_x"), -1, 1);
        this.stickY = Mth.clamp(tag.getInt("stick_y"), -1, 1);
        this.leftPressed = tag.getBoolean("left") || this.stickX < 0;
        this.rightPressed = tag.getBoolean("right") || this.stickX > 0;
        this.forwardPressed = tag.getBoolean("forward") || this.stickY > 0;
        this.backwardPressed = tag.getBoolean("backward") || this.stickY < 0;
        this.bottomButton = tag.getBoolean("bottom_button");
        this.topButton = tag.getBoolean("top_button");
        // Render and previous-render values are snapped to the loaded state so nothing animates in
        // from zero after loading.
        this.renderX = this.stickX;
        this.renderY = this.stickY;
        this.renderLeftPressed = this.leftPressed ? 1f : 0f;
        this.renderRightPressed = this.rightPressed ? 1f : 0f;
        this.renderForwardPressed = this.forwardPressed ? 1f : 0f;
        this.renderBackwardPressed = this.backwardPressed ? 1f : 0f;
        this.renderBottomButton = this.bottomButton ? 1f : 0f;
        this.renderTopButton = this.topButton ? 1f : 0f;
        this.lastRenderX = this.renderX;
        this.lastRenderY = this.renderY;
        this.lastRenderLeftPressed = this.renderLeftPressed;
        this.lastRenderRightPressed = this.renderRightPressed;
        this.lastRenderForwardPressed = this.renderForwardPressed;
        this.lastRenderBackwardPressed = this.renderBackwardPressed;
        this.lastRenderBottomButton = this.renderBottomButton;
        this.lastRenderTopButton = this.renderTopButton;
        this.renderActive = this.controllerActive ? 1f : 0f;
        this.lastRenderActive = this.renderActive;
        for (int i = 0; i < this.tweakedOutputs.length; i++) {
            this.tweakedOutputs[i] = Mth.clamp(tag.getInt("tweaked_out_" + i), 0, 15);
        }
        return super.loadData(tag, registries);
    }
    /**
     * Returns the stored stack, or a fresh one of the current kind if none was stored, to the
     * inventory, dropping it at the player when the inventory is full.
     */
    private void ejectController(Level level, Player player) {
        if (!this.controllerInserted) return;
        ItemStack stack = this.storedController.isEmpty() ? this.fallbackControllerStack() : this.storedController.copy();
        if (!stack.isEmpty() && !player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        // Inputs are cleared and sent while controllerInserted is still true, because
        // transmitControllerLinks returns early once it is false; that send tells receivers every
        // input is released.
        this.controllerActive = false;
        this.stickX = this.stickY = 0;
        this.leftPressed = this.rightPressed = this.forwardPressed = this.backwardPressed = false;
        this.bottomButton = this.topButton = false;
        this.clearTweakedOutputs();
        this.transmitControllerLinks();
        this.resetLinkedCreateState();
        // Only after that send is the module emptied and the delta state reset.
        this.controllerInserted = false;
        this.controllerKind = CONTROLLER_NONE;
        this.storedController = ItemStack.EMPTY;
        level.playSound(null, this.getParentPos(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.4f, 1f);
        this.sync();
    }
    private static boolean isLinkedController(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(CREATE_LINKED_CONTROLLER);
    }

    private static boolean isTweakedController(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(TWEAKED_LINKED_CONTROLLER);
    }

    private void clearTweakedOutputs() {
        for (int i = 0; i < this.tweakedOutputs.length; i++) {
            this.tweakedOutputs[i] = 0;
        }
    }

    /**
     * Builds a one-item stack of the current kind's registry id, or an empty stack if the id is
     * not registered; ejectController calls it before clearing the kind.
     */
    private ItemStack fallbackControllerStack() {
        ResourceLocation id = this.isTweakedControllerInserted() ? TWEAKED_LINKED_CONTROLLER : CREATE_LINKED_CONTROLLER;
        return BuiltInRegistries.ITEM.getOptional(id)
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }
    private void transmitControllerLinks() {
        // Sends nothing without a controller, a parent, a level, on the client, or when no stack
        // can be found.
        if (!this.controllerInserted || this.parentBlockEntity == null) return;
        Level level = this.parentBlockEntity.getLevel();
        if (level == null || level.isClientSide) return;
        ItemStack controller = this.storedController.isEmpty() ? this.fallbackControllerStack() : this.storedController;
        if (controller.isEmpty()) return;
        try {
            if (this.isTweakedControllerInserted()) {
                // Tweaked mode hands the 27 strengths to both compat transmitters and skips the
                // linked path.
                CreateControllerLinkCompat.transmitTweaked(level, this.linkPosition(), this.linkSourceId(), controller, this.tweakedOutputs);
                DriveByWireControllerCompat.transmitTweaked(level, controller, this.tweakedOutputs);
                return;
            }
            boolean[] createPressed = new boolean[]{this.forwardPressed, this.backwardPressed, this.leftPressed, this.rightPressed, this.topButton, this.bottomButton};
            boolean[] driveByWirePressed = new boolean[]{this.forwardPressed, this.backwardPressed, this.leftPressed, this.rightPressed, this.topButton, this.bottomButton};
            // The linked path passes the previous press state only after a first send, then copies
            // the new state into lastLinkedCreatePressed for the next comparison.
            CreateControllerLinkCompat.transmitLinkedState(level, this.linkPosition(), this.linkSourceId(), controller, createPressed, this.sentLinkedCreateState ? this.lastLinkedCreatePressed : null);
            System.arraycopy(createPressed, 0, this.lastLinkedCreatePressed, 0, this.lastLinkedCreatePressed.length);
            this.sentLinkedCreateState = true;
            DriveByWireControllerCompat.transmitLinked(level, controller, driveByWirePressed);
        } catch (LinkageError | RuntimeException ignored) {}
    }
    private void resetLinkedCreateState() {
        Arrays.fill(this.lastLinkedCreatePressed, false);
        this.sentLinkedCreateState = false;
    }

    private BlockPos linkPosition() {
        // Falls back to the origin when the module has no parent.
        return this.getParentPos() == null ? BlockPos.ZERO : this.getParentPos();
    }

    private UUID linkSourceId() {
        if (this.lastUser != null) return this.lastUser;
        // Without a known user, derive a stable id from the panel position and grid slot
        Vector2i grid = this.getPos();
        // For example parent position p and grid slot 2,3 give the key
        // dashpanelsextra:lectern:p:2,3, which always hashes to the same name-based UUID.
        String key = "dashpanelsextra:lectern:" + (this.getParentPos() == null ? "no_parent" : this.getParentPos().asLong()) + ":" + (grid == null ? "no_pos" : grid.x + "," + grid.y);
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
    private void sync() {
        if (this.parentBlockEntity != null) {
            // Pushes the parent's data to clients so the insert or eject is seen there.
            this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
        }
    }
    @OnlyIn(Dist.CLIENT)
    @Override
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The lectern is drawn even when empty; the controller parts only when one is inserted.
        DashPanelsExtraClient.LINKED_CONTROLLER_LECTERN.render(poseStack, bufferSource, RenderType.solid(), packedLight);
        if (!this.controllerInserted) return;

        // Refreshes the render values from the time-based smoothing before they are read below.
        this.updateClientVisuals();
        if (this.isTweakedControllerInserted()) {
            this.renderTweakedController(poseStack, bufferSource, packedLight);
            return;
        }
        float left = this.renderLeftPressed;
        float right = this.renderRightPressed;
        float forward = this.renderForwardPressed;
        float backward = this.renderBackwardPressed;
        float bottom = this.renderBottomButton;
        float top = this.renderTopButton;
        // Whether the client is holding a linked controller session selects the on or off model
        // set.
        boolean lit = DashPanelsExtraClient.isLinkedControllerHeld();

        poseStack.pushPose();
        // Lowers the controller model by an eighth of a block; push and pop keep the offset from
        // reaching later draws.
        poseStack.translate(0.0f, CONTROLLER_RENDER_Y_OFFSET, 0.0f);
        (lit ? DashPanelsExtraClient.LINKED_CONTROLLER_BASE_ON : DashPanelsExtraClient.LINKED_CONTROLLER_BASE_OFF).render(poseStack, bufferSource, RenderType.cutout(), packedLight);
        // Each button model picks a frame from its eased press amount, 0 for up and 1 for fully
        // pressed.
        renderButton(poseStack, bufferSource, packedLight, lit ? DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_BOTTOM_ON_FRAMES : DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_BOTTOM_OFF_FRAMES, forward);
        renderButton(poseStack, bufferSource, packedLight, lit ? DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_LEFT_ON_FRAMES : DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_LEFT_OFF_FRAMES, right);
        renderButton(poseStack, bufferSource, packedLight, lit ? DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_RIGHT_ON_FRAMES : DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_RIGHT_OFF_FRAMES, left);
        renderButton(poseStack, bufferSource, packedLight, lit ? DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_TOP_ON_FRAMES : DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_TOP_OFF_FRAMES, backward);
        renderButton(poseStack, bufferSource, packedLight, lit ? DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_SHIFT_ON_FRAMES : DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_SHIFT_OFF_FRAMES, top);
        renderButton(poseStack, bufferSource, packedLight, lit ? DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_SPACE_ON_FRAMES : DashPanelsExtraClient.LINKED_CONTROLLER_BUTTON_SPACE_OFF_FRAMES, bottom);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderTweakedController(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        boolean lit = DashPanelsExtraClient.isTweakedControllerHeld();
        poseStack.pushPose();
        poseStack.translate(0.0f, CONTROLLER_RENDER_Y_OFFSET, 0.0f);
        (lit ? DashPanelsExtraClient.TWEAKED_CONTROLLER_BASE_ON : DashPanelsExtraClient.TWEAKED_CONTROLLER_BASE_OFF)
                .render(poseStack, bufferSource, RenderType.cutout(), packedLight);
        PreLoadedModel[][] frames = lit
                ? DashPanelsExtraClient.TWEAKED_CONTROLLER_BUTTON_ON_FRAMES
                : DashPanelsExtraClient.TWEAKED_CONTROLLER_BUTTON_OFF_FRAMES;
        // Draws 19 visual buttons, each reading its press amount from renderTweakedOutputs through
        // TweakedControllerModule.
        for (int i = 0; i < 19; i++) {
            TweakedControllerModule.renderVisualButton(poseStack, bufferSource, packedLight, frames, i, this.renderTweakedOutputs);
        }
        poseStack.popPose();
    }
    @OnlyIn(Dist.CLIENT)
    private static void renderButton(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, PreLoadedModel[] frames, float pressed) {
        // The frame chosen for the press amount is drawn with the solid render type.
        DashPanelsExtraClient.linkedControllerButtonFrame(frames, pressed).render(poseStack, bufferSource, RenderType.solid(), packedLight);
    }
    @OnlyIn(Dist.CLIENT)
    private void updateClientVisuals() {
        // One smoothing state per panel slot, created on first render.
        LinkedVisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(visualStateKey(this), ignored -> new LinkedVisualState());
        long now = System.nanoTime();
        // On the first frame the elapsed time is zero, so the step is zero and nothing moves.
        if (state.lastNanos == 0L) {
            state.lastNanos = now;
        }

        // Elapsed time is capped at 0.05 seconds so a long pause does not jump straight to the
        // target.
        float seconds = Math.min((now - state.lastNanos) / 1_000_000_000.0f, 0.05f);
        state.lastNanos = now;
        // Frame-rate independent easing: with 0.05 seconds, step is 1 - exp(-0.35), about 0.30 of
        // the remaining distance.
        float step = 1.0f - (float) Math.exp(-BUTTON_ANIMATION_SPEED * seconds);
        state.x = approach(state.x, this.stickX, step);
        state.y = approach(state.y, this.stickY, step);
        state.left = approach(state.left, this.leftPressed ? 1.0f : 0.0f, step);
        state.right = approach(state.right, this.rightPressed ? 1.0f : 0.0f, step);
        state.forward = approach(state.forward, this.forwardPressed ? 1.0f : 0.0f, step);
        state.backward = approach(state.backward, this.backwardPressed ? 1.0f : 0.0f, step);
        state.bottom = approach(state.bottom, this.bottomButton ? 1.0f : 0.0f, step);
        state.top = approach(state.top, this.topButton ? 1.0f : 0.0f, step);
        state.active = approach(state.active, this.controllerActive ? 1.0f : 0.0f, step);

        // Copies the smoothed values into the render fields, replacing what tick eased them to.
        this.renderX = state.x;
        this.renderY = state.y;
        this.renderLeftPressed = state.left;
        this.renderRightPressed = state.right;
        this.renderForwardPressed = state.forward;
        this.renderBackwardPressed = state.backward;
        this.renderBottomButton = state.bottom;
        this.renderTopButton = state.top;
        this.renderActive = state.active;
        TweakedControllerModule.smoothTweakedVisuals(this, this.tweakedOutputs, this.renderTweakedOutputs);
    }
    private static float approach(float value, float target, float step) {
        // Linear interpolation with the step clamped to 0..1, so the value never overshoots the
        // target.
        return Mth.lerp(Mth.clamp(step, 0.0f, 1.0f), value, target);
    }
    private static String visualStateKey(moth.boxxed.panels.api.module.Module module) {
        String parent = module.getParentPos() == null ? "no_parent" : Long.toString(module.getParentPos().asLong());
        Vector2i pos = module.getPos();
        String grid = pos == null ? "no_pos" : pos.x + "," + pos.y;
        // Key shaped as class name, parent position long, grid x,y and a linked suffix, so
        // separate modules on the same panel keep separate states.
        return module.getClass().getName() + ":" + parent + ":" + grid + ":linked";
    }
    /**
     * Smoothed values and the timestamp of the last frame for one module slot on the client.
     */
    private static final class LinkedVisualState {
        private float x;
        private float y;
        private float left;
        private float right;
        private float forward;
        private float backward;
        private float bottom;
        private float top;
        private float active;
        private long lastNanos;
    }
    public VoxelShape getVoxelShape() {
        // Collision box in block pixel units: 6 wide, 5 tall and 6 deep.
        return Block.box(0, 0, 0, 6, 5, 6);
    }
}
