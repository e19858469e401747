/*
 * Mixin invoker interface that exposes Minecraft's startAttack, continueAttack and startUseItem,
 * so code can start attack and use actions by casting the Minecraft instance to this interface.
 */
package com.rensadex.dashpanelsextra.mixin.client;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Minecraft.class)
public interface MinecraftInputInvoker {
    @Invoker("startAttack")
    boolean dashpanelsextra$startAttack();

    @Invoker("continueAttack")
    void dashpanelsextra$continueAttack(boolean hitBlock);

    @Invoker("startUseItem")
    void dashpanelsextra$startUseItem();
}
