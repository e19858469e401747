// Stand-in for Minecraft's RenderType, written from this mod's callers. A render type is its name
// (two with the same name are equal), plus the vertex format its buffer takes.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LIGHTNING = new RenderType("lightning", DefaultVertexFormat.POSITION_COLOR);

    private final String name;
    private final VertexFormat format;

    /**
     * Leaves the vertex format null, so solid, cutout, translucent and the entity types have none,
     * unlike Minecraft's, where each render type has a format.
     */
    public RenderType(String name) {
        this(name, null);
    }

    public RenderType(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout[" + texture + "]");
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid[" + texture + "]");
    }

    public VertexFormat format() {
        return format;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RenderType type && type.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
