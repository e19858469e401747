package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.LegacyExternalUpdatable;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.interaction.ModuleHoldInteraction;
import moth.boxxed.panels.network.packet.DefaultModuleUpdatePacket;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Base of this mod's hold interactions. On top of the base mod's hold it adds update, which sends
 * plain integers to the held module on the server, where LegacyExternalUpdatable hands them to
 * setNum.
 */
public abstract class LegacyModuleHoldInteraction<M extends Module> extends ModuleHoldInteraction<M> {
    protected void update(Integer... values) {
        int[] array = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            array[i] = values[i];
        }

        // The same message the panel overview sends for a scroll wheel.
        CompoundTag tag = new CompoundTag();
        tag.putIntArray(LegacyExternalUpdatable.VALUES_KEY, array);
        PacketDistributor.sendToServer(new DefaultModuleUpdatePacket(module.getParentPos(), module.getName(), tag));
    }
}
