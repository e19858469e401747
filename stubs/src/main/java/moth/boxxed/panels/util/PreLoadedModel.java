// Stand-in for the base panels mod's PreLoadedModel, written from this mod's callers.
package moth.boxxed.panels.util;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * A block model loaded by id before the models are baked. There are no pixels here: render adds
 * what was drawn (model id, render type, light, tint) to DRAWN, which a run can read and clear.
 */
public final class PreLoadedModel {
    static final List<PreLoadedModel> CREATED = Collections.synchronizedList(new ArrayList<>());
    public static final List<Drawn> DRAWN = Collections.synchronizedList(new ArrayList<>());

    private final ResourceLocation id;
    boolean baked;

    private PreLoadedModel(ResourceLocation id) {
        this.id = id;
    }

    public static PreLoadedModel create(ResourceLocation id) {
        PreLoadedModel model = new PreLoadedModel(id);
        CREATED.add(model);
        return model;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** Whether the model event listeners (PreLoadedModelHandler) have seen the models baked. */
    public boolean isBaked() {
        return baked;
    }

    public void render(PoseStack pose, MultiBufferSource buffers, RenderType renderType, int light) {
        render(pose, buffers, renderType, light, 0xFFFFFFFF);
    }

    public void render(PoseStack pose, MultiBufferSource buffers, RenderType renderType, int light, int argb) {
        DRAWN.add(new Drawn(id, renderType, light, argb));
    }

    /** One draw of a model: argb is 0xFFFFFFFF when untinted. */
    public record Drawn(ResourceLocation model, RenderType renderType, int light, int argb) {
    }
}
