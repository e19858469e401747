/*
 * Serves as the mod's entry point: it declares deferred registers for sounds, items and panel
 * module types, then attaches them to the mod event bus when the loader constructs the class. The
 * constructor also registers the client config and network payloads, starts the Create display
 * integration by reflection when Create is loaded, and adds listeners on both the mod bus and the
 * game bus. At creative-tab build time it lists the associated item of every registered module
 * type in the panel tab. It adds the module key and keycard to a tools section and to the end of
 * that tab. At highest priority it intercepts main-hand right clicks on panel blocks and routes
 * chosen item and module combinations to the panel's own onItemUse or onUse, cancelling the event
 * whenever the panel does not pass.
 */
package com.rensadex.dashpanelsextra;

import com.rensadex.dashpanelsextra.compat.CreateRadarCompat;
import com.rensadex.dashpanelsextra.compat.GlaidensDynamicCompat;
import com.rensadex.dashpanelsextra.compat.GlaidensMicrophoneCompat;
import com.rensadex.dashpanelsextra.compat.GlaidensRadioCompat;
import com.rensadex.dashpanelsextra.config.ClientConfig;
import com.rensadex.dashpanelsextra.item.KeycardItem;
import com.rensadex.dashpanelsextra.item.ModuleKeyItem;
import com.rensadex.dashpanelsextra.module.AnnunciatorLampModule;
import com.rensadex.dashpanelsextra.module.BookDecoModule;
import com.rensadex.dashpanelsextra.module.BreakerSwitchModule;
import com.rensadex.dashpanelsextra.module.ComputerModule;
import com.rensadex.dashpanelsextra.module.DisplayBoardModule;
import com.rensadex.dashpanelsextra.module.EmergencyLightModule;
import com.rensadex.dashpanelsextra.module.ExtendedSwitchModule;
import com.rensadex.dashpanelsextra.module.FlapControlLeverModule;
import com.rensadex.dashpanelsextra.module.FlipSwitchModule;
import com.rensadex.dashpanelsextra.module.FlipperModule;
import com.rensadex.dashpanelsextra.module.FlowerPotDecoModule;
import com.rensadex.dashpanelsextra.module.GaugeModule;
import com.rensadex.dashpanelsextra.module.HandleSwitchModule;
import com.rensadex.dashpanelsextra.module.HorizontalWiringDashModule;
import com.rensadex.dashpanelsextra.module.HorizontalWiringLineModule;
import com.rensadex.dashpanelsextra.module.IndicatorGaugeModule;
import com.rensadex.dashpanelsextra.module.IndustrialLeverModule;
import com.rensadex.dashpanelsextra.module.KeyLockModule;
import com.rensadex.dashpanelsextra.module.KeycardReaderModule;
import com.rensadex.dashpanelsextra.module.LargeScreenModule;
import com.rensadex.dashpanelsextra.module.LegacyModuleCoverModule;
import com.rensadex.dashpanelsextra.module.LinkedControllerModule;
import com.rensadex.dashpanelsextra.module.LongSwitchModule;
import com.rensadex.dashpanelsextra.module.MassiveScreenModule;
import com.rensadex.dashpanelsextra.module.MechanicalLatchModule;
import com.rensadex.dashpanelsextra.module.MicrophoneModule;
import com.rensadex.dashpanelsextra.module.MomentaryCautionSwitchModule;
import com.rensadex.dashpanelsextra.module.NixieTubeModule;
import com.rensadex.dashpanelsextra.module.NormalScreenModule;
import com.rensadex.dashpanelsextra.module.NubIndicatorBulbModule;
import com.rensadex.dashpanelsextra.module.PanelViewModule;
import com.rensadex.dashpanelsextra.module.PaperDecoModule;
import com.rensadex.dashpanelsextra.module.RadarPanelModule;
import com.rensadex.dashpanelsextra.module.RadioModule;
import com.rensadex.dashpanelsextra.module.ScreenModule;
import com.rensadex.dashpanelsextra.module.ScrollWheelModule;
import com.rensadex.dashpanelsextra.module.SelectorRodModule;
import com.rensadex.dashpanelsextra.module.SelectorSwitchModule;
import com.rensadex.dashpanelsextra.module.SmallLabelModule;
import com.rensadex.dashpanelsextra.module.SmallToggleLightModule;
import com.rensadex.dashpanelsextra.module.SpeakerModule;
import com.rensadex.dashpanelsextra.module.SteeringWheelModule;
import com.rensadex.dashpanelsextra.module.ThrottleQuadrantModule;
import com.rensadex.dashpanelsextra.module.TrackballModule;
import com.rensadex.dashpanelsextra.module.TweakedControllerModule;
import com.rensadex.dashpanelsextra.module.VerticalWiringDashModule;
import com.rensadex.dashpanelsextra.module.VerticalWiringLineModule;
import com.rensadex.dashpanelsextra.module.VoiceDetectorModule;
import com.rensadex.dashpanelsextra.module.WideIndicatorBulbModule;
import com.rensadex.dashpanelsextra.module.WiringNubModule;
import com.rensadex.dashpanelsextra.module.YokeModule;
import com.rensadex.dashpanelsextra.network.DashPanelsExtraNetwork;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Supplier;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.api.panel.AbstractPanelBlock;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.api.registry.ModulesRegistry;
import moth.boxxed.panels.index.PanelCreativeTabs;
import moth.boxxed.panels.index.PanelItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The loader builds this class through the two-argument constructor; all static registers and
 * handles below are initialized when the class loads, before that constructor attaches them to the
 * mod bus.
 */
@Mod(DashPanelsExtra.MOD_ID)
public final class DashPanelsExtra {
    /**
     * Namespace shared by all three deferred registers and by the sound locations, so changing it
     * renames every id this class registers.
     */
    public static final String MOD_ID = "dashpanelsextra";
    /**
     * Guard so the module key and keycard go into the tools section at most once, although the
     * adding method runs from the constructor and again on each matching tab build; it is set only
     * after both adds succeed.
     */
    private static boolean supportItemsRegisteredInToolsSection;

