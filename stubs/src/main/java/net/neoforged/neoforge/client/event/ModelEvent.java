// Stand-in for NeoForge's ModelEvent (model loading events on the mod bus), written from this
// mod's callers. standin.Launcher posts RegisterAdditional and then BakingCompleted with one shared
// set: the extra model ids registered in the first are the ones "baked" in the second (there are
// no model files or pixels in the stand-in).
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    /** Lets mods ask for models that no block or item names, so they get loaded too. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ResourceLocation> models;

        public RegisterAdditional(Set<ResourceLocation> models) {
            this.models = models;
        }

        public void register(ResourceLocation model) {
            models.add(model);
        }
    }

    /** Fired once all models are baked. */
    public static class BakingCompleted extends ModelEvent {
        private final Set<ResourceLocation> models;

        public BakingCompleted(Set<ResourceLocation> models) {
            this.models = Collections.unmodifiableSet(models);
        }

        /** The ids of the models that were baked. */
        public Set<ResourceLocation> getModels() {
            return models;
        }
    }
}
