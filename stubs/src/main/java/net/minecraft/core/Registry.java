// Stand-in for Minecraft's Registry (id <-> value map), written from this mod's callers and the loader stand-in.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A plain map-backed registry. The loader stand-in registers entries with {@link #register(Registry,
 * ResourceLocation, Object)}; a registry with a default id answers get() of an unknown id with the default
 * entry, as the game's item and block registries do (minecraft:air).
 */
public class Registry<T> implements Iterable<T> {
    public static final ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The id of a registered value; for an unregistered value, the default id (or null without one). */
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    /** The value registered under id; for an unknown id, the default entry (or null without one). */
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** Every registered entry by its key, in registration order. */
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        byId.forEach((id, value) -> entries.put(ResourceKey.create(key, id), value));
        return Collections.unmodifiableSet(entries.entrySet());
    }

    /** Adds a value to a tag of this registry (the stand-in for the game's tag data files). */
    public void bindTag(TagKey<T> tag, T value) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(value);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
