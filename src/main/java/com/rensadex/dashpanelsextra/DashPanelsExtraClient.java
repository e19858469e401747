/*
 * Client-side setup for the dashpanelsextra mod. Class initialization builds a large set of
 * PreLoadedModel handles for module parts and animation frames, plus one shared hold-interaction
 * object per kind of controllable module. The constructor then registers those holds with
 * ModuleHoldInteractionManager. It also hooks the GUI overlays, the Y key handler, the config
 * screen factory and the model handler's listeners onto the event buses. Other code calls the
 * static methods to open screens, to start a hold (refused while that same hold is active), and to
 * turn a continuous value such as progress, signal, stick position or item count into one frame
 * model by clamping and rounding. ComputerCraft terminal calls run only when that mod is present,
 * and the media renderer is reached by reflection.
 */
package com.rensadex.dashpanelsextra;

import com.rensadex.dashpanelsextra.client.FlapControlLeverHoldInteraction;
import com.rensadex.dashpanelsextra.client.FlipSwitchHoldInteraction;
import com.rensadex.dashpanelsextra.client.HandleSwitchHoldInteraction;
import com.rensadex.dashpanelsextra.client.KeyLockHoldInteraction;
import com.rensadex.dashpanelsextra.client.KeycardInscriptionScreen;
import com.rensadex.dashpanelsextra.client.KeycardReaderHoldInteraction;
import com.rensadex.dashpanelsextra.client.LinkedControllerHoldInteraction;
import com.rensadex.dashpanelsextra.client.MicrophoneModuleHoldInteraction;
import com.rensadex.dashpanelsextra.client.ModuleStatusOverlay;
import com.rensadex.dashpanelsextra.client.PanelOverviewConfigScreen;
import com.rensadex.dashpanelsextra.client.PanelOverviewScreen;
import com.rensadex.dashpanelsextra.client.PanelPaintingScreen;
import com.rensadex.dashpanelsextra.client.RadarPanelHoldInteraction;
import com.rensadex.dashpanelsextra.client.RadioModuleHoldInteraction;
import com.rensadex.dashpanelsextra.client.ScreenModuleFeedScreen;
import com.rensadex.dashpanelsextra.client.ScrollWheelHoverOverlay;
import com.rensadex.dashpanelsextra.client.SelectorRodHoldInteraction;
import com.rensadex.dashpanelsextra.client.SelectorSwitchHoldInteraction;
import com.rensadex.dashpanelsextra.client.SpeakerModuleHoldInteraction;
import com.rensadex.dashpanelsextra.client.SteeringWheelHoldInteraction;
import com.rensadex.dashpanelsextra.client.ThrottleQuadrantHoldInteraction;
import com.rensadex.dashpanelsextra.client.TrackballHoldInteraction;
import com.rensadex.dashpanelsextra.client.TweakedControllerHoldInteraction;
import com.rensadex.dashpanelsextra.client.YokeHoldInteraction;
import com.rensadex.dashpanelsextra.compat.ComputerCraftClientCompat;
import com.rensadex.dashpanelsextra.compat.ComputerCraftPresence;
import com.rensadex.dashpanelsextra.module.FlapControlLeverModule;
import com.rensadex.dashpanelsextra.module.FlipSwitchModule;
import com.rensadex.dashpanelsextra.module.HandleSwitchModule;
import com.rensadex.dashpanelsextra.module.KeyLockModule;
import com.rensadex.dashpanelsextra.module.KeycardReaderModule;
import com.rensadex.dashpanelsextra.module.LinkedControllerModule;
import com.rensadex.dashpanelsextra.module.MicrophoneModule;
import com.rensadex.dashpanelsextra.module.RadarPanelModule;
import com.rensadex.dashpanelsextra.module.RadioModule;
import com.rensadex.dashpanelsextra.module.SelectorRodModule;
import com.rensadex.dashpanelsextra.module.SelectorSwitchModule;
import com.rensadex.dashpanelsextra.module.SpeakerModule;
import com.rensadex.dashpanelsextra.module.SteeringWheelModule;
import com.rensadex.dashpanelsextra.module.ThrottleQuadrantModule;
import com.rensadex.dashpanelsextra.module.TrackballModule;
import com.rensadex.dashpanelsextra.module.TweakedControllerModule;
import com.rensadex.dashpanelsextra.module.YokeModule;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.UUID;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;
import moth.boxxed.panels.util.PreLoadedModel;
import moth.boxxed.panels.util.PreLoadedModelHandler;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * The CLIENT dist makes NeoForge construct this entry point only on the physical client, passing
 * in the mod's container and its mod event bus.
 */
