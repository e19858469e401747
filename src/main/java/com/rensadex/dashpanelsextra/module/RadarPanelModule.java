/*
 * Drives a radar display module that sits on a dash panel and takes up 6 by 7 panel units. On the
 * server, tick samples a radar snapshot through CreateRadarCompat every fourth call, copies it
 * into the module's fields and marks the block entity changed whenever the snapshot's hash
 * differs; saveData and loadData carry those fields in NBT. On the client, render reads the same
 * fields and passes them to CreateRadarMonitorRendererCompat. The button, knob and power-on flash
 * animations live in static maps keyed by dimension, block position and module slot. setNum
 * supplies power and brightness from two numeric inputs, and isScreenHit tests the player's view
 * ray against a smaller box that covers only the screen.
 */
package com.rensadex.dashpanelsextra.module;

import com.rensadex.dashpanelsextra.DashPanelsExtra;
import com.rensadex.dashpanelsextra.DashPanelsExtraClient;
import com.rensadex.dashpanelsextra.compat.CreateRadarCompat;
import com.rensadex.dashpanelsextra.compat.CreateRadarMonitorRendererCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector2i;

/**
 * Panel module whose server state (link, radar snapshot, power, brightness, selected target) is
 * persisted and synced through saveData/loadData and drawn client-side by render.
 */
public final class RadarPanelModule extends RectangularModule implements LegacyExternalUpdatable, DashPanelsExtraLuaModule {
    private static final float BUTTON_ANIMATION_SECONDS = 0.28F;
    private static final float KNOB_ANIMATION_SECONDS = 0.34F;
    /**
     * The five startup constants chain into one power-on sequence: 0.14 s blank, a flash of 0.18 +
     * 0.25 = 0.43 s, a 0.10 s gap, a second 0.43 s flash, then 0.14 s blank, for 1.24 s before the
     * feed appears.
     */
    private static final float STARTUP_PRE_DELAY_SECONDS = 0.14F;
    private static final float STARTUP_FLASH_RISE_SECONDS = 0.18F;
    private static final float STARTUP_FLASH_FALL_SECONDS = 0.25F;
    private static final float STARTUP_BETWEEN_FLASHES_SECONDS = 0.10F;
    private static final float STARTUP_POST_DELAY_SECONDS = 0.14F;
    /**
     * Both maps are keyed by the string from visualStateKey, so an animation keeps its progress
     * across module instances as long as the dimension, block position and slot match.
     */
    private static final Map<String, VisualState> CLIENT_VISUAL_STATES = new HashMap<>();
    private static final Map<String, StartupState> CLIENT_STARTUP_STATES = new HashMap<>();
    private static final ResourceLocation OPAQUE_SCREEN_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("dashpanelsextra", "textures/block/radar_panel.png");
    /**
     * The backing quad samples the texture only from 0 to 0.125 in both u and v.
     */
    private static final float SCREEN_UV_MAX = 0.125F;
    /**
     * Pivot for the knob rotation in block units (3/16, 1.5/16 and about 6.1/16); render moves to
     * this point, rotates, then moves back.
     */
    private static final float KNOB_X = 0.1875F;
    private static final float KNOB_Y = 0.09375F;
    private static final float KNOB_Z = 0.38125F;
    /**
     * Private copies of the snapshot's track tags, replaced as a whole on each applied sample or
     * load.
     */
    private final List<CompoundTag> radarTracks = new ArrayList<>();
    private BlockPos controllerPos;
    private BlockPos radarPos;
    private BlockPos radarWorldPos;
    private float radarRange = 1;
    private float radarScanAngle;
    private boolean radarRunning;
    private String radarType = "static";
    private Direction radarDirection = Direction.NORTH;
    private boolean linked;
    private boolean powered;
    private int brightness = 10;
    private int sampleTicker;
    /**
     * Hash of the last applied snapshot; tick skips all copying while a new sample hashes to the
     * same value.
     */
    private int radarHash;
    /**
     * Never null; setSelectedTargetId turns null into an empty string.
     */
    private String selectedTargetId = "";
    /**
     * Built lazily on the first client-side screen test and reused afterwards.
     */
    private moth.boxxed.panels.api.module.Module screenHitProxy;

