// Stand-in for the base panels mod's ModuleHoldInteractionManager, written from this mod's callers.
package moth.boxxed.panels.api.module.interaction;

import java.util.ArrayList;
import java.util.List;

/** Keeps the registered holds; stop() ends every active one. */
public final class ModuleHoldInteractionManager {
    public static final List<ModuleHoldInteraction<?>> INTERACTIONS = new ArrayList<>();

    private ModuleHoldInteractionManager() {
    }

    public static void register(ModuleHoldInteraction<?> interaction) {
        if (!INTERACTIONS.contains(interaction)) INTERACTIONS.add(interaction);
    }

    public static void stop() {
        for (ModuleHoldInteraction<?> interaction : List.copyOf(INTERACTIONS)) {
            interaction.finish();
        }
    }
}
