// Stand-in for Minecraft's DataComponents (the component keys the mod reads), written from this mod's callers.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.STREAM_CODEC);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.STREAM_CODEC);

    private DataComponents() {
    }

    /**
     * Only a stream codec is set here, while the game's custom data and custom name components
     * also get a persistent Codec for saving.
     */
    private static <T> DataComponentType<T> register(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        DataComponentType<T> type = DataComponentType.<T>builder().networkSynchronized(codec).build();
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
