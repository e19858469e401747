package com.rensadex.dashpanelsextra;

import com.rensadex.dashpanelsextra.client.FlapControlLeverHoldInteraction;
import com.rensadex.dashpanelsextra.client.FlipSwitchHoldInteraction;
import com.rensadex.dashpanelsextra.client.HandleSwitchHoldInteraction;
import com.rensadex.dashpanelsextra.client.KeyLockHoldInteraction;
import com.rensadex.dashpanelsextra.client.MicrophoneModuleHoldInteraction;
import com.rensadex.dashpanelsextra.client.ModuleStatusOverlay;
import com.rensadex.dashpanelsextra.client.RadioModuleHoldInteraction;
import com.rensadex.dashpanelsextra.client.ScreenModuleFeedScreen;
import com.rensadex.dashpanelsextra.client.SpeakerModuleHoldInteraction;
import com.rensadex.dashpanelsextra.client.YokeHoldInteraction;
import com.rensadex.dashpanelsextra.module.FlapControlLeverModule;
import com.rensadex.dashpanelsextra.module.FlipSwitchModule;
import com.rensadex.dashpanelsextra.module.HandleSwitchModule;
import com.rensadex.dashpanelsextra.module.KeyLockModule;
import com.rensadex.dashpanelsextra.module.MicrophoneModule;
import com.rensadex.dashpanelsextra.module.RadioModule;
import com.rensadex.dashpanelsextra.module.SpeakerModule;
import com.rensadex.dashpanelsextra.module.YokeModule;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;
import moth.boxxed.panels.util.PreLoadedModel;
import moth.boxxed.panels.util.PreLoadedModelHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With dist set to CLIENT, this entry point is only loaded on the physical client, so it may
 * reference client-only classes like Minecraft and the screens.
 */
@Mod(value = "dashpanelsextra", dist = Dist.CLIENT)
public final class DashPanelsExtraClient {
    /**
     * Frame models are loaded as frame_0 through frame_(count - 1), so each count fixes how many
     * frame models are expected. The lookup methods clamp their indices to these same bounds.
     */
    private static final int HANDLE_SWITCH_ANIMATION_FRAMES = 9;
    private static final int GAUGE_LEVELS = 16;
    private static final int FLAP_CONTROL_LEVER_FRAME_COUNT = 61;
    private static final int YOKE_ROD_FRAME_COUNT = 41;
    private static final int YOKE_HANDLE_FRAME_COUNT = 9;