    public RadarPanelModule(int x, int y) {
        super(DashPanelsExtra.RADAR_PANEL_MODULE.get(), x, y, 6, 7);
    }

    /**
     * Takes the controller position from a data link item, stores an immutable copy and marks the
     * module linked; returns false and leaves state unchanged when the item yields no controller.
     */
    public boolean linkFromDataLink(ItemStack stack) {
        BlockPos selected = CreateRadarCompat.controllerFromDataLink(stack);
        if (selected == null) {
            return false;
        }

        this.controllerPos = selected.immutable();
        this.linked = true;
        return true;
    }

    public boolean isPowered() {
        return this.powered;
    }

    public int getBrightness() {
        return this.brightness;
    }

    /**
     * Returns false on the server or when the module is not attached. Otherwise it ray-tests the
     * player's eye and view direction against a proxy module at this slot whose box covers pixels
     * 1 to 5 in x, 2 to 6 in z and 0.45 to 0.65 in height, so only clicks on the screen count.
     */
    public boolean isScreenHit(Player player, BlockHitResult hit, BlockState panelState) {
        if (!player.level().isClientSide || this.parentBlockEntity == null) {
            return false;
        }

        Vector2i pos = this.getPos();
        if (this.screenHitProxy == null) {
            this.screenHitProxy = new moth.boxxed.panels.api.module.Module(this.type, pos.x, pos.y, 6, 7) {
                @Override
                public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource buffers, int packedLight, int packedOverlay) {
                }

                public VoxelShape getVoxelShape() {
                    return Block.box(1.0D, 0.45D, 2.0D, 5.0D, 0.65D, 6.0D);
                }
            };
        }