@Mod(value = "dashpanelsextra", dist = Dist.CLIENT)
public final class DashPanelsExtraClient {
    /**
     * Each count is both an array length and the number of models requested, named frame_0 up to
     * frame_(count - 1), and the lookup methods clamp their index to count - 1. Changing a count
     * changes which model names are asked for. GAUGE_LEVELS is 16, one frame per power level from
     * 0 to 15.
     */
    private static final int HANDLE_SWITCH_ANIMATION_FRAMES = 9;
    private static final int GAUGE_LEVELS = 16;
    /**
     * 61 frames at four per unit of signal cover signals 0 to 15, since 15 × 4 = 60 is the last
     * index (see flapControlLeverFrame).
     */
    private static final int FLAP_CONTROL_LEVER_FRAME_COUNT = 61;
    /**
     * An odd count puts stick position 0 on the exact middle frame, 20 of 0..40 (see
     * yokeRodFrame).
     */
    private static final int YOKE_ROD_FRAME_COUNT = 41;
    private static final int YOKE_HANDLE_FRAME_COUNT = 9;
    /**
     * Stack counts are item counts: three book stack models for one to three books, indexed by
     * count - 1.
     */
    private static final int BOOK_STACK_COUNT = 3;
    private static final int PAPER_STACK_COUNT = 8;
    private static final int BREAKER_SWITCH_FRAME_COUNT = 9;
    private static final int STEERING_WHEEL_BUTTON_FRAME_COUNT = 9;
    /**
     * The same five-frame count is reused for every tweaked controller button row.
     */
    private static final int LINKED_CONTROLLER_BUTTON_FRAME_COUNT = 5;

    /**
     * Every field here is built by model() during class initialization, so all handles exist
     * before the constructor attaches PreLoadedModelHandler's listeners to the mod bus.
     */
    public static final PreLoadedModel HANDLE_SWITCH_OFF = model("handle_switch/off");
    public static final PreLoadedModel HANDLE_SWITCH_ON = model("handle_switch/on");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_OFF = model("momentary_caution_switch/off");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_ON = model("momentary_caution_switch/on");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_BASE = model("momentary_caution_switch/base");
    public static final PreLoadedModel MOMENTARY_CAUTION_SWITCH_BUTTON = model("momentary_caution_switch/button");
    /**
     * GAUGE_BASE and GAUGE_NEEDLE are separate parts. The sixteen gauge/level_N models built
     * further down are reached only through gaugeFrame.
     */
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
    /**
     * YOKE_ROD and YOKE_HANDLE_OFF/ON are single static models. The animated rod and handle
     * positions come from YOKE_ROD_FRAMES and YOKE_HANDLE_FRAMES instead.
     */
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
    public static final PreLoadedModel ANNUNCIATOR_LAMP_BASE = model("annunciator_lamp/base");
    public static final PreLoadedModel ANNUNCIATOR_LAMP_ON = model("annunciator_lamp/on");
    public static final PreLoadedModel ANNUNCIATOR_LAMP_OFF = model("annunciator_lamp/off");
    /**
     * BOOK and PAPER are the single-item models. Piles of several items use BOOK_STACKS and
     * PAPER_STACKS, chosen by bookStack and paperStack.
     */
    public static final PreLoadedModel BOOK = model("book_deco/book");
    public static final PreLoadedModel PAPER = model("paper_deco/paper");
    public static final PreLoadedModel DISPLAY_BOARD = model("display_board/display_board");
    public static final PreLoadedModel EMERGENCY_LIGHT_BASE = model("emergency_light/base");
    public static final PreLoadedModel EMERGENCY_LIGHT_OFF = model("emergency_light/off");
    public static final PreLoadedModel EMERGENCY_LIGHT_ON = model("emergency_light/on");
    public static final PreLoadedModel EMERGENCY_LIGHT_SPINNER = model("emergency_light/spinner");
    public static final PreLoadedModel FLIPPER_BASE = model("flipper/base");
    public static final PreLoadedModel FLIPPER_WHEEL = model("flipper/wheel");
    public static final PreLoadedModel FLOWER_POT = model("flower_pot_deco/flower_pot");
    public static final PreLoadedModel INDUSTRIAL_LEVER_BASE = model("industrial_lever/base");
    public static final PreLoadedModel INDUSTRIAL_LEVER_MOVING = model("industrial_lever/moving");
    public static final PreLoadedModel KEYCARD_READER = model("keycard_reader/keycard_reader");
    public static final PreLoadedModel KEYCARD_READER_CARD = model("keycard_reader/card");
    public static final PreLoadedModel KEYCARD_READER_INDICATOR_ON = model("keycard_reader/indicator_on");
    public static final PreLoadedModel KEYCARD_READER_INDICATOR_REJECTED = model("keycard_reader/indicator_rejected");
    public static final PreLoadedModel LARGE_SCREEN_MODULE = model("large_screen_module/large_screen_module");
    public static final PreLoadedModel MASSIVE_SCREEN_MODULE = model("massive_screen_module/massive_screen_module");
    public static final PreLoadedModel LINKED_CONTROLLER_LECTERN = model("linked_controller/lectern");
    public static final PreLoadedModel LINKED_CONTROLLER_BASE_ON = model("linked_controller/base_on");
    public static final PreLoadedModel LINKED_CONTROLLER_BASE_OFF = model("linked_controller/base_off");
    public static final PreLoadedModel TWEAKED_CONTROLLER_BASE_ON = model("tweaked_controller/base_on");
    public static final PreLoadedModel TWEAKED_CONTROLLER_BASE_OFF = model("tweaked_controller/base_off");
    public static final PreLoadedModel LONG_SWITCH_BASE = model("long_switch/base");
    public static final PreLoadedModel LONG_SWITCH_MOVING = model("long_switch/moving");
    public static final PreLoadedModel MECHANICAL_LATCH_BASE = model("mechanical_latch/base");
    public static final PreLoadedModel MECHANICAL_LATCH_MOVING = model("mechanical_latch/moving");
    public static final PreLoadedModel NIXIE_TUBE = model("nixie_tube/nixie_tube");
    public static final PreLoadedModel NUB_INDICATOR_BULB_BASE = model("nub_indicator_bulb/base");
    public static final PreLoadedModel NUB_INDICATOR_BULB_ON = model("nub_indicator_bulb/bulb_on");
    public static final PreLoadedModel NUB_INDICATOR_BULB_OFF = model("nub_indicator_bulb/bulb_off");
    public static final PreLoadedModel PANEL_VIEW_BASE = model("panel_view/base");
    public static final PreLoadedModel PANEL_VIEW_BUTTON = model("panel_view/button");
    public static final PreLoadedModel RADAR_PANEL_BASE = model("radar_panel/base");
    public static final PreLoadedModel RADAR_PANEL_BUTTON = model("radar_panel/button");
    public static final PreLoadedModel RADAR_PANEL_KNOB = model("radar_panel/knob");
    public static final PreLoadedModel SCROLL_WHEEL_BASE = model("scroll_wheel/base");
    public static final PreLoadedModel SCROLL_WHEEL_WHEEL = model("scroll_wheel/wheel");
    public static final PreLoadedModel SELECTOR_ROD_BASE = model("selector_rod/base");
    public static final PreLoadedModel SELECTOR_ROD_ROD = model("selector_rod/rod");
    public static final PreLoadedModel SELECTOR_SWITCH_BASE = model("selector_switch/base");
    public static final PreLoadedModel SELECTOR_SWITCH_KNOB = model("selector_switch/knob");
    public static final PreLoadedModel SMALL_TOGGLE_LIGHT_BASE = model("small_toggle_light/base");
    public static final PreLoadedModel SMALL_TOGGLE_LIGHT_ON_BODY = model("small_toggle_light/on_body");
    public static final PreLoadedModel SMALL_TOGGLE_LIGHT_OFF_BODY = model("small_toggle_light/off_body");
    public static final PreLoadedModel SMALL_TOGGLE_LIGHT_ON_GLASS = model("small_toggle_light/on_glass");
    public static final PreLoadedModel SMALL_TOGGLE_LIGHT_OFF_GLASS = model("small_toggle_light/off_glass");
    /**
     * Flat and angled wheels have their own model sets, matching the two steering wheel button
     * frame arrays that steeringWheelButtonFrame chooses between.
     */
    public static final PreLoadedModel STEERING_WHEEL = model("steering_wheel/wheel");
    public static final PreLoadedModel STEERING_WHEEL_ANGLED = model("steering_wheel/wheel_angled");
    public static final PreLoadedModel STEERING_WHEEL_BASE = model("steering_wheel/base");
    public static final PreLoadedModel STEERING_WHEEL_RIM_CORNER_ANGLED_0 = model("steering_wheel/rim_corner_angled_0");
    public static final PreLoadedModel STEERING_WHEEL_RIM_CORNER_ANGLED_1 = model("steering_wheel/rim_corner_angled_1");
    public static final PreLoadedModel STEERING_WHEEL_RIM_CORNER_ANGLED_2 = model("steering_wheel/rim_corner_angled_2");
    public static final PreLoadedModel STEERING_WHEEL_RIM_CORNER_ANGLED_3 = model("steering_wheel/rim_corner_angled_3");
    public static final PreLoadedModel STEERING_WHEEL_SPOKE_LEFT = model("steering_wheel/spoke_left");
    public static final PreLoadedModel STEERING_WHEEL_SPOKE_RIGHT = model("steering_wheel/spoke_right");
    public static final PreLoadedModel STEERING_WHEEL_SPOKE_LEFT_ANGLED = model("steering_wheel/spoke_left_angled");
    public static final PreLoadedModel STEERING_WHEEL_SPOKE_RIGHT_ANGLED = model("steering_wheel/spoke_right_angled");
    public static final PreLoadedModel THROTTLE_QUADRANT_BASE = model("throttle_quadrant/base");
    public static final PreLoadedModel THROTTLE_QUADRANT_HANDLE = model("throttle_quadrant/handle");
    public static final PreLoadedModel TRACKBALL_BASE = model("trackball/base");
    public static final PreLoadedModel TRACKBALL_BALL = model("trackball/ball");

