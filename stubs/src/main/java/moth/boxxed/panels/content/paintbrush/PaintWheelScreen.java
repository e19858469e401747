// Stand-in for the base panels mod's PaintWheelScreen, written from this mod's callers.
package moth.boxxed.panels.content.paintbrush;

import moth.boxxed.panels.api.panel.skin.ClientSkin;
import moth.boxxed.panels.api.panel.skin.ServerSkin;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** The paint brush's skin wheel for the panel at hitPos, starting on the panel's skin (none when null). */
public class PaintWheelScreen extends Screen {
    private ClientSkin currentSkin;
    private final BlockPos hitPos;

    public PaintWheelScreen(ServerSkin initialSkin, BlockPos hitPos) {
        super(Component.translatable("screen.dashpanels.paint_wheel"));
        this.currentSkin = ClientSkin.of(initialSkin);
        this.hitPos = hitPos;
    }
}
