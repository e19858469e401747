// Stand-in for the mod loader (not a host class): loads the @Mod classes and fires the loading events, as COORDINATION.md gives it.
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.system.Configuration;

/**
 * Loads mods on a physical client: one ModContainer and one mod bus (a real BusBuilder bus) per
 * mod id; each @Mod class is constructed in the given order with the IEventBus, ModContainer and
 * Dist arguments its constructor takes. Then, on every mod bus: RegisterEvent for each registry
 * (sounds, blocks, items, block entity types, then every other registry, so that module types
 * whose suppliers call an item's get() find it), FMLCommonSetupEvent,
 * RegisterPayloadHandlersEvent, BuildCreativeModeTabContentsEvent for each creative tab, and the
 * client model events. Last it starts standin.Game.
 */
public final class Launcher {
    private static final List<ResourceKey<? extends Registry<?>>> FIRST_REGISTRIES = List.of(
            Registries.SOUND_EVENT, Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE);

    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, List<ItemStack>> CREATIVE_TAB_CONTENTS = new LinkedHashMap<>();
    private static final Set<ResourceLocation> MODELS = new LinkedHashSet<>();
    private static List<Object> launchedWith;

    private Launcher() {
    }

    /**
     * Loads the mods once per JVM (registries and buses live in static state). A second call with
     * the same mods does nothing; one with other mods is refused.
     */
    public static synchronized void launch(Set<String> loadedMods, Class<?>... modClasses) {
        List<Object> signature = List.of(Set.copyOf(loadedMods), List.of(modClasses));
        if (launchedWith != null) {
            if (launchedWith.equals(signature)) {
                return;
            }
            throw new IllegalStateException("The mods were already loaded with " + launchedWith + " in this JVM");
        }
        launchedWith = signature;
        // The stand-in window has no GLFW handle (0) and GLFW is never initialised: with LWJGL's
        // argument checks off, GLFW answers each key or button poll "released" and ignores
        // cursor calls. Set before any GLFW class loads.
        Configuration.DISABLE_CHECKS.set(true);

        Set<String> ids = new HashSet<>(loadedMods);
        ids.add("minecraft");
        ids.add("neoforge");
        for (Class<?> modClass : modClasses) {
            ids.add(modAnnotation(modClass).value());
        }
        ModList.get().setLoadedMods(ids);
        FMLEnvironment.dist = Dist.CLIENT;

        for (Class<?> modClass : modClasses) {
            Mod mod = modAnnotation(modClass);
            if (!Arrays.asList(mod.dist()).contains(FMLEnvironment.dist)) {
                continue;
            }
            ModContainer container = CONTAINERS.computeIfAbsent(mod.value(),
                    id -> new ModContainer(id, BusBuilder.builder().build()));
            construct(modClass, container);
        }

        for (ResourceKey<? extends Registry<?>> key : registrationOrder()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            postToModBuses(() -> new RegisterEvent(key, registry));
        }
        postToModBuses(FMLCommonSetupEvent::new);
        postToModBuses(RegisterPayloadHandlersEvent::new);
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            ResourceKey<CreativeModeTab> tabKey = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
            List<ItemStack> contents = new ArrayList<>();
            for (ModContainer container : CONTAINERS.values()) {
                BuildCreativeModeTabContentsEvent event =
                        container.getEventBus().post(new BuildCreativeModeTabContentsEvent(tab, tabKey));
                // NeoForge keys a tab's entries by the stack (item and components): a stack
                // accepted again stays one entry, where it was first listed.
                for (ItemStack stack : event.getParentEntries()) {
                    if (contents.stream().noneMatch(entry -> ItemStack.isSameItemSameComponents(entry, stack))) {
                        contents.add(stack);
                    }
                }
            }
            CREATIVE_TAB_CONTENTS.put(tabKey.location(), Collections.unmodifiableList(contents));
        }
        postToModBuses(() -> new ModelEvent.RegisterAdditional(MODELS));
        postToModBuses(() -> new ModelEvent.BakingCompleted(MODELS));

        Game.start();
    }

    /** The mod container of a loaded mod id (null when no @Mod class had that id). */
    public static ModContainer container(String modId) {
        return CONTAINERS.get(modId);
    }

    /** What the creative tab with this id lists, as the BuildCreativeModeTabContentsEvent listeners filled it. */
    public static List<ItemStack> creativeTabContents(ResourceLocation tabId) {
        return CREATIVE_TAB_CONTENTS.getOrDefault(tabId, List.of());
    }

    private static Mod modAnnotation(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        }
        return mod;
    }

    /** Calls the constructor with the most parameters that are all IEventBus, ModContainer or Dist. */
    private static void construct(Class<?> modClass, ModContainer container) {
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            boolean fits = Arrays.stream(constructor.getParameterTypes()).allMatch(
                    type -> type == IEventBus.class || type == ModContainer.class || type == Dist.class);
            if (fits && (chosen == null || constructor.getParameterCount() > chosen.getParameterCount())) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer, Dist)");
        }
        Object[] args = Arrays.stream(chosen.getParameterTypes())
                .map(type -> type == IEventBus.class ? container.getEventBus()
                        : type == ModContainer.class ? container : FMLEnvironment.dist)
                .toArray();
        try {
            chosen.setAccessible(true);
            chosen.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** Sounds, blocks, items and block entity types first, then every other registry in the order it was added. */
    private static List<ResourceKey<? extends Registry<?>>> registrationOrder() {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(FIRST_REGISTRIES);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!order.contains(registry.key())) {
                order.add(registry.key());
            }
        }
        return order;
    }

    private static void postToModBuses(Supplier<? extends Event> eventFactory) {
        for (ModContainer container : CONTAINERS.values()) {
            container.getEventBus().post(eventFactory.get());
        }
    }
}
