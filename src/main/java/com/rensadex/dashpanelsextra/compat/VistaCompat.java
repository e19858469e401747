/*
 * Detects Vista items and reads their data components without a compile-time dependency on Vista.
 * Each public check first asks the mod list whether vista is loaded, then calls loadVistaClasses.
 * That method resolves two item types and three component types on first use and caches them. The
 * cassette interface serves as the success flag, and a component not found in the expected form
 * stays null, so its check answers false or null.
 */
package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class VistaCompat {
    private static Class<?> cassetteInterface;
    private static Class<?> pictureTapeItemClass;
    /**
     * Holds the result of an unchecked cast from the reflected component; its value type is
     * assumed to be UUID.
     */
    private static DataComponentType<UUID> linkedFeedComponent;
    private static DataComponentType<?> cassetteTapeComponent;
    private static DataComponentType<?> pictureTapeContentComponent;
    /**
     * Set on the first lookup whether it succeeds or not, so a failed lookup is never retried.
     */
    private static boolean lookedUpVistaClasses;

    private VistaCompat() {
    }

    public static boolean isVistaLoaded() {
        return ModList.get().isLoaded("vista");
    }

    /**
     * Returns null when Vista is not loaded, the stack is empty, the lookup failed, the component
     * was not resolved, or the stack lacks it.
     */
    public static UUID getLinkedFeed(ItemStack stack) {
        if (!isVistaLoaded() || stack.isEmpty() || !loadVistaClasses()) {
            return null;
        }

        return linkedFeedComponent == null ? null : stack.get(linkedFeedComponent);
    }

    public static boolean hasVistaTape(ItemStack stack) {
        return isVistaLoaded() && !stack.isEmpty() && loadVistaClasses() && cassetteTapeComponent != null
                && stack.get(cassetteTapeComponent) != null;
    }

    public static boolean isPictureTape(ItemStack stack) {
        return isVistaLoaded() && !stack.isEmpty() && loadVistaClasses()
                && pictureTapeItemClass != null && pictureTapeItemClass.isInstance(stack.getItem());
    }

    /**
     * True only for picture tape items that also carry the content component.
     */
    public static boolean hasPictureTapeContent(ItemStack stack) {
        return isPictureTape(stack)
                && pictureTapeContentComponent != null && stack.get(pictureTapeContentComponent) != null;
    }

    public static boolean isVistaCassette(ItemStack stack) {
        return isVistaLoaded() && !stack.isEmpty() && loadVistaClasses()
                && cassetteInterface != null && cassetteInterface.isInstance(stack.getItem());
    }

    /**
     * Returns whether the cassette interface was found; later calls return the cached answer
     * without touching reflection.
     */
    private static boolean loadVistaClasses() {
        if (lookedUpVistaClasses) {
            return cassetteInterface != null;
        }
        lookedUpVistaClasses = true;

        try {
            cassetteInterface = Class.forName("net.mehvahdjukaar.vista.common.cassette.ITvCassette");
            pictureTapeItemClass = Class.forName("net.mehvahdjukaar.vista.common.picture_tape.PictureTapeItem");
            Class<?> vistaModClass = Class.forName("net.mehvahdjukaar.vista.VistaMod");
            Field field = vistaModClass.getField("LINKED_FEED_COMPONENT");
            Object value = field.get(null);
            // A field's value is used only if it is a Supplier whose result is a
            // DataComponentType; any other value leaves that component null without failing the
            // lookup.
            if (value instanceof Supplier<?> supplier) {
                Object component = supplier.get();
                if (component instanceof DataComponentType<?>) {
                    linkedFeedComponent = (DataComponentType<UUID>) component;
                }
            }
            Field tapeField = vistaModClass.getField("CASSETTE_TAPE_COMPONENT");
            Object tapeValue = tapeField.get(null);
            if (tapeValue instanceof Supplier<?> tapeSupplier) {
                Object component = tapeSupplier.get();
                if (component instanceof DataComponentType<?>) {
                    cassetteTapeComponent = (DataComponentType<?>) component;
                }
            }
            Field pictureTapeField = vistaModClass.getField("PICTURE_TAPE_CONTENT");
            Object pictureTapeValue = pictureTapeField.get(null);
            if (pictureTapeValue instanceof Supplier<?> pictureTapeSupplier) {
                Object component = pictureTapeSupplier.get();
                if (component instanceof DataComponentType<?>) {
                    pictureTapeContentComponent = (DataComponentType<?>) component;
                }
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Clears everything already found, so after a failure every check answers false or
            // null, not some of them.
            cassetteInterface = null;
            pictureTapeItemClass = null;
            linkedFeedComponent = null;
            cassetteTapeComponent = null;
            pictureTapeContentComponent = null;
        }

        return cassetteInterface != null;
    }
}
