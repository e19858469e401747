// Stand-in for Minecraft's Player, written from this mod's callers: inventory, abilities, hands, messages and drops.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The open menu; null while none is open. */
    public AbstractContainerMenu containerMenu;

    public Player(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    /** Shows a message to this player (in the action bar when actionBar is set). The stand-in prints it. */
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + (level().isClientSide ? "client" : "server") + " " + (actionBar ? "action bar" : "chat")
                + "] " + message.getString());
    }

    /** Throws the stack into the level at the player's eyes; returns the item entity (null for an empty stack). */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition(1.0F).y - 0.3D, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }
}
