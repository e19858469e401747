// Stand-in for the base panels mod's PanelHoldInteractions, written from this mod's callers.
package moth.boxxed.panels.index;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteraction;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteractionManager;
import moth.boxxed.panels.network.packet.DefaultModuleUpdatePacket;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.PacketDistributor;

/** The base mod's own holds; each is registered with ModuleHoldInteractionManager on first use of this class. */
public final class PanelHoldInteractions {
    /**
     * Presses the held module while the hold lasts: start sends the value 1 and release/stop send
     * 0, as "dashpanelsextra_values" in a DefaultModuleUpdatePacket to the module's panel.
     */
    public static final ModuleHoldInteraction<Module> MOMENTARY_SWITCH = new MomentarySwitchHold();

    static {
        ModuleHoldInteractionManager.register(MOMENTARY_SWITCH);
    }

    private PanelHoldInteractions() {
    }

    private static final class MomentarySwitchHold extends ModuleHoldInteraction<Module> {
        private boolean pressed;

        @Override
        public void start() {
            send(true);
        }

        @Override
        public void release() {
            send(false);
        }

        @Override
        public void stop() {
            send(false);
        }

        private void send(boolean press) {
            if (module == null || pressed == press) return;
            pressed = press;
            CompoundTag tag = new CompoundTag();
            tag.putIntArray("dashpanelsextra_values", new int[] {press ? 1 : 0});
            PacketDistributor.sendToServer(new DefaultModuleUpdatePacket(module.getParentPos(), module.getName(), tag));
        }
    }
}
