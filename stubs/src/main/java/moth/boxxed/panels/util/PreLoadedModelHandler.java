// Stand-in for the base panels mod's PreLoadedModelHandler, written from this mod's callers.
package moth.boxxed.panels.util;

import net.neoforged.neoforge.client.event.ModelEvent;

/** Client model event listeners: every PreLoadedModel made so far is registered, then marked baked once baking has it. */
public final class PreLoadedModelHandler {
    private PreLoadedModelHandler() {
    }

    public static void registerAdditional(ModelEvent.RegisterAdditional event) {
        synchronized (PreLoadedModel.CREATED) {
            for (PreLoadedModel model : PreLoadedModel.CREATED) event.register(model.getId());
        }
    }

    public static void bakingCompleted(ModelEvent.BakingCompleted event) {
        synchronized (PreLoadedModel.CREATED) {
            for (PreLoadedModel model : PreLoadedModel.CREATED) model.baked = event.getModels().contains(model.getId());
        }
    }
}
