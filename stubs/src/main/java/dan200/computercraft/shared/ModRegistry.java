// Stand-in for ComputerCraft's ModRegistry, written from this mod's callers: only the computer menu type.
package dan200.computercraft.shared;

import dan200.computercraft.shared.computer.inventory.ComputerMenuWithoutInventory;

import java.util.function.Supplier;

import net.minecraft.world.inventory.MenuType;

public final class ModRegistry {
    private ModRegistry() {
    }

    public static final class Menus {
        private static final MenuType<ComputerMenuWithoutInventory> COMPUTER_TYPE = new MenuType<>();

        public static final Supplier<MenuType<ComputerMenuWithoutInventory>> COMPUTER = () -> COMPUTER_TYPE;

        private Menus() {
        }
    }
}
