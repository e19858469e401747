/*
 * Turns an upward mouse drag on a held keycard reader into a swipe. Each move updates a 0–1
 * progress shown on the module as a preview and holds the preview at its end once the swipe is
 * full. When the hold ends by release or stop, finishSwipe sends the result exactly once: 100 then
 * -1 for a full swipe, otherwise -1 alone.
 */
package com.rensadex.dashpanelsextra.client;

import com.rensadex.dashpanelsextra.module.KeycardReaderModule;

import java.util.List;

import net.minecraft.util.Mth;

public final class KeycardReaderHoldInteraction extends LegacyModuleHoldInteraction<KeycardReaderModule> {
    private static final float PIXELS_FOR_FULL_SWIPE = 260.0F;

    private float progress;
    private boolean completed;
    private boolean releaseSent;

    @Override
    public void start() {
        // Every hold starts a fresh swipe, and the module preview is reset to match.
        this.progress = 0.0F;
        this.completed = false;
        this.releaseSent = false;
        this.module.setSwipePreview(0.0F);
        this.context.setCrosshairVisibility(false);
    }

    @Override
    public boolean activeMouseMove(double xDelta, double yDelta) {
        // Upward movement (negative yDelta) advances progress; 260 pixels make a full swipe,
        // clamped to 0 and 1.
        this.progress = Mth.clamp(this.progress - (float)yDelta / PIXELS_FOR_FULL_SWIPE, 0.0F, 1.0F);
        this.module.setSwipePreview(this.progress);
        // Recomputed on every move, so pulling back down after reaching the end clears completion
        // again.
        this.completed = this.progress >= 0.999F;

        if (this.completed) {
            this.module.holdSwipePreviewAtEnd();
        }

        return true;
    }

    @Override
    public void release() {
        this.finishSwipe();
    }

    @Override
    public void stop() {
        this.finishSwipe();
    }

    private void finishSwipe() {
        // Guards against sending twice when both release and stop run for one hold.
        if (this.releaseSent) {
            return;
        }

        this.releaseSent = true;
        if (this.completed) {
            this.module.setNum(List.of(100));
            this.update(100);
            this.module.completeSwipePreview();
        } else {
            this.module.setNum(List.of(-1));
        }
        // -1 is sent in both cases, after the 100 when the swipe completed.
        this.update(-1);
    }
}
