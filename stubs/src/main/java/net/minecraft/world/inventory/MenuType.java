// Stand-in for Minecraft's MenuType (the registered kind of a menu), needed by AbstractContainerMenu.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
