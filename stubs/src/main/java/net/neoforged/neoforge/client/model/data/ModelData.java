// Stand-in for NeoForge's ModelData (extra data for a block model), written from this mod's callers.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