    public static final PreLoadedModel HANDLE_SWITCH_OFF = model("handle_switch/off");
    public static final PreLoadedModel HANDLE_SWITCH_ON = model("handle_switch/on");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_OFF = model("momentary_caution_switch/off");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_ON = model("momentary_caution_switch/on");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_BASE = model("momentary_caution_switch/base");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_BUTTON = model("momentary_caution_switch/button");
    public static final PreLoadedModel GAUGE_BASE = model("gauge/base");
    public static final PreLoadedModel GAUGE_NEEDLE = model("gauge/needle");
    public static final PreLoadedModel EXTENDED_SWITCH_BASE = model("extended_switch/base");
    public static final PreLoadedModel EXTENDED_SWITCH_LEVER = model("extended_switch/lever");
    public static final PreLoadedModel EXTENDED_SWITCH_BASE_ON = model("extended_switch/base_on");
    public static final PreLoadedModel EXTENDED_SWITCH_LEVER_ON = model("extended_switch/lever_on");
    public static final PreLoadedModel FLIP_SWITCH_BASE = model("flip_switch/base");
    public static final PreLoadedModel FLIP_SWITCH_LEVER = model("flip_switch/lever");
    public static final PreLoadedModel HORIZONTAL_WIRING_DASH = model("wiring/horizontal_wiring_dash");
    public static final PreLoadedModel HORIZONTAL_WIRING_LINE = model("wiring/horizontal_wiring_line");
    public static final PreLoadedModel VERTICAL_WIRING_DASH = model("wiring/vertical_wiring_dash");
    public static final PreLoadedModel VERTICAL_WIRING_LINE = model("wiring/vertical_wiring_line");
    public static final PreLoadedModel WIRING_NUB = model("wiring/wiring_nub");
    public static final PreLoadedModel SMALL_LABEL = model("label/small_label");
    public static final PreLoadedModel WIDE_INDICATOR_BULB_BASE = model("wide_indicator_bulb/base");
    public static final PreLoadedModel WIDE_INDICATOR_BULB_OFF = model("wide_indicator_bulb/bulb_off");
    public static final PreLoadedModel WIDE_INDICATOR_BULB_ON = model("wide_indicator_bulb/bulb_on");
    public static final PreLoadedModel YOKE_BASE = model("yoke/base");
    public static final PreLoadedModel YOKE_BAR = model("yoke/bar");
    public static final PreLoadedModel YOKE_RUBBER = model("yoke/rubber");
    public static final PreLoadedModel YOKE_ROD = model("yoke/rod");
    public static final PreLoadedModel YOKE_HANDLE_OFF = model("yoke/handle_off");
    public static final PreLoadedModel YOKE_HANDLE_ON = model("yoke/handle_on");
    public static final PreLoadedModel SCREEN_MODULE = model("screen_module/screen_module");
    public static final PreLoadedModel RADIO_MODULE_BASE = model("radio_module/base");
    public static final PreLoadedModel RADIO_MODULE_FREQUENCY_KNOB = model("radio_module/frequency_knob");
    public static final PreLoadedModel RADIO_MODULE_POWER_KNOB = model("radio_module/power_knob");
    public static final PreLoadedModel SPEAKER_MODULE_BASE_OFF = model("speaker_module/base_off");
    public static final PreLoadedModel SPEAKER_MODULE_BASE_ON = model("speaker_module/base_on");
    public static final PreLoadedModel SPEAKER_MODULE_VOLUME_KNOB = model("speaker_module/volume_knob");
    public static final PreLoadedModel SPEAKER_MODULE_MODE_KNOB = model("speaker_module/mode_knob");
    public static final PreLoadedModel COMPUTER_MODULE = model("computer_module/computer_module");
    public static final PreLoadedModel MICROPHONE_MODULE_OFF = model("microphone_module/off");
    public static final PreLoadedModel MICROPHONE_MODULE_ON = model("microphone_module/on");
    public static final PreLoadedModel MICROPHONE_MODULE_KNOB_OFF = model("microphone_module/knob_off");
    public static final PreLoadedModel MICROPHONE_MODULE_KNOB_ON = model("microphone_module/knob_on");
    public static final PreLoadedModel MICROPHONE_MODULE_POWER_BUTTON_OFF = model("microphone_module/power_button_off");
    public static final PreLoadedModel MICROPHONE_MODULE_POWER_BUTTON_ON = model("microphone_module/power_button_on");
    public static final PreLoadedModel VOICE_DETECTOR_OFF = model("voice_detector/off");
    public static final PreLoadedModel VOICE_DETECTOR_ON = model("voice_detector/on");
    public static final PreLoadedModel KEY_LOCK_BASE = model("key_lock/base");
    public static final PreLoadedModel KEY_LOCK_BASE_ON = model("key_lock/base_on");
    public static final PreLoadedModel KEY_LOCK_KEY_OFF = model("key_lock/key_off");
    public static final PreLoadedModel KEY_LOCK_KEY_ON = model("key_lock/key_on");

    public static final HandleSwitchHoldInteraction HANDLE_SWITCH_HOLD = new HandleSwitchHoldInteraction();
    public static final FlapControlLeverHoldInteraction FLAP_CONTROL_LEVER_HOLD = new FlapControlLeverHoldInteraction();
    public static final FlipSwitchHoldInteraction FLIP_SWITCH_HOLD = new FlipSwitchHoldInteraction();
    public static final YokeHoldInteraction YOKE_HOLD = new YokeHoldInteraction();
    public static final RadioModuleHoldInteraction RADIO_MODULE_HOLD = new RadioModuleHoldInteraction();
    public static final SpeakerModuleHoldInteraction SPEAKER_MODULE_HOLD = new SpeakerModuleHoldInteraction();
    public static final MicrophoneModuleHoldInteraction MICROPHONE_MODULE_HOLD = new MicrophoneModuleHoldInteraction();
    public static final KeyLockHoldInteraction KEY_LOCK_HOLD = new KeyLockHoldInteraction();

    /**
     * Every frame model is created once during class initialisation. Frame lookups at render time
     * therefore only index these arrays.
     */
    private static final PreLoadedModel[] HANDLE_SWITCH_FRAMES = handleSwitchFrames();
    private static final PreLoadedModel[] GAUGE_FRAMES = gaugeFrames();
    private static final PreLoadedModel[] FLAP_CONTROL_LEVER_FRAMES = flapControlLeverFrames();
    private static final PreLoadedModel[] FLAP_CONTROL_LEVER_INDICATOR_FRAMES = flapControlLeverIndicatorFrames();
    private static final PreLoadedModel[] YOKE_ROD_FRAMES = yokeRodFrames();
    private static final PreLoadedModel[] YOKE_HANDLE_FRAMES = yokeHandleFrames();