    /**
     * Item handles from this register resolve only after registration; the module-type lambdas
     * further down call get() on them, so those lambdas depend on the items being registered by
     * the time module types are built.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);

    /**
     * Each sound is created as a variable-range event whose location equals its own registry name
     * under MOD_ID, so the distance at which it can be heard grows with the volume it is played
     * at.
     */
    public static final Supplier<SoundEvent> RADAR_DINK =
        SOUND_EVENTS.register("radar_dink", () -> SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "radar_dink")
        ));
    public static final Supplier<SoundEvent> BREAKER_SWITCH_ON =
        SOUND_EVENTS.register("breaker_switch_on", () -> SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "breaker_switch_on")
        ));
    public static final Supplier<SoundEvent> BREAKER_SWITCH_OFF =
        SOUND_EVENTS.register("breaker_switch_off", () -> SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "breaker_switch_off")
        ));

    /**
     * Plain items with default properties; most share their path with the module type registered
     * for them below, the linked controller being the exception, as its module type is registered
     * as "lectern".
     */
    public static final DeferredItem<Item> HANDLE_SWITCH = ITEMS.registerSimpleItem("handle_switch");
    public static final DeferredItem<Item> MOMENTARY_CAUTION_SWITCH =
        ITEMS.registerSimpleItem("momentary_caution_switch");
    public static final DeferredItem<Item> MODULE_COVER = ITEMS.registerSimpleItem("module_cover");
    public static final DeferredItem<Item> GAUGE = ITEMS.registerSimpleItem("gauge");
    /**
     * Of the indicator items, airspeed, altitude, heading, turn coordinator and vertical speed are
     * filtered out of the creative listing in addCreativeTabContents; the attitude indicator is
     * not in that set, so it stays listed.
     */
    public static final DeferredItem<Item> AIRSPEED_INDICATOR = ITEMS.registerSimpleItem("airspeed_indicator");
    public static final DeferredItem<Item> ALTITUDE_INDICATOR = ITEMS.registerSimpleItem("altitude_indicator");
    public static final DeferredItem<Item> ATTITUDE_INDICATOR = ITEMS.registerSimpleItem("attitude_indicator");
    public static final DeferredItem<Item> HEADING_INDICATOR = ITEMS.registerSimpleItem("heading_indicator");
    public static final DeferredItem<Item> TURN_COORDINATOR = ITEMS.registerSimpleItem("turn_coordinator");
    public static final DeferredItem<Item> VERTICAL_SPEED_INDICATOR =
        ITEMS.registerSimpleItem("vertical_speed_indicator");
    public static final DeferredItem<Item> EXTENDED_SWITCH = ITEMS.registerSimpleItem("extended_switch");
    public static final DeferredItem<Item> INDUSTRIAL_LEVER = ITEMS.registerSimpleItem("industrial_lever");
    public static final DeferredItem<Item> LONG_SWITCH = ITEMS.registerSimpleItem("long_switch");
    public static final DeferredItem<Item> MECHANICAL_LATCH = ITEMS.registerSimpleItem("mechanical_latch");
    public static final DeferredItem<Item> FLAP_CONTROL_LEVER = ITEMS.registerSimpleItem("flap_control_lever");
    public static final DeferredItem<Item> FLIP_SWITCH = ITEMS.registerSimpleItem("flip_switch");
    public static final DeferredItem<Item> HORIZONTAL_WIRING_DASH =
        ITEMS.registerSimpleItem("horizontal_wiring_dash");
    public static final DeferredItem<Item> HORIZONTAL_WIRING_LINE =
        ITEMS.registerSimpleItem("horizontal_wiring_line");
    public static final DeferredItem<Item> VERTICAL_WIRING_DASH =
        ITEMS.registerSimpleItem("vertical_wiring_dash");
    public static final DeferredItem<Item> VERTICAL_WIRING_LINE =
        ITEMS.registerSimpleItem("vertical_wiring_line");
    public static final DeferredItem<Item> WIRING_NUB = ITEMS.registerSimpleItem("wiring_nub");
    public static final DeferredItem<Item> SMALL_LABEL = ITEMS.registerSimpleItem("small_label");
    public static final DeferredItem<Item> WIDE_INDICATOR_BULB =
        ITEMS.registerSimpleItem("wide_indicator_bulb");
    public static final DeferredItem<Item> NUB_INDICATOR_BULB =
        ITEMS.registerSimpleItem("nub_indicator_bulb");
    public static final DeferredItem<Item> ANNUNCIATOR_LAMP =
        ITEMS.registerSimpleItem("annunciator_lamp");
    public static final DeferredItem<Item> SCROLL_WHEEL = ITEMS.registerSimpleItem("scroll_wheel");
    public static final DeferredItem<Item> EMERGENCY_LIGHT =
        ITEMS.registerSimpleItem("emergency_light");
    public static final DeferredItem<Item> THROTTLE_QUADRANT =
        ITEMS.registerSimpleItem("throttle_quadrant");
    public static final DeferredItem<Item> SELECTOR_ROD =
        ITEMS.registerSimpleItem("selector_rod");
    public static final DeferredItem<Item> TRACKBALL = ITEMS.registerSimpleItem("trackball");
    public static final DeferredItem<Item> YOKE = ITEMS.registerSimpleItem("yoke");
    public static final DeferredItem<Item> SCREEN_MODULE = ITEMS.registerSimpleItem("screen_module");
    public static final DeferredItem<Item> LARGE_SCREEN_MODULE =
        ITEMS.registerSimpleItem("large_screen_module");
    public static final DeferredItem<Item> MASSIVE_SCREEN_MODULE =
        ITEMS.registerSimpleItem("massive_screen_module");
    public static final DeferredItem<Item> RADIO_MODULE = ITEMS.registerSimpleItem("radio_module");
    public static final DeferredItem<Item> SPEAKER_MODULE = ITEMS.registerSimpleItem("speaker_module");
    public static final DeferredItem<Item> COMPUTER_MODULE =
        ITEMS.registerSimpleItem("computer_module");
    public static final DeferredItem<Item> MICROPHONE_MODULE =
        ITEMS.registerSimpleItem("microphone_module");
    public static final DeferredItem<Item> VOICE_DETECTOR = ITEMS.registerSimpleItem("voice_detector");
    public static final DeferredItem<Item> KEY_LOCK = ITEMS.registerSimpleItem("key_lock");
    public static final DeferredItem<Item> SMALL_TOGGLE_LIGHT =
        ITEMS.registerSimpleItem("small_toggle_light");
    public static final DeferredItem<Item> STEERING_WHEEL = ITEMS.registerSimpleItem("steering_wheel");
    public static final DeferredItem<Item> LINKED_CONTROLLER = ITEMS.registerSimpleItem("linked_controller");
    public static final DeferredItem<Item> SELECTOR_SWITCH = ITEMS.registerSimpleItem("selector_switch");
    /**
     * Custom item class; besides its tab entry, holding it while sneaking on a selected key lock
     * counts as a removal click in onRightClickBlock, just like an empty hand.
     */
    public static final DeferredItem<Item> MODULE_KEY = ITEMS.register("module_key",
        () -> new ModuleKeyItem(new Item.Properties())
    );
    public static final DeferredItem<Item> BREAKER_SWITCH = ITEMS.registerSimpleItem("breaker_switch");
    public static final DeferredItem<Item> KEYCARD_READER = ITEMS.registerSimpleItem("keycard_reader");
    public static final DeferredItem<Item> RADAR_PANEL = ITEMS.registerSimpleItem("radar_panel");
    public static final DeferredItem<Item> PANEL_VIEW = ITEMS.registerSimpleItem("panel_view");
    public static final DeferredItem<Item> FLIPPER = ITEMS.registerSimpleItem("flipper");
    /**
     * Registered in this mod's namespace whether or not Create is present, but it becomes the
     * display board module's associated item only when Create is not loaded.
     */
    public static final DeferredItem<Item> DISPLAY_BOARD_FALLBACK =
        ITEMS.registerSimpleItem("display_board");
    public static final DeferredItem<Item> NIXIE_TUBE_FALLBACK =
        ITEMS.registerSimpleItem("nixie_tube");
    /**
     * Custom item class; an empty hand or any KeycardItem on a selected keycard reader makes the
     * right-click handler route the click to the panel.
     */
    public static final DeferredItem<Item> KEYCARD = ITEMS.register("keycard",
        () -> new KeycardItem(new Item.Properties())
    );
    /**
     * createItem wraps an existing vanilla id instead of registering a new item, so get() yields
     * the vanilla flower pot, book or paper that the deco module types below use as their
     * associated item.
     */
    private static final DeferredItem<Item> VANILLA_FLOWER_POT_MODULE_ITEM =
        DeferredItem.createItem(ResourceLocation.withDefaultNamespace("flower_pot"));
    private static final DeferredItem<Item> VANILLA_BOOK_MODULE_ITEM =
        DeferredItem.createItem(ResourceLocation.withDefaultNamespace("book"));
    private static final DeferredItem<Item> VANILLA_PAPER_MODULE_ITEM =
        DeferredItem.createItem(ResourceLocation.withDefaultNamespace("paper"));
    /**
     * These handles name Create's items by id; their get() is reached only inside the
     * isLoaded("create") branches of the display board and nixie tube registrations.
     */
    private static final DeferredItem<Item> CREATE_DISPLAY_BOARD_MODULE_ITEM =
        DeferredItem.createItem(ResourceLocation.fromNamespaceAndPath("create", "display_board"));
    private static final DeferredItem<Item> CREATE_NIXIE_TUBE_MODULE_ITEM =
        DeferredItem.createItem(ResourceLocation.fromNamespaceAndPath("create", "nixie_tube"));

    /**
     * Entries go into the module registry owned by the panels library; each ModuleType pairs a
     * constructor reference for module instances with an associatedItem, which
     * addCreativeTabContents reads back.
     */
    public static final DeferredRegister<ModuleType<?>> MODULES =
        DeferredRegister.create(ModulesRegistry.MODULE_REGISTRY, MOD_ID);
    /**
     * Every module lambda follows this pattern: it runs when the module registry is populated and
     * calls get() on the matching item handle at that point, fixing which item the type is tied
     * to.
     */
    public static final Supplier<ModuleType<HandleSwitchModule>> HANDLE_SWITCH_MODULE =
        MODULES.register("handle_switch", () ->
            new ModuleType<>(HandleSwitchModule::new, HANDLE_SWITCH.get())
        );
    public static final Supplier<ModuleType<MomentaryCautionSwitchModule>>
        MOMENTARY_CAUTION_SWITCH_MODULE = MODULES.register(
            "momentary_caution_switch",
            () -> new ModuleType<>(
                MomentaryCautionSwitchModule::new,
                MOMENTARY_CAUTION_SWITCH.get()
            )
        );
    public static final Supplier<ModuleType<LegacyModuleCoverModule>> MODULE_COVER_MODULE =
        MODULES.register("module_cover", () ->
            new ModuleType<>(LegacyModuleCoverModule::new, MODULE_COVER.get())
        );
    public static final Supplier<ModuleType<GaugeModule>> GAUGE_MODULE =
        MODULES.register("gauge", () -> new ModuleType<>(GaugeModule::new, GAUGE.get()));
    /**
     * The indicator variants are nested types of IndicatorGaugeModule; all six stay registered as
     * module types even though five of their items are left out of the creative listing.
     */
    public static final Supplier<ModuleType<IndicatorGaugeModule.Airspeed>> AIRSPEED_INDICATOR_MODULE =
        MODULES.register(
            "airspeed_indicator",
            () -> new ModuleType<>(IndicatorGaugeModule.Airspeed::new, AIRSPEED_INDICATOR.get())
        );
    public static final Supplier<ModuleType<IndicatorGaugeModule.Altitude>> ALTITUDE_INDICATOR_MODULE =
        MODULES.register(
            "altitude_indicator",
            () -> new ModuleType<>(IndicatorGaugeModule.Altitude::new, ALTITUDE_INDICATOR.get())
        );
    public static final Supplier<ModuleType<IndicatorGaugeModule.Attitude>>
        ATTITUDE_INDICATOR_MODULE = MODULES.register(
            "attitude_indicator",
            () -> new ModuleType<>(IndicatorGaugeModule.Attitude::new, ATTITUDE_INDICATOR.get())
        );
    public static final Supplier<ModuleType<IndicatorGaugeModule.Heading>>
        HEADING_INDICATOR_MODULE = MODULES.register(
            "heading_indicator",
            () -> new ModuleType<>(IndicatorGaugeModule.Heading::new, HEADING_INDICATOR.get())
        );
    public static final Supplier<ModuleType<IndicatorGaugeModule.TurnCoordinator>>
        TURN_COORDINATOR_MODULE = MODULES.register(
            "turn_coordinator",
            () -> new ModuleType<>(IndicatorGaugeModule.TurnCoordinator::new,
                TURN_COORDINATOR.get())
        );
    public static final Supplier<ModuleType<IndicatorGaugeModule.VerticalSpeed>>
        VERTICAL_SPEED_INDICATOR_MODULE = MODULES.register(
            "vertical_speed_indicator",
            () -> new ModuleType<>(IndicatorGaugeModule.VerticalSpeed::new,
                VERTICAL_SPEED_INDICATOR.get())
        );
    public static final Supplier<ModuleType<ExtendedSwitchModule>>
        EXTENDED_SWITCH_MODULE = MODULES.register(
            "extended_switch",
            () -> new ModuleType<>(ExtendedSwitchModule::new, EXTENDED_SWITCH.get())
        );
    public static final Supplier<ModuleType<IndustrialLeverModule>>
        INDUSTRIAL_LEVER_MODULE = MODULES.register(
            "industrial_lever",
            () -> new ModuleType<>(IndustrialLeverModule::new, INDUSTRIAL_LEVER.get())
        );
    public static final Supplier<ModuleType<LongSwitchModule>> LONG_SWITCH_MODULE =
        MODULES.register("long_switch", () ->
            new ModuleType<>(LongSwitchModule::new, LONG_SWITCH.get())
        );
    public static final Supplier<ModuleType<MechanicalLatchModule>> MECHANICAL_LATCH_MODULE =
        MODULES.register("mechanical_latch", () ->
            new ModuleType<>(MechanicalLatchModule::new, MECHANICAL_LATCH.get())
        );
    public static final Supplier<ModuleType<FlapControlLeverModule>> FLAP_CONTROL_LEVER_MODULE =
        MODULES.register("flap_control_lever", () ->
            new ModuleType<>(FlapControlLeverModule::new, FLAP_CONTROL_LEVER.get())
        );
    public static final Supplier<ModuleType<FlipSwitchModule>> FLIP_SWITCH_MODULE =
        MODULES.register("flip_switch", () ->
            new ModuleType<>(FlipSwitchModule::new, FLIP_SWITCH.get())
        );
    public static final Supplier<ModuleType<HorizontalWiringDashModule>>
        HORIZONTAL_WIRING_DASH_MODULE = MODULES.register(
            "horizontal_wiring_dash",
            () -> new ModuleType<>(
                HorizontalWiringDashModule::new,
                HORIZONTAL_WIRING_DASH.get()
            )
        );
    public static final Supplier<ModuleType<HorizontalWiringLineModule>>
        HORIZONTAL_WIRING_LINE_MODULE = MODULES.register(
            "horizontal_wiring_line",
            () -> new ModuleType<>(
                HorizontalWiringLineModule::new,
                HORIZONTAL_WIRING_LINE.get()
            )
        );
    public static final Supplier<ModuleType<VerticalWiringDashModule>>
        VERTICAL_WIRING_DASH_MODULE = MODULES.register(
            "vertical_wiring_dash",
            () -> new ModuleType<>(
                VerticalWiringDashModule::new,
                VERTICAL_WIRING_DASH.get()
            )
        );
    public static final Supplier<ModuleType<VerticalWiringLineModule>>
        VERTICAL_WIRING_LINE_MODULE = MODULES.register(
            "vertical_wiring_line",
            () -> new ModuleType<>(
                VerticalWiringLineModule::new,
                VERTICAL_WIRING_LINE.get()
            )
        );
    public static final Supplier<ModuleType<WiringNubModule>>
        WIRING_NUB_MODULE = MODULES.register(
            "wiring_nub",
            () -> new ModuleType<>(WiringNubModule::new, WIRING_NUB.get())
        );
    public static final Supplier<ModuleType<SmallLabelModule>>
        SMALL_LABEL_MODULE = MODULES.register(
            "small_label",
            () -> new ModuleType<>(SmallLabelModule::new, SMALL_LABEL.get())
        );
    public static final Supplier<ModuleType<WideIndicatorBulbModule>>
        WIDE_INDICATOR_BULB_MODULE = MODULES.register(
            "wide_indicator_bulb",
            () -> new ModuleType<>(
                WideIndicatorBulbModule::new,
                WIDE_INDICATOR_BULB.get()
            )
        );
    public static final Supplier<ModuleType<NubIndicatorBulbModule>>
        NUB_INDICATOR_BULB_MODULE = MODULES.register(
            "nub_indicator_bulb",
            () -> new ModuleType<>(
                NubIndicatorBulbModule::new,
                NUB_INDICATOR_BULB.get()
            )
        );
    public static final Supplier<ModuleType<AnnunciatorLampModule>>
        ANNUNCIATOR_LAMP_MODULE = MODULES.register(
            "annunciator_lamp",
            () -> new ModuleType<>(
                AnnunciatorLampModule::new,
                ANNUNCIATOR_LAMP.get()
            )
        );
    public static final Supplier<ModuleType<ScrollWheelModule>>
        SCROLL_WHEEL_MODULE = MODULES.register(
            "scroll_wheel",
            () -> new ModuleType<>(
                ScrollWheelModule::new,
                SCROLL_WHEEL.get()
            )
        );
    public static final Supplier<ModuleType<EmergencyLightModule>>
        EMERGENCY_LIGHT_MODULE = MODULES.register(
            "emergency_light",
            () -> new ModuleType<>(
                EmergencyLightModule::new,
                EMERGENCY_LIGHT.get()
            )
        );
    public static final Supplier<ModuleType<ThrottleQuadrantModule>>
        THROTTLE_QUADRANT_MODULE = MODULES.register(
            "throttle_quadrant",
            () -> new ModuleType<>(
                ThrottleQuadrantModule::new,
                THROTTLE_QUADRANT.get()
            )
        );
    public static final Supplier<ModuleType<SelectorRodModule>>
        SELECTOR_ROD_MODULE = MODULES.register(
            "selector_rod",
            () -> new ModuleType<>(
                SelectorRodModule::new,
                SELECTOR_ROD.get()
            )
        );
    public static final Supplier<ModuleType<TrackballModule>>
        TRACKBALL_MODULE = MODULES.register(
            "trackball",
            () -> new ModuleType<>(TrackballModule::new, TRACKBALL.get())
        );
    public static final Supplier<ModuleType<YokeModule>>
        YOKE_MODULE = MODULES.register(
            "yoke",
            () -> new ModuleType<>(YokeModule::new, YOKE.get())
        );
    /**
     * The handler treats any selected module that is a ScreenModule as a special click, whatever
     * is held and whether or not the player sneaks.
     */
    public static final Supplier<ModuleType<NormalScreenModule>>
        SCREEN_MODULE_MODULE = MODULES.register(
            "screen_module",
            () -> new ModuleType<>(NormalScreenModule::new, SCREEN_MODULE.get())
        );
    public static final Supplier<ModuleType<LargeScreenModule>>
        LARGE_SCREEN_MODULE_MODULE = MODULES.register(
            "large_screen_module",
            () -> new ModuleType<>(
                LargeScreenModule::new,
                LARGE_SCREEN_MODULE.get()
            )
        );
    public static final Supplier<ModuleType<MassiveScreenModule>>
        MASSIVE_SCREEN_MODULE_MODULE = MODULES.register(
            "massive_screen_module",
            () -> new ModuleType<>(
                MassiveScreenModule::new,
                MASSIVE_SCREEN_MODULE.get()
            )
        );
    public static final Supplier<ModuleType<RadioModule>>
        RADIO_MODULE_MODULE = MODULES.register(
            "radio_module",
            () -> new ModuleType<>(RadioModule::new, RADIO_MODULE.get())
        );
    public static final Supplier<ModuleType<SpeakerModule>>
        SPEAKER_MODULE_MODULE = MODULES.register(
            "speaker_module",
            () -> new ModuleType<>(SpeakerModule::new, SPEAKER_MODULE.get())
        );
    public static final Supplier<ModuleType<ComputerModule>>
        COMPUTER_MODULE_MODULE = MODULES.register(
            "computer_module",
            () -> new ModuleType<>(ComputerModule::new, COMPUTER_MODULE.get())
        );
    public static final Supplier<ModuleType<MicrophoneModule>>
        MICROPHONE_MODULE_MODULE = MODULES.register(
            "microphone_module",
            () -> new ModuleType<>(
                MicrophoneModule::new,
                MICROPHONE_MODULE.get()
            )
        );
    public static final Supplier<ModuleType<VoiceDetectorModule>>
        VOICE_DETECTOR_MODULE = MODULES.register(
            "voice_detector",
            () -> new ModuleType<>(
                VoiceDetectorModule::new,
                VOICE_DETECTOR.get()
            )
        );
    public static final Supplier<ModuleType<KeyLockModule>>
        KEY_LOCK_MODULE = MODULES.register(
            "key_lock",
            () -> new ModuleType<>(KeyLockModule::new, KEY_LOCK.get())
        );
    public static final Supplier<ModuleType<SmallToggleLightModule>>
        SMALL_TOGGLE_LIGHT_MODULE = MODULES.register(
            "small_toggle_light",
            () -> new ModuleType<>(
                SmallToggleLightModule::new,
                SMALL_TOGGLE_LIGHT.get()
            )
        );
    public static final Supplier<ModuleType<SteeringWheelModule>>
        STEERING_WHEEL_MODULE = MODULES.register(
            "steering_wheel",
            () -> new ModuleType<>(
                SteeringWheelModule::new,
                STEERING_WHEEL.get()
            )
        );
    /**
     * This module type is registered under the id "lectern" and is tied to LINKED_CONTROLLER, the
     * stack the right-click handler below places it with, whichever of the lectern or the linked
     * controller is held.
     */
    public static final Supplier<ModuleType<LinkedControllerModule>>
        LINKED_CONTROLLER_MODULE = MODULES.register(
            "lectern",
            () -> new ModuleType<>(
                LinkedControllerModule::new,
                LINKED_CONTROLLER.get()
            )
        );
    public static final Supplier<ModuleType<SelectorSwitchModule>>
        SELECTOR_SWITCH_MODULE = MODULES.register(
            "selector_switch",
            () -> new ModuleType<>(
                SelectorSwitchModule::new,
                SELECTOR_SWITCH.get()
            )
        );
    /**
     * The flower pot, book and paper module types are tied to vanilla items, so the registry loop
     * in addCreativeTabContents also lists those vanilla items in the panel tab.
     */
    public static final Supplier<ModuleType<FlowerPotDecoModule>>
        FLOWER_POT_MODULE = MODULES.register(
            "flower_pot",
            () -> new ModuleType<>(
                FlowerPotDecoModule::new,
                VANILLA_FLOWER_POT_MODULE_ITEM.get()
            )
        );
    public static final Supplier<ModuleType<BookDecoModule>> BOOK_MODULE =
        MODULES.register("book", () -> new ModuleType<>(BookDecoModule::new,
            VANILLA_BOOK_MODULE_ITEM.get()));
    public static final Supplier<ModuleType<PaperDecoModule>> PAPER_MODULE =
        MODULES.register("paper", () -> new ModuleType<>(PaperDecoModule::new,
            VANILLA_PAPER_MODULE_ITEM.get()));
    public static final Supplier<ModuleType<BreakerSwitchModule>>
        BREAKER_SWITCH_MODULE = MODULES.register(
            "breaker_switch",
            () -> new ModuleType<>(
                BreakerSwitchModule::new,
                BREAKER_SWITCH.get()
            )
        );
    public static final Supplier<ModuleType<KeycardReaderModule>>
        KEYCARD_READER_MODULE = MODULES.register(
            "keycard_reader",
            () -> new ModuleType<>(
                KeycardReaderModule::new,
                KEYCARD_READER.get()
            )
        );
    public static final Supplier<ModuleType<RadarPanelModule>>
        RADAR_PANEL_MODULE = MODULES.register(
            "radar_panel",
            () -> new ModuleType<>(
                RadarPanelModule::new,
                RADAR_PANEL.get()
            )
        );
    public static final Supplier<ModuleType<PanelViewModule>>
        PANEL_VIEW_MODULE = MODULES.register(
            "panel_view",
            () -> new ModuleType<>(
                PanelViewModule::new,
                PANEL_VIEW.get()
            )
        );
    /**
     * The choice is made when the lambda runs, not when this field is initialized. With Create
     * loaded the associated item is create:display_board, and this mod's own display_board item is
     * then tied to no module type here, so the registry loop does not list it.
     */
    public static final Supplier<ModuleType<DisplayBoardModule>> DISPLAY_BOARD_MODULE =
        MODULES.register("display_board", () -> new ModuleType<>(
            DisplayBoardModule::new,
            ModList.get().isLoaded("create")
                ? CREATE_DISPLAY_BOARD_MODULE_ITEM.get()
                : DISPLAY_BOARD_FALLBACK.get()
        ));
    /**
     * Same choice as the display board: Create's nixie tube when Create is loaded, otherwise this
     * mod's nixie_tube item.
     */
    public static final Supplier<ModuleType<NixieTubeModule>> NIXIE_TUBE_MODULE =
        MODULES.register("nixie_tube", () -> new ModuleType<>(
            NixieTubeModule::new,
            ModList.get().isLoaded("create")
                ? CREATE_NIXIE_TUBE_MODULE_ITEM.get()
                : NIXIE_TUBE_FALLBACK.get()
        ));
    /**
     * FLIPPER is tied to this mod's own flipper item, with no Create check.
     */
    public static final Supplier<ModuleType<FlipperModule>> FLIPPER_MODULE =
        MODULES.register("flipper", () -> new ModuleType<>(FlipperModule::new,
            FLIPPER.get()));

    /**
     * Order matters: the registers must be attached to modEventBus here, during construction,
     * since the mod bus has to know them before registration runs, and the listeners added below
     * only take effect for events fired after they are added.
     */
    public DashPanelsExtra(IEventBus modEventBus, ModContainer modContainer) {
        // Registers the client-side config spec with the container so its values load for the
        // CLIENT config type.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        DashPanelsExtraNetwork.init();
        // Without these three calls the deferred entries are never registered and every handle
        // above would fail to resolve.
        SOUND_EVENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        MODULES.register(modEventBus);
        // The Create-specific class is loaded only by name and only when Create is present, so
        // none of its references to Create are linked when Create is absent.
        if (ModList.get().isLoaded("create")) {
            try {
                Class<?> compat = Class.forName(
                    "com.rensadex.dashpanelsextra.compat.create.CreateDisplayCompat"
                );
                // invoke with a null receiver means the target must be a public static
                // register(IEventBus) method on that class.
                compat.getMethod("register", IEventBus.class).invoke(null, modEventBus);
            } catch (ReflectiveOperationException | LinkageError error) {
                // Any lookup, invocation or linkage failure here stops startup with this exception
                // rather than continuing with Create installed but the integration missing.
                throw new IllegalStateException(
                    "Create is installed, but DashPanels Extra's Create integration could not initialize",
                    error
                );
            }
        }
        // The Create display-target setup is deferred to common setup so it runs after
        // registration has completed.
        modEventBus.addListener(this::commonSetup);
        // Called at construction as an early attempt; on a dedicated server it returns at once,
        // and if the tools section cannot be used yet, each build of the panel tab retries it.
        registerSupportItemsInToolsSection();
        modEventBus.addListener(this::addCreativeTabContents);
        modEventBus.addListener(DashPanelsExtraNetwork::registerPayloadHandlers);

        // HIGHEST priority lets this handler see right clicks before listeners at normal priority
        // and cancel them before they act.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, this::onRightClickBlock);
        // Breaking any panel block clears the radio receivers recorded for that position.
        NeoForge.EVENT_BUS.addListener(this::onPanelBreak);
        // Static tick hooks of the three compat classes, registered on the game bus.
        NeoForge.EVENT_BUS.addListener(GlaidensRadioCompat::onServerTick);
        NeoForge.EVENT_BUS.addListener(GlaidensDynamicCompat::onServerTick);
        NeoForge.EVENT_BUS.addListener(GlaidensMicrophoneCompat::onServerTick);
    }

    /**
     * Runs the Create integration's second stage only when Create is loaded, again reaching the
     * class by name.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        if (ModList.get().isLoaded("create")) {
            // enqueueWork defers the call to the main thread after the parallel setup phase, so
            // the compat code does not run concurrently with other mods' setup.
            event.enqueueWork(() -> {
                try {
                    Class<?> compat = Class.forName(
                        "com.rensadex.dashpanelsextra.compat.create.CreateDisplayCompat"
                    );
                    // Needs a public static no-argument commonSetup method; a missing method or a
                    // thrown exception ends up in the catch below.
                    compat.getMethod("commonSetup").invoke(null);
                } catch (ReflectiveOperationException | LinkageError error) {
                    throw new IllegalStateException("Create display-target setup failed", error);
                }
            });
        }
    }

    /**
     * The unchecked cast is needed because registry entries are ModuleType<?> and only
     * associatedItem is read from them.
     */
    @SuppressWarnings("unchecked")
    private void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Items go into whichever tab is the PANEL_TAB object or has the key
        // dashpanels:dashpanels; the contents are added when either test matches.
        if (event.getTab() == PanelCreativeTabs.PANEL_TAB.get()
                || event.getTabKey().location().equals(ResourceLocation.fromNamespaceAndPath(
                    "dashpanels",
                    "dashpanels"
                ))) {
            // Item identities excluded from the listing; Set.of requires distinct elements, which
            // holds because each is a separate registration.
            Set<Item> legacyGaugeItems = Set.of(
                AIRSPEED_INDICATOR.get(),
                ALTITUDE_INDICATOR.get(),
                HEADING_INDICATOR.get(),
                TURN_COORDINATOR.get(),
                VERTICAL_SPEED_INDICATOR.get()
            );

            // Walks every module type in the registry, including those of other mods, maps each to
            // its associated item, drops the excluded indicators, and removes duplicates so an
            // item shared by several types is offered once. Sorting compares displayed names
            // ignoring case: "breaker Switch" comes before "Yoke", though a case-sensitive compare
            // would put "Yoke" first, since uppercase letters sort earlier. The names are resolved
            // when the tab is built, so the order follows the active language.
            ModulesRegistry.MODULE_REGISTRY.entrySet().stream()
                .map(entry -> ((ModuleType<Module>) entry.getValue()).associatedItem)
                .filter(item -> !legacyGaugeItems.contains(item))
                .distinct()
                .sorted((left, right) -> String.CASE_INSENSITIVE_ORDER.compare(
                    left.getDescription().getString(),
                    right.getDescription().getString()
                ))
                .forEach(item -> event.accept(
                    item,
                    CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
                ));

            // Retried here because on the client the tools section may become usable only after
            // construction; the flag makes the later calls no-ops once it has succeeded.
            registerSupportItemsInToolsSection();
            // The two support items are appended after the sorted list, so they sit at its end
            // whatever their names; no module type in this file is tied to them, so the registry
            // loop does not list them.
            event.accept(MODULE_KEY.get(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            event.accept(KEYCARD.get(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    /**
     * Reaches the tools section by reflection, so the code still runs when that field or its add
     * method is absent. The method must be public, named add, with one parameter whose type
     * accepts a DeferredItem (DeferredItem itself or a supertype). If several methods match,
     * getMethods gives no fixed order, so findFirst may pick any of them.
     */
    private static void registerSupportItemsInToolsSection() {
        // Only the client dist takes part; a dedicated server never touches the tools section.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        if (supportItemsRegisteredInToolsSection) return;

        try {
            // get(null) reads the field statically; a missing field throws NoSuchFieldException,
            // which the catch below swallows.
            Object tools = PanelCreativeTabs.class.getField("TOOLS_SECTION").get(null);
            Method add = Arrays.stream(tools.getClass().getMethods())
                .filter(method -> method.getName().equals("add")
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(DeferredItem.class))
                .findFirst()
                .orElse(null);
            // Leaving without setting the flag means the next call tries the lookup again.
            if (add == null) return;
            // The handles themselves are passed, not resolved items, so the section can resolve
            // them later.
            add.invoke(tools, MODULE_KEY);
            add.invoke(tools, KEYCARD);
            supportItemsRegisteredInToolsSection = true;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // The tools section is optional; skip it when it is not available.
        }
    }

    /**
     * getLevel() gives a LevelAccessor, so the pattern match both narrows it to a Level and skips
     * accessors that are not one; blocks other than panel blocks are ignored.
     */
    private void onPanelBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level
                && event.getState().getBlock() instanceof AbstractPanelBlock) {
            GlaidensRadioCompat.removeReceiversForPanel(level, event.getPos());
        }
    }

    /**
     * Every branch either returns without touching the event, so normal block and item handling
     * goes on, or disables block and item use, sets the result and cancels. The event fires on
     * both sides, and client-only actions such as opening screens or swinging the arm check
     * isClientSide.
     */
    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Off-hand clicks are left alone, so only the main-hand pass is intercepted.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        BlockState state = event.getLevel().getBlockState(event.getPos());

        if (state.getBlock() instanceof AbstractPanelBlock panelBlock) {
            AbstractPanelBlockEntity panel =
                panelBlock.getBlockEntity(event.getLevel(), event.getPos());

            // Without a block entity there is no module state to act on, so the click goes to
            // default handling.
            if (panel == null) {
                return;
            }

            ItemStack stack = event.getItemStack();

            // Sneaking with the panels paint brush opens the painting screen on the client; both
            // sides cancel so neither the brush nor the block acts on the click.
            if (event.getEntity().isShiftKeyDown()
                    && stack.is(PanelItems.PAINT_BRUSH.get())) {
                if (event.getLevel().isClientSide) {
                    DashPanelsExtraClient.openPanelPainting(event.getPos());
                }
                event.setUseBlock(TriState.FALSE);
                event.setUseItem(TriState.FALSE);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }

            // The selection is kept per player, keyed by UUID; if this lookup yields null, every
            // instanceof test below is false and the click falls through.
            Module selectedModule = panel.getModule(
                panel.getSelectedModules().get(event.getEntity().getUUID())
            );

            // Placement of a data link is left entirely to the radar compat. A PASS result leaves
            // the event untouched, and either way the method returns, so no later branch ever sees
            // a data link.
            if (CreateRadarCompat.isDataLink(stack)) {
                InteractionResult placement = CreateRadarCompat.placeOnPanel(
                    event.getLevel(),
                    event.getPos(),
                    event.getHitVec(),
                    event.getEntity(),
                    event.getHand(),
                    stack
                );
                if (placement != InteractionResult.PASS) {
                    event.setUseBlock(TriState.FALSE);
                    event.setUseItem(TriState.FALSE);
                    event.setCancellationResult(placement);
                    event.setCanceled(true);
                }
                return;
            }

            // Either held item makes the panel receive a fresh one-item linked-controller stack,
            // not the held stack.
            if (stack.is(Items.LECTERN) || stack.is(LINKED_CONTROLLER.get())) {
                ItemStack moduleStack = new ItemStack(LINKED_CONTROLLER.get());
                ItemInteractionResult itemResult = panel.onItemUse(
                    moduleStack,
                    state,
                    event.getLevel(),
                    event.getPos(),
                    event.getEntity(),
                    event.getHitVec()
                );

                // The held stack shrinks only on the server, only for SUCCESS and only outside
                // creative. For example, a survival player holding three lecterns keeps two after
                // a successful placement, because onItemUse worked on the copy and never consumed
                // the held stack.
                if (itemResult.result() != InteractionResult.PASS) {
                    if (!event.getLevel().isClientSide
                            && itemResult.result() == InteractionResult.SUCCESS
                            && !event.getEntity().getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                    event.setUseBlock(TriState.FALSE);
                    event.setUseItem(TriState.FALSE);
                    event.setCancellationResult(itemResult.result());
                    event.setCanceled(true);
                }
                return;
            }

            // A tweaked controller is routed only when a linked or tweaked controller module is
            // already selected; against any other module the handler returns and default handling
            // applies.
            if (TweakedControllerModule.isTweakedController(stack)) {
                if (!(selectedModule instanceof LinkedControllerModule)
                        && !(selectedModule instanceof TweakedControllerModule)) {
                    return;
                }

                // Here the real held stack goes to the panel, and nothing is shrunk afterward.
                ItemInteractionResult itemResult = panel.onItemUse(
                    stack,
                    state,
                    event.getLevel(),
                    event.getPos(),
                    event.getEntity(),
                    event.getHitVec()
                );

                if (itemResult.result() != InteractionResult.PASS) {
                    event.setUseBlock(TriState.FALSE);
                    event.setUseItem(TriState.FALSE);
                    event.setCancellationResult(itemResult.result());
                    event.setCanceled(true);
                }
                return;
            }

            // Each flag names a case this handler takes over, from the selected module, the held
            // stack and sneaking: screens and computers match always, speakers and both controller
            // removals need sneaking, key lock removal needs sneaking with an empty hand or a
            // module key, and the deco, keycard, radar and panel view cases need an empty hand or
            // a matching item.
            boolean specialScreenClick =
                selectedModule instanceof ScreenModule;

            boolean specialSpeakerClick =
                event.getEntity().isShiftKeyDown() && selectedModule instanceof SpeakerModule;
            boolean specialComputerClick =
                selectedModule instanceof ComputerModule;
            boolean specialKeyLockRemoveClick =
                event.getEntity().isShiftKeyDown()
                    && selectedModule instanceof KeyLockModule
                    && (stack.isEmpty() || stack.getItem() instanceof ModuleKeyItem);
            boolean specialLinkedControllerRemoveClick =
                event.getEntity().isShiftKeyDown()
                    && selectedModule instanceof LinkedControllerModule;
            boolean specialTweakedControllerRemoveClick =
                event.getEntity().isShiftKeyDown()
                    && selectedModule instanceof TweakedControllerModule;
            // Holding anything other than a flower on a flower pot module leaves the click to
            // default handling.
            boolean specialFlowerPotClick =
                selectedModule instanceof FlowerPotDecoModule
                    && (stack.isEmpty() || FlowerPotDecoModule.isFlower(stack));
            boolean specialBookClick =
                selectedModule instanceof BookDecoModule
                    && (stack.isEmpty() || stack.is(Items.BOOK));
            boolean specialPaperClick =
                selectedModule instanceof PaperDecoModule
                    && (stack.isEmpty() || stack.is(Items.PAPER));
            boolean specialKeycardReaderClick =
                selectedModule instanceof KeycardReaderModule
                    && (stack.isEmpty() || stack.getItem() instanceof KeycardItem);
            boolean specialRadarPanelClick =
                selectedModule instanceof RadarPanelModule
                    && stack.isEmpty();
            boolean specialPanelViewClick =
                selectedModule instanceof PanelViewModule
                    && stack.isEmpty();

            // The client plays the press animation, opens the view screen and swings the arm; the
            // server only cancels. Neither side calls the panel's own use methods for this case.
            if (specialPanelViewClick) {
                if (event.getLevel().isClientSide) {
                    ((PanelViewModule) selectedModule).triggerPressAnimation();
                    DashPanelsExtraClient.openPanelView(event.getPos());
                    event.getEntity().swing(InteractionHand.MAIN_HAND);
                }
                event.setUseBlock(TriState.FALSE);
                event.setUseItem(TriState.FALSE);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            // The radar needs an empty hand and a hit on its screen area. An empty-hand click
            // elsewhere on the radar skips this block but still has its flag set, so it reaches
            // panel.onUse below.
            if (specialRadarPanelClick && selectedModule instanceof RadarPanelModule radar
                    && radar.isScreenHit(event.getEntity(), event.getHitVec(), state)) {
                if (event.getLevel().isClientSide) {
                    radar.openMonitorScreen();
                }
                event.setUseBlock(TriState.FALSE);
                event.setUseItem(TriState.FALSE);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            // With no special case matched, the event is left untouched and the panel's default
            // interaction handles the click.
            if (!specialScreenClick
                    && !specialSpeakerClick
                    && !specialComputerClick
                    && !specialKeyLockRemoveClick
                    && !specialLinkedControllerRemoveClick
                    && !specialTweakedControllerRemoveClick
                    && !specialFlowerPotClick
                    && !specialBookClick
                    && !specialPaperClick
                    && !specialKeycardReaderClick
                    && !specialRadarPanelClick
                    && !specialPanelViewClick) {
                return;
            }

            InteractionResult result;
            // A non-empty stack goes to onItemUse unless the click is a controller removal.
            // Sneaking with a book while a linked controller is selected therefore calls onUse,
            // and the book is never offered to the panel as an item.
            if (!stack.isEmpty()
                    && !specialLinkedControllerRemoveClick
                    && !specialTweakedControllerRemoveClick) {
                result = panel.onItemUse(
                    stack,
                    state,
                    event.getLevel(),
                    event.getPos(),
                    event.getEntity(),
                    event.getHitVec()
                ).result();
            } else {
                result = panel.onUse(
                    state,
                    event.getLevel(),
                    event.getPos(),
                    event.getEntity(),
                    event.getHitVec()
                );
            }

            // PASS leaves the event as it was. For any other result the event is cancelled with
            // that result, and a successful key lock or controller removal also swings the arm on
            // the client.
            if (result != InteractionResult.PASS) {
                if ((specialKeyLockRemoveClick
                        || specialLinkedControllerRemoveClick
                        || specialTweakedControllerRemoveClick)
                        && result == InteractionResult.SUCCESS && event.getLevel().isClientSide) {
                    event.getEntity().swing(InteractionHand.MAIN_HAND);
                }
                event.setUseBlock(TriState.FALSE);
                event.setUseItem(TriState.FALSE);
                event.setCancellationResult(result);
                event.setCanceled(true);
            }
        }
    }

}
