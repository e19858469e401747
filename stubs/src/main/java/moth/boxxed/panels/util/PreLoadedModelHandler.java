// Stand-in for the base panels mod's PreLoadedModelHandler, written from this mod's callers.
package moth.boxxed.panels.util;

import net.neoforged.neoforge.client.event.ModelEvent;

/** Client model event listeners: the models made with PreLoadedModel.create are registered, then baked. */
public final class PreLoadedModelHandler {
    private PreLoadedModelHandler() {
    }

    public static void registerAdditional(ModelEvent.RegisterAdditional event) {
        // Nothing is loaded from files here; the ids stay with their PreLoadedModel.
    }

    public static void bakingCompleted(ModelEvent.BakingCompleted event) {
        synchronized (PreLoadedModel.CREATED) {
            for (PreLoadedModel model : PreLoadedModel.CREATED) model.baked = true;
        }
    }
}
