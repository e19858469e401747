// Stand-in for the base panels mod's ModuleHoldInteraction, written from this mod's callers.
package moth.boxxed.panels.api.module.interaction;

import moth.boxxed.panels.api.module.Module;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A client-side hold on one module. startHold makes it active and calls start(); while active,
 * onMouseMove hands the deltas to activeMouseMove. The host ends a hold by calling release() on it
 * and then ModuleHoldInteractionManager.stop(), which calls stop() and makes it inactive.
 * Every hook does nothing (and handles nothing) unless a subclass overrides it.
 */
public abstract class ModuleHoldInteraction<T extends Module> {
    protected T module;
    protected Level level;
    protected Player player;
    protected final Context context = new Context();
    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void startHold(Level level, Player player, T module) {
        this.level = level;
        this.player = player;
        this.module = module;
        this.context.crosshairVisible = true;
        this.active = true;
        start();
    }

    /** Called by ModuleHoldInteractionManager.stop(): ends the hold after its stop(). */
    void finish() {
        if (!active) return;
        active = false;
        stop();
        context.crosshairVisible = true;
    }

    public boolean onMouseMove(double dx, double dy) {
        return active && activeMouseMove(dx, dy);
    }

    public void start() {
    }

    public boolean activeMouseMove(double dx, double dy) {
        return false;
    }

    public void release() {
    }

    public void stop() {
    }

    public boolean attack(int action) {
        return false;
    }

    public boolean use(int button) {
        return false;
    }

    public boolean keyPress(int key, int scanCode, int modifiers) {
        return false;
    }

    public boolean keyRelease(int key, int scanCode, int modifiers) {
        return false;
    }

    public void renderGui(GuiGraphics graphics, float partialTick) {
    }

    /** What a hold may change on the client while it lasts. */
    public static final class Context {
        private boolean crosshairVisible = true;

        public void setCrosshairVisibility(boolean visible) {
            this.crosshairVisible = visible;
        }

        public boolean isCrosshairVisible() {
            return crosshairVisible;
        }
    }
}
