// Stand-in for the recorded tape a Vista cassette holds (the value of VistaMod.CASSETTE_TAPE_COMPONENT), known by its id.
package net.mehvahdjukaar.vista.common.cassette;

import net.minecraft.resources.ResourceLocation;

public record CassetteTape(ResourceLocation id) {
}
