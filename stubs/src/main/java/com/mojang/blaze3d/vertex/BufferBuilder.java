// Stand-in for Mojang's BufferBuilder: keeps the vertices it is given, written from this mod's callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores vertices as objects, ignoring the format, unlike Minecraft, which packs the format's
 * elements into native memory.
 */
public class BufferBuilder implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();
    private final VertexFormat.Mode mode;
    private final VertexFormat format;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building a vertex");
        return vertices.get(vertices.size() - 1);
    }

    /**
     * Never checks the last vertex got every format element; Minecraft throws on a missing one.
     */
    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = u & 0xFFFF | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().normalX = x;
        current().normalY = y;
        current().normalZ = z;
        return this;
    }

    /** The vertices built so far; throws when there are none, like the game. */
    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(mode, format, List.copyOf(vertices));
    }

    public static final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ;
        public int color = 0xFFFFFFFF, overlay, light;
    }
}
