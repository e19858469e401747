// Stand-in for ComputerCraft's ComputerMenuWithoutInventory (the menu of a computer's terminal), written from this mod's callers.
package dan200.computercraft.shared.computer.inventory;

import dan200.computercraft.shared.computer.core.ServerComputer;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ComputerMenuWithoutInventory extends AbstractContainerMenu {
    private final Predicate<Player> canUse;
    private final ServerComputer computer;

    public ComputerMenuWithoutInventory(MenuType<? extends ComputerMenuWithoutInventory> type, int id, Inventory inventory,
                                        Predicate<Player> canUse, ServerComputer computer) {
        super(type, id);
        this.canUse = canUse;
        this.computer = computer;
    }

    public boolean stillValid(Player player) {
        return canUse.test(player);
    }
}
