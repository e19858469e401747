// Stand-in for Minecraft's MultiBufferSource, written from this mod's callers.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Keeps one BufferBuilder per render type until endBatch; the vertices stay readable in
     * {@link #pending} until then. No pixels: ending a batch just drops them.
     */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return pending.computeIfAbsent(renderType, type -> new BufferBuilder(VertexFormat.Mode.QUADS, type.format()));
        }

        public void endBatch() {
            pending.clear();
        }

        public void endBatch(RenderType renderType) {
            pending.remove(renderType);
        }
    }
}
