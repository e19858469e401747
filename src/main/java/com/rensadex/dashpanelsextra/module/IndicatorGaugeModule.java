/*
 * Draws one of six panel-mounted flight gauges and animates its moving parts from a live flight
 * sample. On each frame, render draws the static body model and the printed dial labels. It then
 * fetches a sample through SableFlightInstrumentsCompat, and Kind.targets turns it into target
 * angles or offsets. A per-gauge Visual, kept in the static VISUALS map, eases toward those
 * targets with a spring, and renderMoving poses each moving model about a pivot from Kind.origin.
 * The attitude gauge instead goes through renderClippedAttitude, which uses a reserved stencil bit
 * to clip its parts to square apertures.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.SableFlightInstrumentsCompat;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.api.module.config.ModuleConfig;
import moth.boxxed.panels.api.module.config.ModuleConfigValue;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.util.PreLoadedModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.StencilManager;

import org.joml.Matrix4f;
import org.joml.Vector2i;
import org.lwjgl.opengl.GL11;

public abstract class IndicatorGaugeModule extends RectangularModule implements DashPanelsExtraLuaModule {
    /**
     * Smoothing state shared across render calls, one Visual per gauge, looked up by the string
     * from key(). That string combines instrument kind, panel block position and module position.
     */
    private static final Map<String, Visual> VISUALS = new HashMap<>();
    /**
     * Common multiplier applied inside dialCaptionAtHeight to every caption scale passed in, so
     * each per-label scale constant below is a base value.
     */
    private static final float DIAL_TEXT_ENLARGEMENT = 1.65F;
    /**
     * One stencil bit reserved once for the whole class; renderClippedAttitude treats a negative
     * value as no bit available and draws the attitude parts unclipped.
     */
    private static final int ATTITUDE_STENCIL_BIT = StencilManager.reserveBit();
    /**
     * Changed at runtime by the config listener; key() includes kind.asset, so switching
     * instrument gets a new Visual whose array length fits the new kind.
     */
    protected Kind kind;

    protected IndicatorGaugeModule(Supplier<? extends ModuleType<?>> type, Kind kind, int x, int y) {
        super(type.get(), x, y, 3, 3);
        this.kind = kind;
    }

    @Override public void createConfig(ModuleConfig.Builder builder) {
        super.createConfig(builder);
        // Enum config entry whose initial value is the current kind; a null new value is ignored,
        // so kind keeps its previous instrument.
        var instrument = new ModuleConfigValue.EnumValue<>("instrument", kind, Kind::values);
        instrument.addChangeListener((oldValue, value) -> {
            if (value != null) kind = value;
        });
        builder.add(instrument);
    }

    @OnlyIn(Dist.CLIENT)
    @Override public void render(AbstractPanelBlockEntity panel, PoseStack pose, float partialTick,
                                 MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        // Offset of half a pixel in X and Z (positions in this class are pixels divided by 16).
        pose.translate(0.5D / 16D, 0D, 0.5D / 16D);
        // Index 0 is the static body; indices from 1 hold the moving parts in component order, so
        // the attitude gauge needs seven models.
        final PreLoadedModel[] models = DashPanelsExtraClient.indicatorGaugeModels(kind.asset);
        models[0].render(pose, buffers, RenderType.solid(), light);
        // The heading labels are printed on the rotating card later; the attitude gauge gets no
        // fixed dial text here.
        if (kind != Kind.HEADING && kind != Kind.ATTITUDE) renderDialText(pose, buffers, light);

        final var sample = SableFlightInstrumentsCompat.sample(panel);
        final var targets = kind.targets(sample);
        // The Visual's arrays are sized by the number of targets, not by components; for ATTITUDE
        // that is 2 values driving 6 models.
        Visual visual = VISUALS.computeIfAbsent(key(panel), ignored -> new Visual(targets.length));
        // Returns the Visual's own array, advanced in place by the elapsed time since the previous
        // frame.
        final var values = visual.update(targets, kind);
        if (kind == Kind.ATTITUDE) {
            renderClippedAttitude(models[1], models[2], models[3], models[4], models[5], models[6], values, pose,
                    buffers, light);
        } else {
            // Component i uses model i + 1 and, except for ATTITUDE, value i.
            for (int i = 0; i < kind.components; i++) renderMoving(models[i + 1], i, values, pose, buffers, light);
        }
        // Drawn after the moving parts, using the smoothed heading, so the labels turn with the
        // compass card.
        if (kind == Kind.HEADING) renderHeadingText(values[0], pose, buffers, light);
        pose.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderClippedAttitude(PreLoadedModel horizon, PreLoadedModel ladder, PreLoadedModel bankScale,
                                       PreLoadedModel colorRim, PreLoadedModel leftRimBar,
                                       PreLoadedModel rightRimBar, double[] values,
                                       PoseStack pose, MultiBufferSource buffers, int light) {
        // Without a reserved bit or a stencil buffer on the main target, the same six parts are
        // drawn with no clipping.
        if (ATTITUDE_STENCIL_BIT < 0 || !Minecraft.getInstance().getMainRenderTarget().isStencilEnabled()) {
            renderMoving(horizon, 0, values, pose, buffers, light);
            renderMoving(ladder, 1, values, pose, buffers, light);
            renderMoving(bankScale, 2, values, pose, buffers, light);
            renderMoving(colorRim, 3, values, pose, buffers, light);
            renderMoving(leftRimBar, 4, values, pose, buffers, light);
            renderMoving(rightRimBar, 5, values, pose, buffers, light);
            return;
        }
        // Two stencil passes: stamp the outer aperture and draw the clipped parts inside it,
        // then stamp the smaller inner aperture and draw the pitch ladder inside that.
        // Depth test is off while stamping, so the whole quad is written to the stencil.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch();
        // Pending batched geometry was flushed just above so it is not drawn under the stencil
        // state set here; the mask limits both the clear and the comparisons to the reserved bit.
        final int mask = 1 << ATTITUDE_STENCIL_BIT;
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GlStateManager._stencilMask(mask);
        GlStateManager._clearStencil(0);
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        // Every fragment of the aperture quad passes, and REPLACE writes the reference value,
        // which sets the reserved bit.
        GlStateManager._stencilFunc(GL11.GL_ALWAYS, mask, mask);
        GlStateManager._stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        // Colour and depth writes are off, so the quad changes only the stencil; culling is off so
        // its winding cannot hide it.
        GlStateManager._colorMask(false, false, false, false);
        GlStateManager._depthMask(false);
        GlStateManager._disableDepthTest();
        GlStateManager._disableCull();

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Matrix4f matrix = pose.last().pose();
        BufferBuilder aperture = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Quad in pixel terms: height 0.54, X and Z from -0.48 to 2.48, a 2.96-pixel square
        // centred on the attitude pivot at X = 1.0, Z = 1.0.
        final float y = 0.03375F;
        final float min = -0.03F;
        final float max = 0.155F;
        aperture.addVertex(matrix, min, y, min).setColor(0xFFFFFFFF);
        aperture.addVertex(matrix, min, y, max).setColor(0xFFFFFFFF);
        aperture.addVertex(matrix, max, y, max).setColor(0xFFFFFFFF);
        aperture.addVertex(matrix, max, y, min).setColor(0xFFFFFFFF);
        BufferUploader.drawWithShader(aperture.buildOrThrow());

        GlStateManager._enableCull();
        GlStateManager._colorMask(true, true, true, true);
        GlStateManager._depthMask(true);
        GlStateManager._enableDepthTest();
        // Stencil writes are disabled, and EQUAL lets fragments through only where the aperture
        // set the bit.
        GlStateManager._stencilMask(0);
        GlStateManager._stencilFunc(GL11.GL_EQUAL, mask, mask);
        GlStateManager._stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);

        // Clipped instrument scene.
        renderMoving(horizon, 0, values, pose, buffers, light);
        // All parts except the pitch ladder are clipped to the outer aperture.
        renderMoving(colorRim, 3, values, pose, buffers, light);
        renderMoving(bankScale, 2, values, pose, buffers, light);
        renderMoving(leftRimBar, 4, values, pose, buffers, light);
        renderMoving(rightRimBar, 5, values, pose, buffers, light);
        // Flushed here so the batched parts draw while the outer-aperture test is active, before
        // the stencil is restamped.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch();

        // Restamp the stencil with the smaller inner aperture.
        GlStateManager._stencilMask(mask);
        // Clearing again wipes the outer aperture before the inner one is stamped.
        GlStateManager._clearStencil(0);
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        GlStateManager._stencilFunc(GL11.GL_ALWAYS, mask, mask);
        GlStateManager._stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        GlStateManager._colorMask(false, false, false, false);
        GlStateManager._depthMask(false);
        GlStateManager._disableDepthTest();
        GlStateManager._disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder innerAperture = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Inner square from 0.01 to 1.99 pixels, centred near 1.0, at height 0.605 pixels,
        // slightly above the outer quad's 0.54.
        final float innerMin = 0.000625F;
        final float innerMax = 0.124375F;
        final float cutY = 0.0378125F;
        innerAperture.addVertex(matrix, innerMin, cutY, innerMin).setColor(0xFFFFFFFF);
        innerAperture.addVertex(matrix, innerMin, cutY, innerMax).setColor(0xFFFFFFFF);
        innerAperture.addVertex(matrix, innerMax, cutY, innerMax).setColor(0xFFFFFFFF);
        innerAperture.addVertex(matrix, innerMax, cutY, innerMin).setColor(0xFFFFFFFF);
        BufferUploader.drawWithShader(innerAperture.buildOrThrow());

        GlStateManager._enableCull();
        GlStateManager._colorMask(true, true, true, true);
        GlStateManager._depthMask(true);
        GlStateManager._enableDepthTest();
        GlStateManager._stencilMask(0);
        // Same test as the first pass, now against the inner aperture only.
        GlStateManager._stencilFunc(GL11.GL_EQUAL, mask, mask);
        GlStateManager._stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        // The pitch ladder only shows inside the inner aperture.
        renderMoving(ladder, 1, values, pose, buffers, light);
        if (buffers instanceof MultiBufferSource.BufferSource source) source.endBatch();
        // Stencil test off and the write mask restored to all eight bits, so later rendering is
        // not clipped.
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        GlStateManager._stencilMask(0xFF);
    }

    @OnlyIn(Dist.CLIENT)
    private void renderAttitudeText(double[] values, PoseStack pose, MultiBufferSource buffers, int light) {
        // Applies the ladder's transform: roll about the attitude pivot, then a Z shift of 0.018
        // pixels per pitch degree (10° gives 0.18 pixels), so these labels ride with the bars.
        double[] origin = kind.origin(1);
        pose.pushPose();
        pose.translate(origin[0] / 16D, origin[1] / 16D, origin[2] / 16D);
        pose.mulPose(Axis.YP.rotationDegrees((float) values[0]));
        // Same pitch shift as the pitch ladder.
        pose.translate(0D, 0D, Mth.clamp((float) values[1], -90F, 90F) * 0.018D / 16D);
        pose.translate(-origin[0] / 16D, -origin[1] / 16D, -origin[2] / 16D);
        // Labels for the 10° and 20° pitch bars on either side.
        final float attitudeTextScale = 0.00055F;
        final double textHeight = 0.64D;
        // X positions 0.58/1.42 and 0.70/1.30 mirror each other about the centre line at X = 1.0.
        dialCaptionAtHeight(pose, buffers, light, "20", 0.58D, 0.61D, attitudeTextScale, textHeight);
        dialCaptionAtHeight(pose, buffers, light, "10", 0.70D, 0.80D, attitudeTextScale, textHeight);
        dialCaptionAtHeight(pose, buffers, light, "10", 1.30D, 0.80D, attitudeTextScale, textHeight);
        dialCaptionAtHeight(pose, buffers, light, "20", 1.42D, 0.61D, attitudeTextScale, textHeight);
        pose.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderHeadingText(double angle, PoseStack pose, MultiBufferSource buffers, int light) {
        // Rotates about the heading pivot (1.0, 0.65, 1.0) by the smoothed heading, then prints
        // the same labels used by renderDialText.
        double[] origin = kind.origin(0);
        pose.pushPose();
        pose.translate(origin[0] / 16D, origin[1] / 16D, origin[2] / 16D);
        pose.mulPose(Axis.YP.rotationDegrees((float) angle));
        pose.translate(-origin[0] / 16D, -origin[1] / 16D, -origin[2] / 16D);
        renderDialText(pose, buffers, light);
        pose.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderDialText(PoseStack pose, MultiBufferSource buffers, int light) {
        // Only kinds with a case print labels; the attitude kind falls through with nothing drawn.
        switch (kind) {
            // Dial labels are placed on a circle around the dial centre.
            case AIRSPEED -> {
                // Eight speed labels spaced 45° apart.
                String[] values = {"40", "80", "100", "120", "140", "160", "180", "200"};
                // For example, label "40" at -157.5° on radius 0.75 lands at X = 1 - 0.287 and Z =
                // 1 + 0.693 pixels via dialNumber.
                double[] angles = {-157.5D, -112.5D, -67.5D, -22.5D, 22.5D, 67.5D, 112.5D, 157.5D};
                final float airspeedDialLabel = 0.00082F;
                for (int i = 0; i < values.length; i++) {
                    dialNumber(pose, buffers, light, values[i], angles[i], 0.75D, airspeedDialLabel);
                }
                final float airspeedTitle = 0.00046F;
                final float airspeedUnit = 0.00040F;
                dialCaption(pose, buffers, light, "AIR SPEED", 1.00D, 1.16D, airspeedTitle);
                dialCaption(pose, buffers, light, "BLOCKS/S", 1.00D, 1.29D, airspeedUnit);
            }
            case ALTITUDE -> {
                final float altitudeDialLabel = 0.00108F;
                for (int value = 0; value < 10; value++) {
                    // Digit n sits at 180° - 36n, so ten digits cover the full circle; digit 0 at
                    // 180° lands at X = 1.0, Z = 1.87.
                    dialNumber(pose, buffers, light, Integer.toString(value), 180D - value * 36D,
                            0.87D, altitudeDialLabel);
                }
                final float altitudeTitle = 0.00053F;
                final float altitudeUnit = 0.00040F;
                dialCaption(pose, buffers, light, "ALT", 1.00D, 1.15D, altitudeTitle);
                dialCaption(pose, buffers, light, "BLOCKS", 1.00D, 1.29D, altitudeUnit);
            }
            case HEADING -> {
                String[] marks = {"N", "3", "6", "E", "12", "15", "S", "21", "24", "W", "30", "33"};
                final float headingDialLabel = 0.00102F;
                for (int i = 0; i < marks.length; i++) {
                    // Twelve marks at 30° steps; headingNumber also spins each one to face outward
                    // from the card centre.
                    headingNumber(pose, buffers, light, marks[i], i * 30D, 0.79D, headingDialLabel);
                }
            }
            case TURN_COORDINATOR -> {
                final float turnDialLabel = 0.00102F;
                dialCaption(pose, buffers, light, "R", 0.36D, 1.15D, turnDialLabel);
                dialCaption(pose, buffers, light, "L", 1.64D, 1.15D, turnDialLabel);
            }
            case VERTICAL_SPEED -> {
                // Magnitudes only; climb and descent share the same labels.
                String[] values = {"1.5", "3", "4.5", "6", "4.5", "3", "1.5"};
                // Labels sit at 45° steps from 45° round to 135°, leaving the 90° position
                // unlabelled; they are symmetric about -90°, where "6" is placed.
                double[] angles = {45D, 0D, -45D, -90D, -135D, 180D, 135D};
                final float verticalSpeedDialLabel = 0.00100F;
                for (int i = 0; i < values.length; i++) {
                    dialNumber(pose, buffers, light, values[i], angles[i], 0.80D, verticalSpeedDialLabel);
                }
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void dialNumber(PoseStack pose, MultiBufferSource buffers, int light,
                                   String text, double degrees, double radius, float scale) {
        // The angle is measured from -Z towards +X around the dial centre (1, 1): 0° gives Z = 1 -
        // radius and 90° gives X = 1 + radius.
        double radians = Math.toRadians(degrees);
        dialCaption(pose, buffers, light, text, 1D + Math.sin(radians) * radius,
                1D - Math.cos(radians) * radius, scale);
    }

    @OnlyIn(Dist.CLIENT)
    private static void headingNumber(PoseStack pose, MultiBufferSource buffers, int light, String text,
                                      double degrees, double radius, float scale) {
        // Each mark is turned to follow its position on the compass card.
        double radians = Math.toRadians(degrees);
        // Placement matches dialNumber; the text spin of 180° - degrees leaves "N" at 0° with a
        // 180° spin.
        dialCaption(pose, buffers, light, text, 1D + Math.sin(radians) * radius,
                1D - Math.cos(radians) * radius, scale, (float) (180D - degrees));
    }

    @OnlyIn(Dist.CLIENT)
    private static void dialCaption(PoseStack pose, MultiBufferSource buffers, int light, String text,
                                    double x, double z, float scale) {
        dialCaption(pose, buffers, light, text, x, z, scale, 0F);
    }

    @OnlyIn(Dist.CLIENT)
    private static void dialCaption(PoseStack pose, MultiBufferSource buffers, int light, String text,
                                    double x, double z, float scale, float textRotation) {
        // Default printing height is 0.535 pixels above the module origin.
        dialCaptionAtHeight(pose, buffers, light, text, x, z, scale, 0.535D, textRotation);
    }

    @OnlyIn(Dist.CLIENT)
    private static void dialCaptionAtHeight(PoseStack pose, MultiBufferSource buffers, int light, String text,
                                            double x, double z, float scale, double height) {
        dialCaptionAtHeight(pose, buffers, light, text, x, z, scale, height, 0F);
    }

    @OnlyIn(Dist.CLIENT)
    private static void dialCaptionAtHeight(PoseStack pose, MultiBufferSource buffers, int light, String text,
                                            double x, double z, float scale, double height, float textRotation) {
        final Font font = Minecraft.getInstance().font;
        pose.pushPose();
        // Caption coordinates are given in pixels and converted to blocks here.
        pose.translate(x / 16D, height / 16D, z / 16D);
        // Lay the text flat on the dial face.
        pose.mulPose(Axis.XP.rotationDegrees(-90F));
        pose.mulPose(Axis.ZP.rotationDegrees(180F));
        // Extra spin around the text's normal, used by the heading marks.
        pose.mulPose(Axis.ZP.rotationDegrees(textRotation));
        float enlargedScale = scale * DIAL_TEXT_ENLARGEMENT;
        // The negative Y scale undoes the font's downward Y axis so glyphs are not mirrored.
        pose.scale(enlargedScale, -enlargedScale, enlargedScale);
        // Text is centred on the point horizontally and vertically.
        float textX = -font.width(text) / 2F;
        // POLYGON_OFFSET lets the label, lying flush with the dial face, draw on top of it.
        font.drawInBatch(text, textX, -font.lineHeight / 2F, 0xFFE8E8E8, false, pose.last().pose(),
                buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        pose.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private void renderMoving(PreLoadedModel model, int component, double[] values, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Each transform below runs about this pivot: move to it, pose, then move back.
        double[] origin = kind.origin(component);
        pose.translate(origin[0] / 16D, origin[1] / 16D, origin[2] / 16D);
        if (kind == Kind.ATTITUDE) {
            // Attitude components 2 to 5 (bank scale, colour rim and rim bars) follow roll only.
            if (component >= 2) {
                pose.mulPose(Axis.YP.rotationDegrees((float) values[0]));
                pose.translate(-origin[0] / 16D, -origin[1] / 16D, -origin[2] / 16D);
                model.render(pose, buffers, RenderType.solid(), light);
                pose.popPose();
                return;
            }
            // The horizon and ladder roll, then shift with pitch clamped to ±90°; 90° gives 1.62
            // pixels.
            pose.mulPose(Axis.YP.rotationDegrees((float) values[0]));
            // Pitch shifts the horizon and ladder along Z; the horizon is drawn 2.25x larger.
            pose.translate(0D, 0D, Mth.clamp((float) values[1], -90F, 90F) * 0.018D / 16D);
            if (component == 0) pose.scale(2.25F, 1F, 2.25F);
        } else if (kind == Kind.TURN_COORDINATOR && component == 1) {
            // The turn-coordinator ball slides along X by values[1] pixels instead of rotating.
            pose.translate(values[1] / 16D, 0D, 0D);
        } else {
            // Every other part turns about Y by its smoothed value in degrees.
            pose.mulPose(Axis.YP.rotationDegrees((float) values[component]));
        }
        pose.translate(-origin[0] / 16D, -origin[1] / 16D, -origin[2] / 16D);
        model.render(pose, buffers, RenderType.solid(), light);
        pose.popPose();
    }

    private String key(AbstractPanelBlockEntity panel) {
        Vector2i p = getPos();
        // Distinct per instrument kind, panel position and module grid position, so gauges on one
        // panel keep separate Visual states.
        return kind.asset + "|" + panel.getBlockPos().asLong() + "|" + p.x + "|" + p.y;
    }

    @Override public VoxelShape getVoxelShape() {
        // A 3 by 1 by 3 pixel box.
        return Block.box(0, 0, 0, 3, 1, 3);
    }

    /**
     * Each constant holds its model asset name, how many moving models it animates, and the spring
     * frequency used by Visual.update.
     */
    public enum Kind implements StringRepresentable {
        AIRSPEED("airspeed_indicator", 1, 4D) {
            @Override double[] targets(SableFlightInstrumentsCompat.Sample s) {
                // 0 to 50 blocks/s maps to 0 to -270°; 20 blocks/s gives -108°.
                return new double[]{-Mth.clamp(s.airspeedBlocksPerSecond(), 0D, 50D) * 5.4D};
            }
        },
        ALTITUDE("altitude_indicator", 3, 5D) {
            @Override double[] targets(SableFlightInstrumentsCompat.Sample s) {
                // Three hands: one turn per 100, 1000 and 10000 blocks.
                double blocks = Math.max(0D, s.altitudeBlocks()); // negative altitude reads as zero
                // At 1234 blocks the targets are -122.4°, -84.24° and -44.424°.
                return new double[]{-(blocks % 100D) * 3.6D, -(blocks % 1_000D) * 0.36D,
                        -(blocks % 10_000D) * 0.036D};
            }
        },
        ATTITUDE("attitude_indicator", 6, 6D) {
            @Override double[] targets(SableFlightInstrumentsCompat.Sample s) {
                // Only roll and pitch are produced; renderMoving maps them onto all six attitude
                // models.
                return new double[]{-s.rollDegrees(), -s.pitchDegrees()};
            }
        },
        HEADING("heading_indicator", 1, 3.5D) {
            @Override double[] targets(SableFlightInstrumentsCompat.Sample s) {
                return new double[]{s.headingDegrees()};
            }
        },
        TURN_COORDINATOR("turn_coordinator", 2, 5D) {
            @Override double[] targets(SableFlightInstrumentsCompat.Sample s) {
                // Blend yaw and roll rates as a gyro canted by 30° would sense them.
                double sensedRate = s.yawRateDegreesPerSecond() * Math.cos(Math.toRadians(30D))
                        + s.rollRateDegreesPerSecond() * Math.sin(Math.toRadians(30D));
                // Clamped to ±3, so the airplane tilt stays within ±22.5°.
                double airplane = Mth.clamp(sensedRate, -3D, 3D) * 7.5D;
                // Slip of ±15° moves the ball at most about ±0.76 pixels.
                double ball = Mth.clamp(s.slipDegrees(), -15D, 15D) * 0.050666666666666665D;
                return new double[]{airplane, ball};
            }
        },
        VERTICAL_SPEED("vertical_speed_indicator", 1, 1.35D) {
            @Override double[] targets(SableFlightInstrumentsCompat.Sample s) {
                // ±600 blocks per minute maps to ∓135° of needle travel.
                return new double[]{-Mth.clamp(s.verticalSpeedBlocksPerMinute(), -600D, 600D) * 0.225D};
            }
        };

        public final String asset;
        final int components;
        /**
         * Spring natural frequency in radians per second; higher values settle faster.
         */
        final double response;

        Kind(String asset, int components, double response) {
            this.asset = asset;
            this.components = components;
            this.response = response;
        }
        public String getSerializedName() { return asset; }
        abstract double[] targets(SableFlightInstrumentsCompat.Sample sample);
        /**
         * Wrapped components take the shortest way round at ±180°; this covers all altitude hands,
         * the heading and attitude roll.
         */
        boolean circular(int component) {
            return this == ALTITUDE || this == HEADING || (this == ATTITUDE && component == 0);
        }
        /**
         * Pivot in pixels for each kind and component; unlisted cases share (1.0, 0.65, 1.0).
         */
        double[] origin(int component) {
            if (this == ATTITUDE && component == 4) return new double[]{0.6D, 0.69D, 2.2D};
            if (this == ATTITUDE && component == 5) return new double[]{1.4D, 0.69D, 2.2D};
            if (this == ATTITUDE) return new double[]{1.0D, 0.56D, 1.0D};
            if (this == TURN_COORDINATOR && component == 0) return new double[]{1.0D, 0.6D, 1.15D};
            if (this == TURN_COORDINATOR) return new double[]{1.0D, 0.51D, 0.25D};
            if (this == ALTITUDE && component == 2) return new double[]{1.0D, 0.55D, 0.9D};
            return new double[]{1.0D, 0.65D, 1.0D};
        }
    }

    /**
     * Smoothed value and velocity per component, plus the nanoTime of the last update.
     */
    private static final class Visual {
        final double[] value;
        final double[] velocity;
        long last = System.nanoTime();

        Visual(int count) {
            value = new double[count];
            velocity = new double[count];
        }

        double[] update(double[] target, Kind kind) {
            long now = System.nanoTime();
            // Critically damped spring, sub-stepped at 10 ms. Circular values take the
            // shortest way round.
            double dt = Math.min(0.05D, Math.max(0D, (now - last) / 1_000_000_000D));
            last = now;
            // At least one step runs; with dt = 0 the step size is 0 and nothing moves.
            int steps = Math.max(1, (int) Math.ceil(dt / 0.01D));
            double h = dt / steps;
            for (int step = 0; step < steps; step++) for (int i = 0; i < value.length; i++) {
                double delta = target[i] - value[i];
                if (kind.circular(i)) delta = wrap(delta);
                // Damped spring acceleration ω²·Δ - 2ω·v, integrated by semi-implicit Euler
                // (velocity first, then value).
                double acceleration = kind.response * kind.response * delta - 2D * kind.response * velocity[i];
                velocity[i] += acceleration * h;
                value[i] += velocity[i] * h;
                // Keeps wrapped values in -180 to 180 so the next delta stays short.
                if (kind.circular(i)) value[i] = wrap(value[i]);
            }
            return value;
        }

        static double wrap(double v) {
            while (v > 180D) v -= 360D;
            while (v < -180D) v += 360D;
            return v;
        }
    }

    /**
     * Each concrete gauge binds its module type supplier to one Kind; the config can change kind
     * afterwards.
     */
    public static final class Airspeed extends IndicatorGaugeModule {
        public Airspeed(int x, int y) {
            super(DashPanelsExtra.AIRSPEED_INDICATOR_MODULE, Kind.AIRSPEED, x, y);
        }
    }

    public static final class Altitude extends IndicatorGaugeModule {
        public Altitude(int x, int y) {
            super(DashPanelsExtra.ALTITUDE_INDICATOR_MODULE, Kind.ALTITUDE, x, y);
        }
    }

    public static final class Attitude extends IndicatorGaugeModule {
        public Attitude(int x, int y) {
            super(DashPanelsExtra.ATTITUDE_INDICATOR_MODULE, Kind.ATTITUDE, x, y);
        }
    }

    public static final class Heading extends IndicatorGaugeModule {
        public Heading(int x, int y) {
            super(DashPanelsExtra.HEADING_INDICATOR_MODULE, Kind.HEADING, x, y);
        }
    }

    public static final class TurnCoordinator extends IndicatorGaugeModule {
        public TurnCoordinator(int x, int y) {
            super(DashPanelsExtra.TURN_COORDINATOR_MODULE, Kind.TURN_COORDINATOR, x, y);
        }
    }

    public static final class VerticalSpeed extends IndicatorGaugeModule {
        public VerticalSpeed(int x, int y) {
            super(DashPanelsExtra.VERTICAL_SPEED_INDICATOR_MODULE, Kind.VERTICAL_SPEED, x, y);
        }
    }
}
