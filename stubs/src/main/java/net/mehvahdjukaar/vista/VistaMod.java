// Stand-in for Vista's mod class, written from this mod's callers: its cassette items and the data components
// read by reflection (LINKED_FEED_COMPONENT, CASSETTE_TAPE_COMPONENT, PICTURE_TAPE_CONTENT).
package net.mehvahdjukaar.vista;

import java.util.UUID;
import java.util.function.Supplier;

import net.mehvahdjukaar.vista.common.cassette.CassetteItem;
import net.mehvahdjukaar.vista.common.cassette.CassetteTape;
import net.mehvahdjukaar.vista.common.picture_tape.PictureTapeItem;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(VistaMod.MOD_ID)
public class VistaMod {
    public static final String MOD_ID = "vista";

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MOD_ID);

    private static final StreamCodec<RegistryFriendlyByteBuf, ResourceLocation> ID_CODEC = StreamCodec.of(
            (buf, id) -> buf.writeUtf(id.toString()), buf -> ResourceLocation.parse(buf.readUtf()));

    /** The feed (a viewfinder's broadcast id) a cassette is linked to. */
    public static final Supplier<DataComponentType<UUID>> LINKED_FEED_COMPONENT = COMPONENTS.register("linked_feed",
            () -> DataComponentType.<UUID>builder()
                    .networkSynchronized(StreamCodec.<RegistryFriendlyByteBuf, UUID>of(
                            (buf, id) -> buf.writeUUID(id), buf -> buf.readUUID()))
                    .build());

    /** The recorded tape a cassette holds. */
    public static final Supplier<DataComponentType<Holder<CassetteTape>>> CASSETTE_TAPE_COMPONENT = COMPONENTS.register("cassette_tape",
            () -> DataComponentType.<Holder<CassetteTape>>builder()
                    .networkSynchronized(StreamCodec.<RegistryFriendlyByteBuf, Holder<CassetteTape>>of(
                            (buf, tape) -> ID_CODEC.encode(buf, tape.value().id()),
                            buf -> Holder.direct(new CassetteTape(ID_CODEC.decode(buf)))))
                    .build());

    /** The picture (by its texture id) a picture tape shows. */
    public static final Supplier<DataComponentType<ResourceLocation>> PICTURE_TAPE_CONTENT = COMPONENTS.register("picture_tape_content",
            () -> DataComponentType.<ResourceLocation>builder().networkSynchronized(ID_CODEC).build());

    public static final Supplier<Item> CASSETTE = ITEMS.register("cassette", () -> new CassetteItem(new Item.Properties()));
    public static final Supplier<Item> PICTURE_TAPE = ITEMS.register("picture_tape", () -> new PictureTapeItem(new Item.Properties()));

    public VistaMod(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        COMPONENTS.register(modEventBus);
    }
}
