// Stand-in for the base panels mod's ServerSkin, written from this mod's callers.
package moth.boxxed.panels.api.panel.skin;

import net.minecraft.resources.ResourceLocation;

/** A panel skin as the server knows it: its id. */
public record ServerSkin(ResourceLocation id) {
}
