/*
 * Models a 6x6 panel module that holds a tweaked linked controller item and shows 27 signal levels
 * (0 to 15) on animated buttons and two tilting sticks. setNum stores the levels together with an
 * active flag, and saveData and loadData keep them in NBT. Inserting and ejecting the controller,
 * done through onItemUse and a shift-use, change state on both sides, while the item handling,
 * sound and network sync happen only on the server. When rendering, the client eases its copy of
 * the levels toward the stored ones through a static map keyed by class and position, so every
 * module object at the same spot and of the same class shares one animation state.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;
import java.util.Optional;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;

public final class TweakedControllerModule extends RectangularModule implements LegacyExternalUpdatable, IMultiInput, DashPanelsExtraLuaModule {
    /**
     * The same registry id is used to recognise an inserted item and to rebuild it on ejection; if
     * no item is registered under it, ejecting gives nothing but still empties the module.
     */
    private static final ResourceLocation TWEAKED_LINKED_CONTROLLER = ResourceLocation.fromNamespaceAndPath("create_tweaked_controllers", "tweaked_linked_controller");
    /**
     * Exponential easing rate per second; with the 0.05 s delta cap, each frame moves at most 1 -
     * e^-0.35 ≈ 0.295 of the remaining distance.
     */
    private static final float BUTTON_ANIMATION_SPEED = 7f;
    /**
     * The top-left stick tilts about this pivot point and sinks by the press distance when output
     * 19 is full.
     */
    private static final float TOP_LEFT_STICK_PIVOT_X = 0.3125f;
    private static final float TOP_LEFT_STICK_PIVOT_Y = 0.34375f;
    private static final float TOP_LEFT_STICK_PIVOT_Z = 0.203125f;
    private static final float TOP_LEFT_STICK_MAX_TILT_DEGREES = 30f;
    private static final float TOP_LEFT_STICK_PRESS_DISTANCE = 0.046875f;
    /**
     * The bottom-right stick tilts about this pivot point and sinks when output 20 is full.
     */
    private static final float BOTTOM_RIGHT_STICK_PIVOT_X = 0.125f;
    private static final float BOTTOM_RIGHT_STICK_PIVOT_Y = 0.34375f;
    private static final float BOTTOM_RIGHT_STICK_PIVOT_Z = 0.109375f;
    private static final float BOTTOM_RIGHT_STICK_MAX_TILT_DEGREES = 30f;
    private static final float BOTTOM_RIGHT_STICK_PRESS_DISTANCE = 0.046875f;
    private static final float CONTROLLER_RENDER_Y_OFFSET = -0.125f;
    /**
     * setNum needs one entry more than this count, because the extra entry carries the active
     * flag.
     */
    public static final int OUTPUT_COUNT = 3 * 9;
    /**
     * These are model indices 0 to 18: 8 and 9 are the bottom-right stick, 10 and 11 are the
     * top-left stick, and the rest are buttons.
     */
    public static final int BUTTON_MODEL_COUNT = 19;

    private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new ConcurrentHashMap<>();

    /**
     * This starts true, and loadData also treats a missing "controller" key as true, so new or
     * older saved modules count as holding a controller.
     */
    private boolean controllerInserted = true;
    private boolean controllerActive;
    private final int[] outputs = new int[OUTPUT_COUNT];
    /**
     * The client-side eased copy of outputs, scaled to 0 to 1 and rewritten on each render.
     */
    private final float[] renderOutputs = new float[OUTPUT_COUNT];

    public TweakedControllerModule(final int x, final int y) {
        super(DashPanelsExtra.LINKED_CONTROLLER_MODULE.get(), x, y, 6, 6);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // Shift-use with a controller ejects it on the server only. Both sides still return
        // SUCCESS, so this check comes before the hold path.
        if (this.controllerInserted && player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                this.ejectController(level, player);
            }
            return InteractionResult.SUCCESS;
        }

        // A hold starts only on the local client with a controller present and the right mouse
        // button held; the result is CONSUME either way, and super.onUse is never reached.
        if (level.isClientSide && player.isLocalPlayer() && this.controllerInserted && DashPanelsExtraClient.isRightMouseHeld()) {
            return DashPanelsExtraClient.startTweakedControllerHold(level, player, this)
                    ? InteractionResult.CONSUME : InteractionResult.CONSUME;
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public ItemInteractionResult onItemUse(final ItemStack stack, final Level level, final Player player) {
        // Insertion is accepted only when the module is empty and the stack is the tweaked
        // controller; any other item goes to the parent handler.
        if (!this.controllerInserted && isTweakedController(stack)) {
            this.controllerInserted = true;
            this.controllerActive = false;
            this.clearOutputs();

            if (!level.isClientSide) {
                // Creative players keep their item; everyone else loses one from the stack.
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

    public void tick(final Level level, final BlockPos blockPos, final BlockState blockState) {
        // Input arrives through setNum; nothing happens per tick.
    }

    public boolean hasController() {
        return this.controllerInserted;
    }

    @Override
    public void setNum(final List<Integer> nums) {
        // A list shorter than 28 entries is ignored completely, so a partial update never changes
        // some outputs and leaves others.
        if (nums.size() < OUTPUT_COUNT + 1) return;

        for (int i = 0; i < OUTPUT_COUNT; i++) {
            // Out-of-range levels are clamped; for example 20 is stored as 15 and -3 as 0.
            this.outputs[i] = Mth.clamp(nums.get(i), 0, 15);
        }

        this.controllerActive = nums.get(OUTPUT_COUNT) != 0;
    }

    @Override
    public void getValues(final BiConsumer<String, AnalogResult> biConsumer) {
        // No named analog outputs are exposed.
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider provider) {
        tag.putBoolean("controller", this.controllerInserted);
        tag.putBoolean("active", this.controllerActive);
        for (int i = 0; i < this.outputs.length; i++) {
            tag.putInt("out_" + i, this.outputs[i]);
        }
        return super.saveData(tag, provider);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider provider) {
        // CompoundTag returns false or 0 for missing keys, so missing outputs load as 0, and only
        // "controller" is given the true default.
        this.controllerInserted = !tag.contains("controller") || tag.getBoolean("controller");
        this.controllerActive = tag.getBoolean("active");
        for (int i = 0; i < this.outputs.length; i++) {
            this.outputs[i] = Mth.clamp(tag.getInt("out_" + i), 0, 15);
        }
        return super.loadData(tag, provider);
    }

    private void ejectController(final Level level, final Player player) {
        // This guard makes a repeated eject do nothing, so a second controller is never handed
        // out.
        if (!this.controllerInserted) return;

        final Optional<Item> tweakedController = BuiltInRegistries.ITEM.getOptional(TWEAKED_LINKED_CONTROLLER);
        tweakedController.ifPresent(item -> {
            final ItemStack stack = new ItemStack(item);
            // The item goes into the inventory if there is room and is dropped at the player
            // otherwise.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        });

        this.controllerInserted = false;
        this.controllerActive = false;
        // Only the stored outputs are zeroed; the eased render values then slide back to 0 instead
        // of snapping.
        this.clearOutputs();
        level.playSound(null, this.getParentPos(), SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.4f, 1f);
        this.sync();
    }

    private void clearOutputs() {
        for (int i = 0; i < this.outputs.length; i++) this.outputs[i] = 0;
    }

    public static boolean isTweakedController(final ItemStack stack) {
        // The registry key is compared, so any stack of that item matches whatever its count or
        // data.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(TWEAKED_LINKED_CONTROLLER);
    }

    private void sync() {
        // Without a parent block entity there is nothing to send, so the change stays local until
        // a later sync.
        if (this.parentBlockEntity != null) {
            this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(final AbstractPanelBlockEntity entity, final PoseStack poseStack, final float partialTicks, final MultiBufferSource buf, final int packedLight, final int packedOverlay) {
        // The lectern is drawn even when empty, and everything after the early return needs a
        // controller.
        DashPanelsExtraClient.LINKED_CONTROLLER_LECTERN.render(poseStack, buf, RenderType.solid(), packedLight);

        if (!this.controllerInserted) return;

        // This must run before drawing, because the button frames read renderOutputs.
        this.updateClientVisuals();

        // Whether the client is holding a tweaked controller decides between the lit and unlit
        // model sets for the base and every button.
        final boolean lit = DashPanelsExtraClient.isTweakedControllerHeld();

        poseStack.pushPose();
        poseStack.translate(0f, CONTROLLER_RENDER_Y_OFFSET, 0f);

        (lit ? DashPanelsExtraClient.TWEAKED_CONTROLLER_BASE_ON : DashPanelsExtraClient.TWEAKED_CONTROLLER_BASE_OFF)
                .render(poseStack, buf, RenderType.cutout(), packedLight);

        final PreLoadedModel[][] frames = lit
                ? DashPanelsExtraClient.TWEAKED_CONTROLLER_BUTTON_ON_FRAMES
                : DashPanelsExtraClient.TWEAKED_CONTROLLER_BUTTON_OFF_FRAMES;

        for (int i = 0; i < BUTTON_MODEL_COUNT; i++) {
            renderVisualButton(poseStack, buf, packedLight, frames, i, this.renderOutputs);
        }

        poseStack.popPose();
    }


    @OnlyIn(Dist.CLIENT)
    public static void renderVisualButton(final PoseStack poseStack, final MultiBufferSource buf, final int packedLight, final PreLoadedModel[][] frames, final int visualButton, final float[] out) {
        // Stick parts are moved by transforms instead of animation frames, so they take their own
        // paths.
        if (visualButton == 10 || visualButton == 11) {
            renderTopLeftStickPart(poseStack, buf, packedLight, frames, visualButton, out);
            return;
        }

        if (visualButton == 8 || visualButton == 9) {
            renderBottomRightStickPart(poseStack, buf, packedLight, frames, visualButton, out);
            return;
        }

        // Every other button picks an animation frame from its channel's eased level, 0 to 1.
        final float progress = visualProgress(visualButton, out);
        DashPanelsExtraClient.linkedControllerButtonFrame(frames[visualButton], progress).render(poseStack, buf, RenderType.solid(), packedLight);
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderTopLeftStickPart(final PoseStack poseStack, final MultiBufferSource buf, final int packedLight, final PreLoadedModel[][] frames, final int visualButton, final float[] out) {
        final float left = out[4];
        final float right = out[5];
        final float up = out[6];
        final float down = out[7];
        final float press = out[19];

        // Opposite directions cancel, so a stick tilts up to 30 degrees each way; for example left
        // = 1 and right = 0 gives roll 30, which is applied as -30 about Z.
        final float roll = ((left - right) * TOP_LEFT_STICK_MAX_TILT_DEGREES);
        final float pitch = ((up - down) * TOP_LEFT_STICK_MAX_TILT_DEGREES);

        poseStack.pushPose();
        // The press offset comes before the pivot transform, so a pressed stick sinks straight
        // down whatever its tilt.
        poseStack.translate(0f, -press * TOP_LEFT_STICK_PRESS_DISTANCE, 0f);
        poseStack.translate(TOP_LEFT_STICK_PIVOT_X, TOP_LEFT_STICK_PIVOT_Y, TOP_LEFT_STICK_PIVOT_Z);
        if (pitch != 0f) poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        if (roll != 0f) poseStack.mulPose(Axis.ZP.rotationDegrees(-roll));
        poseStack.translate(-TOP_LEFT_STICK_PIVOT_X, -TOP_LEFT_STICK_PIVOT_Y, -TOP_LEFT_STICK_PIVOT_Z);
        // Frame 0 is always used because the pose, not the frame, shows the stick's motion.
        DashPanelsExtraClient.linkedControllerButtonFrame(frames[visualButton], 0f).render(poseStack, buf, RenderType.solid(), packedLight);
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderBottomRightStickPart(final PoseStack poseStack, final MultiBufferSource buf, final int packedLight, final PreLoadedModel[][] frames, final int visualButton, final float[] out) {
        // This stick uses channels 0 to 3 for direction and 20 for press, while the top-left stick
        // uses 4 to 7 and 19.
        final float left = out[0];
        final float right = out[1];
        final float up = out[2];
        final float down = out[3];
        final float press = out[20];

        final float roll = ((left - right) * BOTTOM_RIGHT_STICK_MAX_TILT_DEGREES);
        final float pitch = ((up - down) * BOTTOM_RIGHT_STICK_MAX_TILT_DEGREES);

        poseStack.pushPose();
        poseStack.translate(0f, -press * BOTTOM_RIGHT_STICK_PRESS_DISTANCE, 0f);
        poseStack.translate(BOTTOM_RIGHT_STICK_PIVOT_X, BOTTOM_RIGHT_STICK_PIVOT_Y, BOTTOM_RIGHT_STICK_PIVOT_Z);
        if (pitch != 0f) poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        if (roll != 0f) poseStack.mulPose(Axis.ZP.rotationDegrees(-roll));
        poseStack.translate(-BOTTOM_RIGHT_STICK_PIVOT_X, -BOTTOM_RIGHT_STICK_PIVOT_Y, -BOTTOM_RIGHT_STICK_PIVOT_Z);
        DashPanelsExtraClient.linkedControllerButtonFrame(frames[visualButton], 0f).render(poseStack, buf, RenderType.solid(), packedLight);
        poseStack.popPose();
    }

    public static float visualProgress(final int visualButton, final float[] out) {
        // This maps each model index to the output channel it shows; an unknown index gives 0, so
        // it draws at its resting frame.
        return switch (visualButton) {
            case 0 -> out[17];
            case 1 -> out[16];
            case 2 -> out[18];
            case 3 -> out[26];
            case 4 -> out[25];
            case 5 -> out[15];
            case 6 -> out[14];
            case 7 -> out[22];
            // renderVisualButton routes 8 to 11 to the stick renderers before reaching here, so
            // these cases only matter to other callers.
            case 8, 9 -> max(out[0], out[1], out[2], out[3]); // bottom right stick
            case 10, 11 -> max(out[4], out[5], out[6], out[7]); // top left stick
            case 12 -> out[24];
            case 13 -> out[21];
            case 14 -> out[23];
            case 15 -> out[13];
            case 16 -> out[12];
            case 17 -> out[10];
            case 18 -> out[11];
            default -> 0f;
        };
    }

    private static float max(final float a, final float b, final float c, final float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    private static float max(final float a, final float b) {
        return Math.max(a, b);
    }

    @OnlyIn(Dist.CLIENT)
    private void updateClientVisuals() {
        smoothTweakedVisuals(this, this.outputs, this.renderOutputs);
    }

    @OnlyIn(Dist.CLIENT)
    public static void smoothTweakedVisuals(final moth.boxxed.panels.api.module.Module module, final int[] outputs, final float[] renderOutputs) {
        // The state is created on first use for each class-and-position key and kept from then on.
        final VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(visualStateKey(module), ignored -> new VisualState());
        final long now = System.nanoTime();
        // On the first call the delta is 0, so t is 0 and nothing moves until the next frame.
        if (state.lastNanos == 0L) {
            state.lastNanos = now;
        }

        // The delta is capped at 0.05 s so a long pause eases in gradually instead of jumping to
        // the target.
        final float deltaSeconds = Math.min((now - state.lastNanos) / 1_000_000_000.0f, 0.05f);
        state.lastNanos = now;

        final float t = 1.0f - (float) Math.exp(-BUTTON_ANIMATION_SPEED * deltaSeconds);
        // The bound is the smallest of the two array lengths and OUTPUT_COUNT, which keeps the
        // loop inside both arrays and inside state.values.
        for (int i = 0; i < Math.min(Math.min(outputs.length, renderOutputs.length), OUTPUT_COUNT); i++) {
            final float target = outputs[i] / 15f;
            // For example, with target 15/15 = 1, value 0 and a 0.05 s delta, t ≈ 0.295 and the
            // value becomes 0.295.
            state.values[i] = Mth.lerp(Mth.clamp(t, 0f, 1f), state.values[i], target);
            renderOutputs[i] = state.values[i];
        }
    }

    private static String visualStateKey(final moth.boxxed.panels.api.module.Module module) {
        // The key is made of the class name, the packed parent position and the x,y on the panel,
        // with placeholders when either position is null, so two modules only share a state if all
        // three match.
        final String parentPos = module.getParentPos() == null
                ? "no_parent"
                : Long.toString(module.getParentPos().asLong());
        final Vector2i pos = module.getPos();
        final String localPos = pos == null ? "no_pos" : pos.x + "," + pos.y;
        return module.getClass().getName() + ":" + parentPos + ":" + localPos;
    }

    private static final class VisualState {
        private final float[] values = new float[OUTPUT_COUNT];
        /**
         * A value of 0 means the state has not been stepped yet, which smoothTweakedVisuals uses
         * to start its timing.
         */
        private long lastNanos;
    }

    public VoxelShape getVoxelShape() {
        // The collision and selection box covers the whole 6x6 footprint, 5 units high.
        return Block.box(0, 0, 0, 6, 5, 6);
    }
}
