// Stand-in for Glaiden's radio mod class, written from this mod's callers: registers its cassette item
// (glaidens_radio_mod:cassette) and the moving-radio payloads.
package radiocraft;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import radiocraft.item.CassetteItem;
import radiocraft.network.RadioNetwork;

@Mod(RadioCraft.MOD_ID)
public class RadioCraft {
    public static final String MOD_ID = "glaidens_radio_mod";

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    public static final DeferredItem<Item> CASSETTE = ITEMS.register("cassette", () -> new CassetteItem(new Item.Properties()));

    public RadioCraft(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(RadioNetwork::register);
    }
}
