// Stand-in for Minecraft's AbstractContainerMenu (a menu opened by a MenuProvider), written from this mod's callers.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }
}
