// Stand-in for Mojang's MeshData (a built vertex buffer), written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<BufferBuilder.Vertex> vertices) {
}
