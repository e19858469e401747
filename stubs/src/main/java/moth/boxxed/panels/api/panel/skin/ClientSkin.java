// Stand-in for the base panels mod's ClientSkin, written from this mod's callers.
package moth.boxxed.panels.api.panel.skin;

import net.minecraft.resources.ResourceLocation;

/** A panel skin as the client shows it: its id (no textures here). */
public record ClientSkin(ResourceLocation id) {
    public static final ClientSkin DEFAULT = new ClientSkin(ResourceLocation.fromNamespaceAndPath("dashpanels", "default"));

    /** The client form of a server skin; null for null. */
    public static ClientSkin of(ServerSkin skin) {
        return skin == null ? null : new ClientSkin(skin.id());
    }
}