    /**
     * Exactly one instance per hold type. The constructor registers each one with
     * ModuleHoldInteractionManager, and the start and query methods below test and start these
     * same objects. Through those start methods, a hold of a given type is therefore never started
     * again while it is active.
     */
    public static final HandleSwitchHoldInteraction HANDLE_SWITCH_HOLD = new HandleSwitchHoldInteraction();
    public static final FlapControlLeverHoldInteraction FLAP_CONTROL_LEVER_HOLD = new FlapControlLeverHoldInteraction();
    public static final FlipSwitchHoldInteraction FLIP_SWITCH_HOLD = new FlipSwitchHoldInteraction();
    public static final YokeHoldInteraction YOKE_HOLD = new YokeHoldInteraction();
    public static final RadioModuleHoldInteraction RADIO_MODULE_HOLD = new RadioModuleHoldInteraction();
    public static final SpeakerModuleHoldInteraction SPEAKER_MODULE_HOLD = new SpeakerModuleHoldInteraction();
    public static final MicrophoneModuleHoldInteraction MICROPHONE_MODULE_HOLD = new MicrophoneModuleHoldInteraction();
    public static final KeyLockHoldInteraction KEY_LOCK_HOLD = new KeyLockHoldInteraction();
    public static final SteeringWheelHoldInteraction STEERING_WHEEL_HOLD = new SteeringWheelHoldInteraction();
    public static final TrackballHoldInteraction TRACKBALL_HOLD = new TrackballHoldInteraction();
    public static final ThrottleQuadrantHoldInteraction THROTTLE_QUADRANT_HOLD = new ThrottleQuadrantHoldInteraction();
    public static final SelectorSwitchHoldInteraction SELECTOR_SWITCH_HOLD = new SelectorSwitchHoldInteraction();
    public static final SelectorRodHoldInteraction SELECTOR_ROD_HOLD = new SelectorRodHoldInteraction();
    public static final RadarPanelHoldInteraction RADAR_PANEL_HOLD = new RadarPanelHoldInteraction();
    public static final KeycardReaderHoldInteraction KEYCARD_READER_HOLD = new KeycardReaderHoldInteraction();
    public static final LinkedControllerHoldInteraction LINKED_CONTROLLER_HOLD = new LinkedControllerHoldInteraction();
    public static final TweakedControllerHoldInteraction TWEAKED_CONTROLLER_HOLD = new TweakedControllerHoldInteraction();

