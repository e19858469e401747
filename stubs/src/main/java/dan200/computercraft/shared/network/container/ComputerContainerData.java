// Stand-in for ComputerCraft's ComputerContainerData (the extra data of a computer's open-menu packet), written from this mod's callers.
package dan200.computercraft.shared.network.container;

import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.terminal.TerminalState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public class ComputerContainerData {
    private final ServerComputer computer;
    private final ItemStack displayStack;

    public ComputerContainerData(ServerComputer computer, ItemStack displayStack) {
        this.computer = computer;
        this.displayStack = displayStack;
    }

    /** Computer id, family, terminal contents, then the stack shown for the computer. */
    public void toBytes(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(computer.getID());
        buffer.writeVarInt(computer.getFamily().ordinal());
        TerminalState.STREAM_CODEC.encode(buffer, computer.getTerminalState());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, displayStack);
    }
}