        // The proxy is moved to the current slot on every call because it is built once and the
        // module's position may change.
        this.screenHitProxy.setPos(pos);
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 view = player.getViewVector(1.0F);
        // Module coordinates are in pixels, so dividing by 16 turns the slot into a block offset;
        // the height 0.75 places the test on the panel surface.
        Vec3 moduleOffset = new Vec3(pos.x / 16.0D, 0.75D, pos.y / 16.0D);
        return moth.boxxed.panels.api.module.Module.clipModule(
                this.parentBlockEntity,
                this.screenHitProxy,
                moduleOffset,
                eye,
                view,
                1.0F
        ) != null;
    }

    @OnlyIn(Dist.CLIENT)
    public boolean openMonitorScreen() {
        // Client only; hands this module and its panel's position to the monitor screen helper and
        // returns that helper's answer.
        return CreateRadarMonitorRendererCompat.openMonitorScreen(this, this.getParentPos());
    }

    /**
     * Marks the block entity changed and sends a block update so the new selection is saved and
     * reaches clients.
     */
    public void setSelectedTargetId(String selectedTargetId) {
        this.selectedTargetId = selectedTargetId == null ? "" : selectedTargetId;
        if (this.parentBlockEntity != null) {
            this.parentBlockEntity.setChanged();
            this.parentBlockEntity.blockChanged();
        }
    }

    public String getSelectedTargetId() {
        return this.selectedTargetId;
    }

    public BlockPos getControllerPos() {
        return this.controllerPos;
    }

    @Override
    public InteractionResult onUse(Level level, Player player) {
        if (level.isClientSide && player.isLocalPlayer()) {
            return DashPanelsExtraClient.startRadarPanelHold(level, player, this)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.CONSUME;
        }
        return super.onUse(level, player);
    }

    @Override
    public void setNum(List<Integer> values) {
        if (values.size() < 2) {
            return;
        }

        boolean newPower = values.getFirst() >= 8;
        int newBrightness = Mth.clamp(values.get(1), 1, 15);
        if (newPower != this.powered && this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null) {
            this.parentBlockEntity.getLevel().playSound(null, this.getParentPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.18F, newPower ? 1.25F : 0.8F);
        }
        if (newBrightness != this.brightness && this.parentBlockEntity != null && this.parentBlockEntity.getLevel() != null) {
            this.parentBlockEntity.getLevel().playSound(null, this.getParentPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.08F, 0.9F + newBrightness * 0.02F);
        }
        this.powered = newPower;
        this.brightness = newBrightness;
    }

    /**
     * Server only, and it samples on every fourth call. The controller position is re-read from a
     * link next to the panel on every sample, and the linked flag is updated even when nothing
     * else changes. Only a differing snapshot hash copies the radar fields and tracks and triggers
     * a save and a client update.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        this.sampleTicker++;
        if (this.sampleTicker % 4 != 0) {
            return;
        }

        this.controllerPos = CreateRadarCompat.controllerFromAdjacentLink(server, pos);

        CreateRadarCompat.RadarSnapshot snapshot = CreateRadarCompat.sample(server, this.controllerPos);
        int newHash = snapshot.hashCode();
        this.linked = snapshot.linked();
        if (newHash == this.radarHash) {
            return;
        }

        this.radarHash = newHash;
        this.radarPos = snapshot.radarPos();
        this.radarWorldPos = snapshot.worldPos();
        this.radarRange = snapshot.range();
        this.radarScanAngle = snapshot.scanAngle();
        this.radarRunning = snapshot.running();
        this.radarType = snapshot.radarType();
        this.radarDirection = snapshot.radarDirection();
        this.radarTracks.clear();
        for (CompoundTag track : snapshot.tracks()) {
            this.radarTracks.add(track.copy());
        }
        if (this.parentBlockEntity != null) {
            this.parentBlockEntity.setChanged();
            this.parentBlockEntity.blockChanged();
        }
    }

    @Override
    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        if (this.controllerPos != null) {
            tag.putLong("radar_controller", this.controllerPos.asLong());
        }
        tag.putBoolean("radar_linked", this.linked);
        tag.putBoolean("radar_powered", this.powered);
        tag.putInt("radar_brightness", this.brightness);
        tag.putString("radar_selected_target", this.selectedTargetId);
        if (this.radarPos != null) {
            tag.putLong("radar_pos", this.radarPos.asLong());
        }
        if (this.radarWorldPos != null) {
            tag.putLong("radar_world_pos", this.radarWorldPos.asLong());
        }
        tag.putFloat("radar_range", this.radarRange);
        tag.putFloat("radar_scan_angle", this.radarScanAngle);
        tag.putBoolean("radar_running", this.radarRunning);
        tag.putString("radar_type", this.radarType);
        tag.putString("radar_direction", this.radarDirection.getSerializedName());
        ListTag trackList = new ListTag();
        for (CompoundTag track : this.radarTracks) {
            trackList.add(track.copy());
        }
        tag.put("radar_tracks", trackList);
        return super.saveData(tag, registries);
    }

    @Override
    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        this.controllerPos = tag.contains("radar_controller") ? BlockPos.of(tag.getLong("radar_controller")) : null;
        this.linked = tag.getBoolean("radar_linked");
        this.powered = tag.getBoolean("radar_powered");
        this.brightness = tag.contains("radar_brightness")
                ? Mth.clamp(tag.getInt("radar_brightness"), 1, 15)
                : (tag.contains("radar_zoom") ? Mth.clamp(tag.getInt("radar_zoom"), 1, 15) : 10);
        this.selectedTargetId = tag.getString("radar_selected_target");
        this.radarPos = tag.contains("radar_pos") ? BlockPos.of(tag.getLong("radar_pos")) : null;
        this.radarWorldPos = tag.contains("radar_world_pos") ? BlockPos.of(tag.getLong("radar_world_pos")) : null;
        this.radarRange = Math.max(1, tag.getFloat("radar_range"));
        this.radarScanAngle = tag.getFloat("radar_scan_angle");
        this.radarRunning = tag.getBoolean("radar_running");
        this.radarType = tag.contains("radar_type") ? tag.getString("radar_type") : "static";
        this.radarDirection = Direction.byName(tag.getString("radar_direction"));
        if (this.radarDirection == null) {
            this.radarDirection = Direction.NORTH;
        }
        this.radarTracks.clear();
        ListTag trackList = tag.getList("radar_tracks", Tag.TAG_COMPOUND);
        for (int i = 0; i < trackList.size(); i++) {
            this.radarTracks.add(trackList.getCompound(i).copy());
        }
        // Clearing the hash makes the next server sample reapply its snapshot even if it matches
        // what was just loaded.
        this.radarHash = 0;
        return super.loadData(tag, registries);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        long now = System.nanoTime();
        float power = this.updateVisual(panel, "button", this.powered ? 1.0F : 0.0F, BUTTON_ANIMATION_SECONDS, now);
        float visualBrightness = this.updateVisual(panel, "knob", this.brightness, KNOB_ANIMATION_SECONDS, now);
        StartupFrame startup = this.updateStartup(panel, now);
        // dink is true only on the first frame of each flash, so the sound plays once per flash on
        // this client.
        if (startup.dink() && panel.getLevel() != null) {
            panel.getLevel().playLocalSound(this.getParentPos(), DashPanelsExtra.RADAR_DINK.get(), SoundSource.BLOCKS, 0.55F, 1.0F, false);
        }

        DashPanelsExtraClient.RADAR_PANEL_BASE.render(poseStack, buffers, RenderType.cutout(), packedLight);

        RenderType backingType = RenderType.entitySolid(OPAQUE_SCREEN_TEXTURE);
        renderOpaqueScreenBacking(poseStack, buffers.getBuffer(backingType));
        if (buffers instanceof MultiBufferSource.BufferSource immediate) {
            immediate.endBatch(backingType);
        }
        if (startup.flash() > 0.001F) {
            RenderType flashType = RenderType.lightning();
            renderStartupFlash(poseStack, buffers.getBuffer(flashType), startup.flash(), startup.secondFlash());
            if (buffers instanceof MultiBufferSource.BufferSource immediateFlash) {
                immediateFlash.endBatch(flashType);
            }
        }

        poseStack.pushPose();
        poseStack.translate(0.0F, -power * 0.16F / 16.0F, power * 0.04F / 16.0F);
        DashPanelsExtraClient.RADAR_PANEL_BUTTON.render(poseStack, buffers, RenderType.solid(), packedLight);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(KNOB_X, KNOB_Y, KNOB_Z);
        // The knob angle maps brightness linearly from 135° at 1 to -135° at 15; for example 8
        // gives 135 + (7/14)·(-270) = 0°.
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.map(visualBrightness, 1.0F, 15.0F, 135.0F, -135.0F)));
        poseStack.translate(-KNOB_X, -KNOB_Y, -KNOB_Z);
        DashPanelsExtraClient.RADAR_PANEL_KNOB.render(poseStack, buffers, RenderType.solid(), packedLight);
        poseStack.popPose();

        if (this.powered && startup.feedVisible() && this.linked) {
            CreateRadarMonitorRendererCompat.render(
                    this,
                    panel.getLevel(),
                    this.getParentPos(),
                    poseStack,
                    buffers,
                    partialTick,
                    this.radarPos,
                    this.radarWorldPos,
                    this.radarRange,
                    this.radarScanAngle,
                    this.radarRunning,
                    this.radarType,
                    this.radarDirection,
                    this.radarTracks,
                    visualBrightness,
                    this.selectedTargetId
            );
        } else if (this.powered && startup.feedVisible()) {
            renderNoRadar(poseStack, buffers);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderNoRadar(PoseStack poseStack, MultiBufferSource buffers) {
        Font font = Minecraft.getInstance().font;
        String text = "No Radar";
        float scale = 0.0046F;
        poseStack.pushPose();
        poseStack.translate(0.1875F, 0.0334375F, 0.1875F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
        poseStack.scale(scale, -scale, scale);
        font.drawInBatch(
                text,
                -font.width(text) / 2.0F,
                -font.lineHeight / 2.0F,
                0xFFFF3030,
                false,
                poseStack.last().pose(),
                buffers,
                Font.DisplayMode.POLYGON_OFFSET,
                0,
                LightTexture.FULL_BRIGHT
        );
        poseStack.popPose();
    }

    @OnlyIn(Dist.CLIENT)
    private StartupFrame updateStartup(AbstractPanelBlockEntity panel, long now) {
        String key = this.visualStateKey(panel, "startup");
        StartupState state = CLIENT_STARTUP_STATES.computeIfAbsent(key, ignored -> new StartupState(this.powered, now));
        return state.update(this.powered, now);
    }

    @OnlyIn(Dist.CLIENT)
    private float updateVisual(AbstractPanelBlockEntity panel, String part, float target, float duration, long now) {
        String key = this.visualStateKey(panel, part);
        VisualState state = CLIENT_VISUAL_STATES.computeIfAbsent(key, ignored -> new VisualState(target, now));
        if (Math.abs(state.target - target) > 0.0001F) {
            state.start = state.current(now, duration);
            state.target = target;
            state.started = now;
        }
        return state.current(now, duration);
    }

    @OnlyIn(Dist.CLIENT)
    private String visualStateKey(AbstractPanelBlockEntity panel, String part) {
        Vector2i pos = this.getPos();
        String dimension = panel.getLevel() == null ? "unknown" : panel.getLevel().dimension().location().toString();
        return dimension + "|" + panel.getBlockPos().asLong() + "|" + pos.x + "|" + pos.y + "|radar|" + part;
    }

    /**
     * Clamps to 0..1 and applies 3t² − 2t³; for example 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smoothStep(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * One animated value: start and target define the motion, and started is its nanoTime origin.
     */
    private static final class VisualState {
        private float start;
        private float target;
        private long started;

        private VisualState(float value, long now) {
            this.target = value;
            this.start = value;
            this.started = now;
        }

        /**
         * Progress past 1 is clamped by smoothStep, so the value rests at target once the duration
         * has passed.
         */
        private float current(long now, float duration) {
            float progress = (now - this.started) / 1.0E9F / duration;
            return Mth.lerp(smoothStep(progress), this.start, this.target);
        }
    }

    /**
     * flash is the overlay opacity from 0 to 1, feedVisible allows the radar feed, dink requests
     * the sound, and secondFlash selects the second colour.
     */
    private record StartupFrame(float flash, boolean feedVisible, boolean dink, boolean secondFlash) {
    }

    /**
     * Tracks one power-on sequence per panel slot: starting is true from power-on until the
     * sequence finishes, and lastDink is the index of the last flash that has already sounded.
     */
    private static final class StartupState {
        private boolean lastPowered;
        private long started;
        private boolean starting;
        private int lastDink = -1;

        private StartupState(boolean powered, long now) {
            this.lastPowered = powered;
            this.started = now;
            this.starting = false;
        }

        /**
         * Traced from power-on: up to 0.14 s is blank. At 0.23 s the first flash is 0.09 s into
         * its rise, so 0.09/0.18 = 0.5 and flash is 0.5. Flash two covers 0.53–0.96 s after the
         * pre-delay, and the 0.43–0.53 s gap falls through to the blank branch. The feed appears
         * at 1.24 s. Losing power mid-sequence cancels it, and powering on again restarts from
         * zero.
         */
        private StartupFrame update(boolean powered, long now) {
            if (powered != this.lastPowered) {
                this.lastPowered = powered;
                if (powered) {
                    this.started = now;
                    this.starting = true;
                    this.lastDink = -1;
                } else {
                    this.starting = false;
                }
            }

            if (!powered) {
                return new StartupFrame(0.0F, false, false, false);
            }
            if (!this.starting) {
                return new StartupFrame(0.0F, true, false, false);
            }

            float elapsed = (now - this.started) / 1.0E9F;
            if (elapsed < STARTUP_PRE_DELAY_SECONDS) {
                return new StartupFrame(0.0F, false, false, false);
            }

            elapsed -= STARTUP_PRE_DELAY_SECONDS;
            float flashDuration = STARTUP_FLASH_RISE_SECONDS + STARTUP_FLASH_FALL_SECONDS;
            for (int flashIndex = 0; flashIndex < 2; flashIndex++) {
                float cycleStart = flashIndex * (flashDuration + STARTUP_BETWEEN_FLASHES_SECONDS);
                float cycleTime = elapsed - cycleStart;
                if (cycleTime < 0.0F || cycleTime >= flashDuration) {
                    continue;
                }
                // lastDink moves ahead once per flash, so only the first frame inside each flash
                // reports dink.
                boolean dink = this.lastDink < flashIndex;
                if (dink) {
                    this.lastDink = flashIndex;
                }
                if (cycleTime < STARTUP_FLASH_RISE_SECONDS) {
                    return new StartupFrame(smoothStep(cycleTime / STARTUP_FLASH_RISE_SECONDS), false, dink, flashIndex == 1);
                }
                float falling = cycleTime - STARTUP_FLASH_RISE_SECONDS;
                return new StartupFrame(1.0F - smoothStep(falling / STARTUP_FLASH_FALL_SECONDS), false, dink, flashIndex == 1);
            }

            // afterFlash is negative during the gap between flashes as well, and that also yields
            // a blank frame.
            float afterFlash = elapsed - (flashDuration * 2.0F + STARTUP_BETWEEN_FLASHES_SECONDS);
            if (afterFlash < STARTUP_POST_DELAY_SECONDS) {
                return new StartupFrame(0.0F, false, false, false);
            }

            // Once starting is false, later frames show the feed without repeating the timing
            // checks until power goes off and on again.
            this.starting = false;
            return new StartupFrame(0.0F, true, false, false);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderOpaqueScreenBacking(PoseStack poseStack, VertexConsumer vertices) {
        float x0 = 1.0F / 16.0F;
        float x1 = 5.0F / 16.0F;
        float z0 = 1.0F / 16.0F;
        float z1 = 5.0F / 16.0F;
        float y = 0.0315625F;

        screenVertex(poseStack, vertices, x0, y, z0, SCREEN_UV_MAX, SCREEN_UV_MAX);
        screenVertex(poseStack, vertices, x0, y, z1, SCREEN_UV_MAX, 0.0F);
        screenVertex(poseStack, vertices, x1, y, z1, 0.0F, 0.0F);
        screenVertex(poseStack, vertices, x1, y, z0, 0.0F, SCREEN_UV_MAX);

        screenVertex(poseStack, vertices, x1, y, z0, 0.0F, SCREEN_UV_MAX);
        screenVertex(poseStack, vertices, x1, y, z1, 0.0F, 0.0F);
        screenVertex(poseStack, vertices, x0, y, z1, SCREEN_UV_MAX, 0.0F);
        screenVertex(poseStack, vertices, x0, y, z0, SCREEN_UV_MAX, SCREEN_UV_MAX);
    }

    @OnlyIn(Dist.CLIENT)
    private static void renderStartupFlash(PoseStack poseStack, VertexConsumer vertices, float opacity, boolean secondFlash) {
        float x0 = 1.0F / 16.0F;
        float x1 = 5.0F / 16.0F;
        float z0 = 1.0F / 16.0F;
        float z1 = 5.0F / 16.0F;
        float y = 0.0321875F;
        int alpha = Math.round(Mth.clamp(opacity, 0.0F, 1.0F) * 210.0F);
        int rgb = secondFlash ? 0x5A9EF5 : 0xD8DAD9;
        int color = (alpha << 24) | rgb;

        flashVertex(poseStack, vertices, x0, y, z0, color);
        flashVertex(poseStack, vertices, x0, y, z1, color);
        flashVertex(poseStack, vertices, x1, y, z1, color);
        flashVertex(poseStack, vertices, x1, y, z0, color);

        flashVertex(poseStack, vertices, x1, y, z0, color);
        flashVertex(poseStack, vertices, x1, y, z1, color);
        flashVertex(poseStack, vertices, x0, y, z1, color);
        flashVertex(poseStack, vertices, x0, y, z0, color);
    }

    @OnlyIn(Dist.CLIENT)
    private static void flashVertex(PoseStack poseStack, VertexConsumer vertices, float x, float y, float z, int color) {
        vertices.addVertex(poseStack.last().pose(), x, y, z)
                .setColor(color);
    }

    @OnlyIn(Dist.CLIENT)
    private static void screenVertex(PoseStack poseStack, VertexConsumer vertices, float x, float y, float z, float u, float v) {
        vertices.addVertex(poseStack.last().pose(), x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    /**
     * Outline of the whole module: 6 by 7.2 pixels and one pixel tall.
     */
    public VoxelShape getVoxelShape() {
        return Block.box(0, 0, 0, 6, 1, 7.2);
    }
}