    /**
     * The hold interactions are registered with the shared manager. The status overlay listens on
     * the game event bus, while the two model handler listeners go on this mod's own event bus.
     */
    public DashPanelsExtraClient(ModContainer modContainer, IEventBus modEventBus) {
        ModuleHoldInteractionManager.register(HANDLE_SWITCH_HOLD);
        ModuleHoldInteractionManager.register(FLAP_CONTROL_LEVER_HOLD);
        ModuleHoldInteractionManager.register(FLIP_SWITCH_HOLD);
        ModuleHoldInteractionManager.register(YOKE_HOLD);
        ModuleHoldInteractionManager.register(RADIO_MODULE_HOLD);
        ModuleHoldInteractionManager.register(SPEAKER_MODULE_HOLD);
        ModuleHoldInteractionManager.register(MICROPHONE_MODULE_HOLD);
        ModuleHoldInteractionManager.register(KEY_LOCK_HOLD);
        NeoForge.EVENT_BUS.addListener(ModuleStatusOverlay::onRenderGui);
        modEventBus.addListener(PreLoadedModelHandler::registerAdditional);
        modEventBus.addListener(PreLoadedModelHandler::bakingCompleted);
    }

    /**
     * Every model lives in the dashpanelsextra namespace under "block/". For example, "gauge/base"
     * becomes dashpanelsextra:block/gauge/base.
     */
    private static PreLoadedModel model(String path) {
        return PreLoadedModel.create(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "block/" + path));
    }

    /**
     * This replaces whatever screen is currently open with the feed screen for this feed and
     * cassette.
     */
    public static void openScreenModuleFeed(java.util.UUID feedId, ItemStack cassette) {
        Minecraft.getInstance().setScreen(new ScreenModuleFeedScreen(feedId, cassette));
    }

    public static void renderVistaMedia(java.util.UUID feedId, ItemStack cassette, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        // The renderer is looked up reflectively so it stays optional; if it cannot be loaded nothing is drawn.
        try {
            Class<?> renderer = Class.forName("com.rensadex.dashpanelsextra.client.VistaViewfinderFeedRenderer");
            // invoke(null, ...) only works if render is static. Anything render itself throws
            // arrives wrapped in InvocationTargetException, so it is swallowed by the same catch
            // and the frame is simply not drawn.
            renderer.getMethod("render", java.util.UUID.class, ItemStack.class, PoseStack.class, MultiBufferSource.class, float.class, int.class)
                    .invoke(null, feedId, cassette, poseStack, bufferSource, partialTick, packedLight);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    public static PreLoadedModel handleSwitchFrame(float progress) {
        float clampedProgress = Math.max(0.0F, Math.min(1.0F, progress));
        // Clamps the progress to [0, 1], scales it to frames 0..8 and rounds. For example, 0.5
        // gives frame 4 and 0.07 gives 0.56, which rounds to frame 1. A NaN progress survives the
        // clamp, but Math.round(NaN) is 0, so it shows frame 0.
        int frame = Math.round(clampedProgress * (HANDLE_SWITCH_ANIMATION_FRAMES - 1));
        return HANDLE_SWITCH_FRAMES[frame];
    }

    private static PreLoadedModel[] handleSwitchFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[HANDLE_SWITCH_ANIMATION_FRAMES];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("handle_switch/frames/frame_" + i);
        }

        return frames;
    }

    public static PreLoadedModel gaugeFrame(int power) {
        // The power is clamped rather than rejected, so a value below 0 shows level 0 and anything
        // above 15 shows level 15.
        int frame = Math.max(0, Math.min(GAUGE_LEVELS - 1, power));
        return GAUGE_FRAMES[frame];
    }

    private static PreLoadedModel[] gaugeFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[GAUGE_LEVELS];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("gauge/level_" + i);
        }

        return frames;
    }

    /**
     * Each hold interaction is a single shared instance, so only one flap lever hold can run at a
     * time. While a hold is active, the call returns false and does not touch the module.
     */
    public static boolean startFlapControlLeverHold(Level level, Player player, FlapControlLeverModule module) {
        if (FLAP_CONTROL_LEVER_HOLD.isActive()) {
            return false;
        }

        if (!FLAP_CONTROL_LEVER_HOLD.isActive()) {
            FLAP_CONTROL_LEVER_HOLD.startHold(level, player, module);
        }

        return true;
    }

    /**
     * Returns false and does nothing while a handle switch hold is already running. Otherwise it
     * starts one on the given module.
     */
    public static boolean startHandleSwitchHold(Level level, Player player, HandleSwitchModule module) {
        if (HANDLE_SWITCH_HOLD.isActive()) {
            return false;
        }

        HANDLE_SWITCH_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startFlipSwitchHold(Level level, Player player, FlipSwitchModule module) {
        if (FLIP_SWITCH_HOLD.isActive()) {
            return false;
        }

        FLIP_SWITCH_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startYokeHold(Level level, Player player, YokeModule module) {
        if (YOKE_HOLD.isActive()) {
            return false;
        }

        YOKE_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startRadioModuleHold(Level level, Player player, RadioModule module) {
        if (RADIO_MODULE_HOLD.isActive()) {
            return false;
        }

        RADIO_MODULE_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startSpeakerModuleHold(Level level, Player player, SpeakerModule module) {
        if (SPEAKER_MODULE_HOLD.isActive()) {
            return false;
        }

        SPEAKER_MODULE_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startMicrophoneModuleHold(Level level, Player player, MicrophoneModule module) {
        if (MICROPHONE_MODULE_HOLD.isActive()) {
            return false;
        }

        MICROPHONE_MODULE_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startKeyLockHold(Level level, Player player, KeyLockModule module) {
        // A key lock hold also needs a key in the lock. Without one, nothing starts and the caller
        // gets false.
        if (KEY_LOCK_HOLD.isActive() || !module.hasInsertedKey()) {
            return false;
        }

        KEY_LOCK_HOLD.startHold(level, player, module);
        return true;
    }

    public static PreLoadedModel flapControlLeverFrame(float signal) {
        // Each unit of signal is four frames, so a signal from 0 to 15 covers frames 0..60 in
        // quarter steps. For example, 7.3 gives 29.2, which rounds to frame 29. Anything above 15
        // stays at frame 60 and anything below 0 stays at frame 0.
        int frame = Math.max(0, Math.min(
                FLAP_CONTROL_LEVER_FRAME_COUNT - 1,
                Math.round(signal * 4.0F)
        ));
        return FLAP_CONTROL_LEVER_FRAMES[frame];
    }

    public static PreLoadedModel flapControlLeverIndicatorFrame(float signal) {
        // This uses the same mapping and frame count as the lever, so the lever and its indicator
        // always show the same frame index for a given signal.
        int frame = Math.max(0, Math.min(
                FLAP_CONTROL_LEVER_FRAME_COUNT - 1,
                Math.round(signal * 4.0F)
        ));
        return FLAP_CONTROL_LEVER_INDICATOR_FRAMES[frame];
    }

    private static PreLoadedModel[] flapControlLeverFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[FLAP_CONTROL_LEVER_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("flap_control_lever/frames/frame_" + i);
        }

        return frames;
    }

    private static PreLoadedModel[] flapControlLeverIndicatorFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[FLAP_CONTROL_LEVER_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("flap_control_lever/indicator_frames/frame_" + i);
        }

        return frames;
    }

    public static PreLoadedModel yokeRodFrame(float stickY) {
        float normalized = Math.max(-1.0F, Math.min(1.0F, stickY));
        // Maps stickY from [-1, 1] onto frames 0..40. For example, -1 gives 0, 0 gives the centre
        // frame 20, and 0.5 gives 0.75 * 40 = frame 30.
        int frame = Math.round(((normalized + 1.0F) / 2.0F) * (YOKE_ROD_FRAME_COUNT - 1));
        return YOKE_ROD_FRAMES[frame];
    }

    private static PreLoadedModel[] yokeRodFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[YOKE_ROD_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("yoke/rod_frames/frame_" + i);
        }

        return frames;
    }

    public static PreLoadedModel yokeHandleFrame(float buttonProgress) {
        float normalized = Math.max(0.0F, Math.min(1.0F, buttonProgress));
        // Maps button progress from [0, 1] onto frames 0..8. For example, 0.5 gives frame 4.
        int frame = Math.round(normalized * (YOKE_HANDLE_FRAME_COUNT - 1));
        return YOKE_HANDLE_FRAMES[frame];
    }

    private static PreLoadedModel[] yokeHandleFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[YOKE_HANDLE_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("yoke/handle_frames/frame_" + i);
        }

        return frames;
    }
}
