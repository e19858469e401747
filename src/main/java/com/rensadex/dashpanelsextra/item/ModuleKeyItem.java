/*
 * Defines an item that can hold an identifying UUID in its custom data. getKeyId reads the id if
 * it is present. getOrCreateKeyId returns the stored id, or else makes a random one, stores it on
 * the stack and returns it, so later reads see the same value.
 */
package com.rensadex.dashpanelsextra.item;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ModuleKeyItem extends Item {
    private static final String KEY_ID_TAG = "dashpanelsextra_module_key_id";

    public ModuleKeyItem(Properties properties) {
        super(properties);
    }

    public static Optional<UUID> getKeyId(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        // A stack with no custom data, or without this key, gives empty.
        if (!tag.hasUUID(KEY_ID_TAG)) {
            return Optional.empty();
        }

        return Optional.of(tag.getUUID(KEY_ID_TAG));
    }

    public static UUID getOrCreateKeyId(ItemStack stack) {
        Optional<UUID> existing = getKeyId(stack);
        if (existing.isPresent()) {
            return existing.get();
        }

        UUID id = UUID.randomUUID();
        // Writes the new id into a copy of the tag and sets it back, keeping any other custom data
        // already on the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putUUID(KEY_ID_TAG, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return id;
    }
}