    /**
     * Frame arrays are filled during class initialization, in textual order after the public
     * models above. The count constants are compile-time constants, so their values are already in
     * place when these initializers run.
     */
    private static final PreLoadedModel[] HANDLE_SWITCH_FRAMES = handleSwitchFrames();
    private static final PreLoadedModel[] GAUGE_FRAMES = gaugeFrames();
    private static final PreLoadedModel[] FLAP_CONTROL_LEVER_FRAMES = flapControlLeverFrames();
    private static final PreLoadedModel[] FLAP_CONTROL_LEVER_INDICATOR_FRAMES = flapControlLeverIndicatorFrames();
    private static final PreLoadedModel[] YOKE_ROD_FRAMES = yokeRodFrames();
    private static final PreLoadedModel[] YOKE_HANDLE_FRAMES = yokeHandleFrames();
    /**
     * frames() names its models prefix + index, so BOOK_STACKS holds book_deco/stacks/stack_0 to
     * stack_2.
     */
    private static final PreLoadedModel[] BOOK_STACKS = frames("book_deco/stacks/stack_", BOOK_STACK_COUNT);
    private static final PreLoadedModel[] PAPER_STACKS = frames("paper_deco/stacks/stack_", PAPER_STACK_COUNT);
    /**
     * Breaker switch and steering wheel button frames are read only through progressFrame, which
     * maps progress from 0 to 1 onto them.
     */
    private static final PreLoadedModel[] BREAKER_SWITCH_FRAMES = frames("breaker_switch/frames/frame_", BREAKER_SWITCH_FRAME_COUNT);
    private static final PreLoadedModel[] STEERING_WHEEL_BUTTON_FRAMES = frames("steering_wheel/button_frames/frame_", STEERING_WHEEL_BUTTON_FRAME_COUNT);
    /**
     * The angled set is built with the same count as the flat one, so steeringWheelButtonFrame can
     * use the same progress with either array.
     */
    private static final PreLoadedModel[] STEERING_WHEEL_BUTTON_ANGLED_FRAMES = frames("steering_wheel/button_angled_frames/frame_", STEERING_WHEEL_BUTTON_FRAME_COUNT);
    /**
     * Public so callers can pick one of these arrays and pass it to linkedControllerButtonFrame.
     * Each holds five models; for example, this one loads
     * linked_controller/button_bottom_on_frames/frame_0 to frame_4.
     */
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_BOTTOM_ON_FRAMES = linkedControllerButtonFrames("bottom_on");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_BOTTOM_OFF_FRAMES = linkedControllerButtonFrames("bottom_off");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_LEFT_ON_FRAMES = linkedControllerButtonFrames("left_on");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_LEFT_OFF_FRAMES = linkedControllerButtonFrames("left_off");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_RIGHT_ON_FRAMES = linkedControllerButtonFrames("right_on");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_RIGHT_OFF_FRAMES = linkedControllerButtonFrames("right_off");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_TOP_ON_FRAMES = linkedControllerButtonFrames("top_on");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_TOP_OFF_FRAMES = linkedControllerButtonFrames("top_off");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_SHIFT_ON_FRAMES = linkedControllerButtonFrames("shift_on");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_SHIFT_OFF_FRAMES = linkedControllerButtonFrames("shift_off");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_SPACE_ON_FRAMES = linkedControllerButtonFrames("space_on");
    public static final PreLoadedModel[] LINKED_CONTROLLER_BUTTON_SPACE_OFF_FRAMES = linkedControllerButtonFrames("space_off");
    /**
     * One row of button frames per tweaked controller button model, indexed like
     * TweakedControllerModule's visual buttons.
     */
    public static final PreLoadedModel[][] TWEAKED_CONTROLLER_BUTTON_ON_FRAMES = tweakedControllerButtonFrames("on");
    /**
     * Built with the same row layout as the on frames, so one button index selects matching on and
     * off rows.
     */
    public static final PreLoadedModel[][] TWEAKED_CONTROLLER_BUTTON_OFF_FRAMES = tweakedControllerButtonFrames("off");
    /**
     * Index 0 is the gauge body, then one model per moving part.
     */
    private static final Map<String, PreLoadedModel[]> INDICATOR_GAUGE_MODELS = Map.of(
            "airspeed_indicator", indicatorGaugeFrames("airspeed_indicator", 2),
            "altitude_indicator", indicatorGaugeFrames("altitude_indicator", 4),
            "attitude_indicator", indicatorGaugeFrames("attitude_indicator", 7),
            "heading_indicator", indicatorGaugeFrames("heading_indicator", 2),
            "turn_coordinator", indicatorGaugeFrames("turn_coordinator", 3),
            "vertical_speed_indicator", indicatorGaugeFrames("vertical_speed_indicator", 2)
    );

