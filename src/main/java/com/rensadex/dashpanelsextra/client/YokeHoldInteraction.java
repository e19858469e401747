package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.YokeModule;

import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * Dragging moves the yoke from where it already stands and attack pulls the trigger. Letting go
 * recentres the stick and clears the trigger.
 */
public final class YokeHoldInteraction extends LegacyModuleHoldInteraction<YokeModule> {
    private float x;
    private float y;
    private boolean triggered;

    @Override
    public void start() {
        x = module.getStickX();
        y = module.getStickY();
        triggered = false;
        context.setCrosshairVisibility(false);
        send();
    }

    @Override
    public boolean activeMouseMove(double xd, double yd) {
        // 180 pixels of drag reach full deflection. Moving the mouse up (negative yd) pushes the
        // yoke forward, which is negative Y.
        x = Mth.clamp(x + (float) xd / 180.0f, -1.0f, 1.0f);
        y = Mth.clamp(y + (float) yd / 180.0f, -1.0f, 1.0f);
        send();
        return true;
    }

    @Override
    public boolean attack(int action) {
        if (isActive()) {
            // Any action other than press, including repeat, lets the trigger go.
            triggered = action == GLFW.GLFW_PRESS;
            send();
            return true;
        }
        return super.attack(action);
    }

    @Override
    public void release() {
        recentre();
    }

    @Override
    public void stop() {
        recentre();
    }

    private void recentre() {
        x = 0.0f;
        y = 0.0f;
        triggered = false;
        send();
    }

    private void send() {
        // Axes go out in hundredths, the trigger as 1 or 0: the three values YokeModule.setNum takes.
        update(Math.round(x * 100.0f), Math.round(y * 100.0f), triggered ? 1 : 0);
    }
}
