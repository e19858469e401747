/*
 * A 6 by 3 two-character tube display with two modes: it shows the analog input as a zero-padded
 * number, or shows text set through setDisplayCharacters. The displayLinkText flag records the
 * active mode. setAnalog and a bare-hand click both return to number mode, and render draws each
 * non-blank character with the game font over the tube model.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import moth.boxxed.panels.api.module.io.IOutput;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public final class NixieTubeModule extends RectangularModule implements IOutput, DashPanelsExtraLuaModule {
    public static final int CHARACTER_CAPACITY = 2;

    /**
     * Always exactly two characters, since every setter and load pads with spaces and cuts to
     * length.
     */
    private String characters = "00";
    private int analogSignal;
    private boolean displayLinkText;

    public NixieTubeModule(final int x, final int y) {
        super(DashPanelsExtra.NIXIE_TUBE_MODULE.get(), x, y, 6, 3);
    }

    public boolean setCharacters(final String value) {
        String next = value == null ? "" : value.toUpperCase();
        // Padding with two spaces and then cutting keeps the length at two: null becomes two
        // spaces, "a" becomes "A " and "abc" becomes "AB".
        next = (next + "  ").substring(0, CHARACTER_CAPACITY);
        if (next.equals(this.characters)) {
            return false;
        }

        this.characters = next;
        return true;
    }

    public boolean setDisplayCharacters(final String value) {
        final boolean modeChanged = !this.displayLinkText;
        this.displayLinkText = true;
        // setCharacters is evaluated first, so the text is always stored; the result is true if
        // either the text or the mode changed.
        return this.setCharacters(value) || modeChanged;
    }

    @Override
    public void setAnalog(final int signal) {
        // The signal is clamped to 0..15 and shown as two digits, so 7 becomes "07" and 20 becomes
        // "15". This also leaves text mode.
        this.analogSignal = Math.max(0, Math.min(15, signal));
        this.displayLinkText = false;
        this.setCharacters(String.format(Locale.ROOT, "%02d", this.analogSignal));
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(
        final AbstractPanelBlockEntity panel,
        final PoseStack poseStack, final float partialTick,
        final MultiBufferSource buffers,
        final int packedLight,
        final int packedOverlay
    ) {
        poseStack.pushPose();
        poseStack.translate(0.125, 0, 0.03125);
        DashPanelsExtraClient.NIXIE_TUBE.render(poseStack, buffers, RenderType.translucent(), packedLight);

        for (int i = 0; i < CHARACTER_CAPACITY; i++) {
            final String glyph = this.characters.substring(i, i + 1);
            if (glyph.isBlank()) {
                continue;
            }

            poseStack.pushPose();
            // The two slots sit 3 px apart on X, the first at 2.5 px and the second at -0.5 px.
            poseStack.translate((i == 0 ? 2.5 : -0.5) / 16, 0.125, 0.0625);
            poseStack.mulPose(Axis.YP.rotationDegrees(180F));
            final float scale = 0.0125F;
            // Y is negated because font coordinates grow downward; 0.0125 shrinks each font unit
            // to a small fraction of a block.
            poseStack.scale(scale, -scale, scale);

            final Font font = Minecraft.getInstance().font;
            final float width = font.width(glyph);
            // Offsets of half the width and half the line height centre the glyph on its slot.
            font.drawInBatch(
                glyph,
                -width / 2F,
                -font.lineHeight / 2F,
                0xFFFF8A20,
                false,
                poseStack.last().pose(),
                buffers,
                Font.DisplayMode.POLYGON_OFFSET,
                0,
                packedLight
            );
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    @Override
    public boolean saveData(final CompoundTag tag, final HolderLookup.Provider registries) {
        tag.putString("characters", this.characters);
        tag.putInt("analog_signal", this.analogSignal);
        tag.putBoolean("display_link_text", this.displayLinkText);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(final CompoundTag tag, final HolderLookup.Provider registries) {
        this.analogSignal = Math.max(0, Math.min(15, tag.getInt("analog_signal")));
        this.displayLinkText = tag.getBoolean("display_link_text");
        // A missing key restores the default "00", and the next line pads or cuts the stored text
        // to two characters.
        this.characters = tag.contains("characters") ? tag.getString("characters") : "00";
        this.characters = (this.characters + "  ").substring(0, CHARACTER_CAPACITY);
        return super.loadData(tag, registries);
    }

    @Override
    public InteractionResult onUse(final Level level, final Player player) {
        // Any item in the main hand passes the click on; only a bare hand resets the display.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }

        // changed is true if text mode was on or the digits differ. Only the server marks the
        // parent changed and sends a network update, and only when something changed; SUCCESS is
        // returned either way.
        boolean changed = this.displayLinkText;
        this.displayLinkText = false;
        changed |= this.setCharacters(String.format(Locale.ROOT, "%02d", this.analogSignal));

        if (changed && !level.isClientSide && this.parentBlockEntity != null) {
            this.parentBlockEntity.setChanged();
            this.parentBlockEntity.networkUpdate(this.parentBlockEntity.getOrCreate());
        }

        return InteractionResult.SUCCESS;
    }

    public VoxelShape getVoxelShape() {
        return Block.box(0.5, 0, 0.5, 5.5, 3, 2.5);
    }
}