    /**
     * Registers all seventeen hold interactions with ModuleHoldInteractionManager. It then adds
     * three GUI render listeners and the key listener to NeoForge.EVENT_BUS, the config screen
     * factory to the mod container, and the model handler's two listeners to the mod bus. The
     * static models and frame arrays already exist here, because class initialization finishes
     * before the constructor runs.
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
        ModuleHoldInteractionManager.register(STEERING_WHEEL_HOLD);
        ModuleHoldInteractionManager.register(TRACKBALL_HOLD);
        ModuleHoldInteractionManager.register(THROTTLE_QUADRANT_HOLD);
        ModuleHoldInteractionManager.register(SELECTOR_SWITCH_HOLD);
        ModuleHoldInteractionManager.register(SELECTOR_ROD_HOLD);
        ModuleHoldInteractionManager.register(RADAR_PANEL_HOLD);
        ModuleHoldInteractionManager.register(KEYCARD_READER_HOLD);
        ModuleHoldInteractionManager.register(LINKED_CONTROLLER_HOLD);
        ModuleHoldInteractionManager.register(TWEAKED_CONTROLLER_HOLD);
        // addListener with a method reference takes the event type from the referenced method's
        // parameter, so each overlay is called for whatever event its onRenderGui declares.
        NeoForge.EVENT_BUS.addListener(ModuleStatusOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(ScrollWheelHoverOverlay::onRenderGui);
        NeoForge.EVENT_BUS.addListener(PanelOverviewScreen::onRenderGui);
        // onKeyInput is private, but a method reference created inside this class can still be
        // handed to the bus.
        NeoForge.EVENT_BUS.addListener(DashPanelsExtraClient::onKeyInput);
        // The factory receives the screen that opens the config and builds a fresh
        // PanelOverviewConfigScreen with it as parent on every call.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> new PanelOverviewConfigScreen(parent));
        // These two listeners go on the mod event bus passed to the constructor, not on
        // NeoForge.EVENT_BUS like the GUI and key listeners above.
        modEventBus.addListener(PreLoadedModelHandler::registerAdditional);
        modEventBus.addListener(PreLoadedModelHandler::bakingCompleted);
    }

    /**
     * Builds the location dashpanelsextra:block/<path>; for example, model("gauge/needle") targets
     * dashpanelsextra:block/gauge/needle. Every model field and every frame array in this class is
     * created through this method.
     */
    private static PreLoadedModel model(String path) {
        return PreLoadedModel.create(ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "block/" + path));
    }

    /**
     * setScreen replaces whatever screen is currently open, so the feed screen opens even when
     * another GUI is showing.
     */
    public static void openScreenModuleFeed(UUID feedId, ItemStack cassette) {
        Minecraft.getInstance().setScreen(new ScreenModuleFeedScreen(feedId, cassette));
    }

    public static void openPanelPainting(BlockPos panelPos) {
        Minecraft.getInstance().setScreen(new PanelPaintingScreen(panelPos));
    }

    /**
     * The panel view is the passive overview strip, not a screen. A second call while it is shown
     * slides it away again.
     */
    public static void openPanelView(BlockPos panelPos) {
        PanelOverviewScreen.showPassive(panelPos);
    }

    public static void openKeycardInscriptionScreen(InteractionHand hand, String inscription) {
        Minecraft.getInstance().setScreen(new KeycardInscriptionScreen(hand, inscription));
    }

    /**
     * The terminal calls only reach the ComputerCraft classes when that mod is loaded, so without
     * it nothing is stored or drawn.
     */
    public static void updateComputerTerminal(BlockPos panelPos, int moduleX, int moduleY, boolean on, byte[] terminalData) {
        if (ComputerCraftPresence.isLoaded()) {
            ComputerCraftClientCompat.updateTerminal(panelPos, moduleX, moduleY, on, terminalData);
        }
    }

    /**
     * Uses the same presence check as updateComputerTerminal, so without ComputerCraft nothing is
     * drawn at this module position.
     */
    public static void renderComputerTerminal(BlockPos panelPos, int moduleX, int moduleY, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (ComputerCraftPresence.isLoaded()) {
            ComputerCraftClientCompat.renderTerminal(panelPos, moduleX, moduleY, poseStack, bufferSource, packedLight);
        }
    }

    /**
     * Y with no screen open turns the passive panel overview into the active screen, as its
     * "Press Y to control panel" hint says.
     */
    private static void onKeyInput(InputEvent.Key event) {
        // Only GLFW_PRESS counts, so the auto-repeat (GLFW_REPEAT) and release events of a held Y
        // do not call activatePassive again. The null-screen test stops a Y typed into chat or any
        // other open screen from switching the overview.
        if (event.getKey() == GLFW.GLFW_KEY_Y && event.getAction() == GLFW.GLFW_PRESS && Minecraft.getInstance().screen == null) {
            PanelOverviewScreen.activatePassive();
        }
    }

    /**
     * Draws a feed's media over the area spanning x0..x1 and z0..z1 at height y, passing every
     * argument unchanged to the renderer's static render method.
     */
    public static void renderVistaMedia(UUID feedId, ItemStack cassette, PoseStack poseStack, MultiBufferSource bufferSource, float partialTick, int packedLight,
                                        float x0, float x1, float z0, float z1, float y, boolean powered, String animationKey) {
        // The renderer is looked up reflectively so it stays optional; if it cannot be loaded nothing is drawn.
        try {
            // Class.forName runs on every call. An exception thrown inside render itself arrives
            // wrapped in InvocationTargetException, which is a ReflectiveOperationException, so it
            // is swallowed as well and that frame draws nothing.
            Class<?> renderer = Class.forName("com.rensadex.dashpanelsextra.client.VistaViewfinderFeedRenderer");
            // getMethod needs the exact parameter list, with primitives given as float.class and
            // boolean.class, and invoke with a null target calls the method as static. A render
            // method with any other signature raises NoSuchMethodException, which the catch below
            // also ignores.
            renderer.getMethod("render", UUID.class, ItemStack.class, PoseStack.class, MultiBufferSource.class, float.class, int.class,
                            float.class, float.class, float.class, float.class, float.class, boolean.class, String.class)
                    .invoke(null, feedId, cassette, poseStack, bufferSource, partialTick, packedLight, x0, x1, z0, z1, y, powered, animationKey);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * Clamps progress to [0, 1] and rounds it onto nine frames. Progress 0.5 gives 0.5 × 8 = 4,
     * the middle frame; 0.06 gives 0.48, rounding to frame 0; 1.3 clamps to 1 and gives frame 8.
     */
    public static PreLoadedModel handleSwitchFrame(float progress) {
        float clampedProgress = Math.max(0.0F, Math.min(1.0F, progress));
        int frame = Math.round(clampedProgress * (HANDLE_SWITCH_ANIMATION_FRAMES - 1));
        return HANDLE_SWITCH_FRAMES[frame];
    }

    /**
     * Loads handle_switch/frames/frame_0 to frame_8. The naming follows the same pattern as
     * frames(), just written out separately.
     */
    private static PreLoadedModel[] handleSwitchFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[HANDLE_SWITCH_ANIMATION_FRAMES];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("handle_switch/frames/frame_" + i);
        }

        return frames;
    }

    /**
     * Power is clamped to 0..15 and used directly as the index. Power 7 shows gauge/level_7, 20
     * shows level_15, and -3 shows level_0.
     */
    public static PreLoadedModel gaugeFrame(int power) {
        int frame = Math.max(0, Math.min(GAUGE_LEVELS - 1, power));
        return GAUGE_FRAMES[frame];
    }

    /**
     * One model per level, gauge/level_0 to gauge/level_15.
     */
    private static PreLoadedModel[] gaugeFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[GAUGE_LEVELS];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("gauge/level_" + i);
        }

        return frames;
    }

    /**
     * Returns false and leaves the running hold alone when the flap lever hold is already active,
     * so an ongoing hold is not restarted. Otherwise it starts the hold and returns true.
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
     * Every start method below uses the same guard, and each checks only its own hold. For
     * example, a yoke hold can start while a steering wheel hold is running.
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

    /**
     * Besides the active check, a lock without an inserted key refuses the hold and returns false,
     * so this hold starts only with a key in the lock.
     */
    public static boolean startKeyLockHold(Level level, Player player, KeyLockModule module) {
        if (KEY_LOCK_HOLD.isActive() || !module.hasInsertedKey()) {
            return false;
        }

        KEY_LOCK_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startSteeringWheelHold(Level level, Player player, SteeringWheelModule module) {
        if (STEERING_WHEEL_HOLD.isActive()) {
            return false;
        }

        STEERING_WHEEL_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startTrackballHold(Level level, Player player, TrackballModule module) {
        if (TRACKBALL_HOLD.isActive()) {
            return false;
        }

        TRACKBALL_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startThrottleQuadrantHold(Level level, Player player, ThrottleQuadrantModule module) {
        if (THROTTLE_QUADRANT_HOLD.isActive()) {
            return false;
        }

        THROTTLE_QUADRANT_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startSelectorSwitchHold(Level level, Player player, SelectorSwitchModule module) {
        if (SELECTOR_SWITCH_HOLD.isActive()) {
            return false;
        }

        SELECTOR_SWITCH_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startSelectorRodHold(Level level, Player player, SelectorRodModule module) {
        if (SELECTOR_ROD_HOLD.isActive()) {
            return false;
        }

        SELECTOR_ROD_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startRadarPanelHold(Level level, Player player, RadarPanelModule module) {
        if (RADAR_PANEL_HOLD.isActive()) {
            return false;
        }

        RADAR_PANEL_HOLD.startHold(level, player, module);
        return true;
    }

    public static boolean startKeycardReaderHold(Level level, Player player, KeycardReaderModule module) {
        if (KEYCARD_READER_HOLD.isActive()) {
            return false;
        }

        KEYCARD_READER_HOLD.startHold(level, player, module);
        return true;
    }

    /**
     * Checks only the linked controller hold. The tweaked controller hold has its own isActive
     * test in startTweakedControllerHold.
     */
    public static boolean startLinkedControllerHold(Level level, Player player, LinkedControllerModule module) {
        if (LINKED_CONTROLLER_HOLD.isActive()) {
            return false;
        }

        LINKED_CONTROLLER_HOLD.startHold(level, player, module);
        return true;
    }

    /**
     * Takes any module, because both the tweaked controller module and a linked controller module
     * holding a tweaked controller start this hold.
     */
    public static boolean startTweakedControllerHold(Level level, Player player, Module module) {
        if (TWEAKED_CONTROLLER_HOLD.isActive()) {
            return false;
        }

        TWEAKED_CONTROLLER_HOLD.startHold(level, player, module);
        return true;
    }

    /**
     * The player model takes its two-handed control pose while either of these holds runs.
     */
    public static boolean isSteeringWheelOrYokeHeld() {
        return STEERING_WHEEL_HOLD.isActive() || YOKE_HOLD.isActive();
    }

    /**
     * The use key is right mouse by default, and the panel overview forwards its right button to
     * it as well.
     */
    public static boolean isRightMouseHeld() {
        // isDown reports the use mapping's current state, so this follows whatever key or button
        // the player has bound to use.
        return Minecraft.getInstance().options.keyUse.isDown();
    }

    public static boolean isLinkedControllerHeld() {
        return LINKED_CONTROLLER_HOLD.isActive();
    }

    public static boolean isTweakedControllerHeld() {
        return TWEAKED_CONTROLLER_HOLD.isActive();
    }

    /**
     * The controller holds read keys straight from the keyboard, so the same presses also queue
     * clicks on the game's key mappings (chat, inventory, hotbar...). Those clicks are dropped on
     * every poll, so driving a controller never triggers them.
     */
    public static void suppressControllerKeybinds() {
        // Walks every mapping in options.keyMappings, including the ones other mods have
        // registered there.
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            // consumeClick removes one queued click per call and returns false once none remain,
            // so three queued presses take three iterations. The loop body has nothing else to do.
            while (mapping.consumeClick()) {
            }
        }
    }

    /**
     * Four frames per unit of signal: 7.5 gives 30, 7.3 gives 29.2 and so frame 29, and 15 gives
     * 60, the last frame. A signal of 16 would be 64 and clamps to 60, and negative signals clamp
     * to 0. Unlike progressFrame, the value is rounded before it is clamped.
     */
    public static PreLoadedModel flapControlLeverFrame(float signal) {
        int frame = Math.max(0, Math.min(
                FLAP_CONTROL_LEVER_FRAME_COUNT - 1,
                Math.round(signal * 4.0F)
        ));
        return FLAP_CONTROL_LEVER_FRAMES[frame];
    }

    /**
     * Uses exactly the same mapping as flapControlLeverFrame, so for one signal the lever and its
     * indicator show the same frame index.
     */
    public static PreLoadedModel flapControlLeverIndicatorFrame(float signal) {
        int frame = Math.max(0, Math.min(
                FLAP_CONTROL_LEVER_FRAME_COUNT - 1,
                Math.round(signal * 4.0F)
        ));
        return FLAP_CONTROL_LEVER_INDICATOR_FRAMES[frame];
    }

    /**
     * Models flap_control_lever/frames/frame_0 to frame_60.
     */
    private static PreLoadedModel[] flapControlLeverFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[FLAP_CONTROL_LEVER_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("flap_control_lever/frames/frame_" + i);
        }

        return frames;
    }

    /**
     * A parallel set under indicator_frames with the same 61 entries, indexed the same way.
     */
    private static PreLoadedModel[] flapControlLeverIndicatorFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[FLAP_CONTROL_LEVER_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("flap_control_lever/indicator_frames/frame_" + i);
        }

        return frames;
    }

    /**
     * Maps stick -1..1 onto 41 frames as (y + 1) / 2 × 40. So -1 gives 0, 0 gives 20, 0.5 gives
     * 0.75 × 40 = 30, and -0.25 gives 0.375 × 40 = 15. Values beyond ±1 clamp to the end frames.
     */
    public static PreLoadedModel yokeRodFrame(float stickY) {
        float normalized = Math.max(-1.0F, Math.min(1.0F, stickY));
        int frame = Math.round(((normalized + 1.0F) / 2.0F) * (YOKE_ROD_FRAME_COUNT - 1));
        return YOKE_ROD_FRAMES[frame];
    }

    /**
     * Models yoke/rod_frames/frame_0 to frame_40.
     */
    private static PreLoadedModel[] yokeRodFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[YOKE_ROD_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("yoke/rod_frames/frame_" + i);
        }

        return frames;
    }

    /**
     * The same clamp-and-round as progressFrame over nine frames; for example, 0.3 gives 2.4,
     * which rounds to frame 2.
     */
    public static PreLoadedModel yokeHandleFrame(float buttonProgress) {
        float normalized = Math.max(0.0F, Math.min(1.0F, buttonProgress));
        int frame = Math.round(normalized * (YOKE_HANDLE_FRAME_COUNT - 1));
        return YOKE_HANDLE_FRAMES[frame];
    }

    /**
     * Models yoke/handle_frames/frame_0 to frame_8.
     */
    private static PreLoadedModel[] yokeHandleFrames() {
        PreLoadedModel[] frames = new PreLoadedModel[YOKE_HANDLE_FRAME_COUNT];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model("yoke/handle_frames/frame_" + i);
        }

        return frames;
    }

    public static PreLoadedModel bookStack(int count) {
        // Counts run 1..3 and stack_0 is the single book. Anything outside shows the nearest stack.
        int index = Math.max(1, Math.min(BOOK_STACK_COUNT, count)) - 1;
        // A count of 0 or below gives index 0, and a count of 5 gives min(3, 5) - 1 = 2, the
        // three-book stack.
        return BOOK_STACKS[index];
    }

    public static PreLoadedModel paperStack(int count) {
        // Counts run 1..8, clamped the same way as the book stack.
        int index = Math.max(1, Math.min(PAPER_STACK_COUNT, count)) - 1;
        // A count of 8 gives stack_7, and so does a count of 12.
        return PAPER_STACKS[index];
    }

    /**
     * Nine breaker frames, so progress 0.5 lands on frame 4 and progress 1 on frame 8.
     */
    public static PreLoadedModel breakerSwitchFrame(float progress) {
        return progressFrame(BREAKER_SWITCH_FRAMES, progress);
    }

    /**
     * Both arrays hold nine frames, so the same progress gives the same index in either one;
     * angled only chooses the model set.
     */
    public static PreLoadedModel steeringWheelButtonFrame(boolean angled, float buttonProgress) {
        return progressFrame(angled ? STEERING_WHEEL_BUTTON_ANGLED_FRAMES : STEERING_WHEEL_BUTTON_FRAMES, buttonProgress);
    }

    /**
     * Maps a pressed amount from [0, 1] onto the given button's frames, so 0 is released and 1 is
     * fully pressed.
     */
    public static PreLoadedModel linkedControllerButtonFrame(PreLoadedModel[] frames, float pressed) {
        return progressFrame(frames, pressed);
    }

    /**
     * Clamps progress to [0, 1] and rounds it onto the frames, 0 the first and 1 the last.
     */
    private static PreLoadedModel progressFrame(PreLoadedModel[] frames, float progress) {
        // A NaN progress passes through Math.min and Math.max unchanged, but Math.round(NaN) is 0,
        // so it shows the first frame.
        float normalized = Math.max(0.0F, Math.min(1.0F, progress));
        // frames must hold at least one model: with an empty array the index becomes 0 or -1 and
        // throws ArrayIndexOutOfBoundsException. With five frames, 0.6 gives 2.4 and frame 2,
        // while 0.7 gives 2.8 and frame 3.
        return frames[Math.round(normalized * (frames.length - 1))];
    }

    /**
     * Returns null for any name that is not one of the six keys. Map.of builds an immutable map
     * and returns the stored array itself, not a copy: index 0 is the body and 1 to n - 1 are the
     * moving parts.
     */
    public static PreLoadedModel[] indicatorGaugeModels(String asset) {
        return INDICATOR_GAUGE_MODELS.get(asset);
    }

    /**
     * General builder; frames("paper_deco/stacks/stack_", 8) loads stack_0 to stack_7. A count of
     * 0 gives an empty array, which progressFrame cannot index.
     */
    private static PreLoadedModel[] frames(String pathPrefix, int count) {
        PreLoadedModel[] frames = new PreLoadedModel[count];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = model(pathPrefix + i);
        }

        return frames;
    }

    /**
     * For example, "left_off" gives linked_controller/button_left_off_frames/frame_0 to frame_4.
     */
    private static PreLoadedModel[] linkedControllerButtonFrames(String button) {
        return frames("linked_controller/button_" + button + "_frames/frame_", LINKED_CONTROLLER_BUTTON_FRAME_COUNT);
    }

    /**
     * Builds TweakedControllerModule.BUTTON_MODEL_COUNT rows of five frames each. For example, row
     * 3 with state "on" loads tweaked_controller/button_3_on_frames/frame_0 to frame_4. Because
     * the row count comes from that constant, both the on and off tables always have as many rows
     * as the module declares.
     */
    private static PreLoadedModel[][] tweakedControllerButtonFrames(String state) {
        PreLoadedModel[][] rows = new PreLoadedModel[TweakedControllerModule.BUTTON_MODEL_COUNT][];

        for (int i = 0; i < rows.length; i++) {
            rows[i] = frames("tweaked_controller/button_" + i + "_" + state + "_frames/frame_", LINKED_CONTROLLER_BUTTON_FRAME_COUNT);
        }

        return rows;
    }

    /**
     * Index 0 is always the body and parts are numbered from 1. Count 2 loads the body and part_1;
     * count 7 (attitude_indicator) loads the body and part_1 to part_6. count must be at least 1,
     * or the write to models[0] throws during class initialization.
     */
    private static PreLoadedModel[] indicatorGaugeFrames(String asset, int count) {
        PreLoadedModel[] models = new PreLoadedModel[count];
        models[0] = model("indicator_gauge/" + asset + "/body");

        for (int i = 1; i < models.length; i++) {
            models[i] = model("indicator_gauge/" + asset + "/part_" + i);
        }

        return models;
    }
}
