/*
 * Draws a radar display on a panel module by creating the external radar mod's monitor block
 * entity directly instead of finding one in the world. It feeds that block entity through
 * reflection, with a proxy standing in for the mod's radar interface, and calls the mod renderer's
 * private display method. render keeps one VirtualMonitor per dimension, panel position and module
 * slot in a static map, pushes the latest range, sweep angle and serialized tracks into it, then
 * draws through a wrapper that dims vertex colours. openMonitorScreen opens the mod's monitor
 * screen for a monitor that render has already built and records it in four static fields, which
 * the screen-side methods use only while that exact screen is still shown.
 */
package com.rensadex.dashpanelsextra.compat;

import com.rensadex.dashpanelsextra.module.RadarPanelModule;
import com.rensadex.dashpanelsextra.network.RadarTargetSelectionPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector2i;

@OnlyIn(Dist.CLIENT)
public final class CreateRadarMonitorRendererCompat {
    /**
     * Registry id used in create to look up both the monitor block entity type and the monitor
     * block.
     */
    private static final ResourceLocation MONITOR_ID =
            ResourceLocation.fromNamespaceAndPath("create_radar", "monitor");
    /**
     * Filled lazily by render; openMonitorScreen only reads it, so a screen can open only after
     * the same owner and panel have been rendered once.
     */
    private static final Map<MonitorKey, VirtualMonitor> MONITORS = new HashMap<>();
    /**
     * These four fields are set together in openMonitorScreen and cleared together in
     * clearActiveScreen.
     */
    private static BlockEntity activeScreenMonitor;
    private static VirtualMonitor activeVirtualMonitor;
    private static Object activeScreenOwner;
    private static Screen activeModuleScreen;

    private CreateRadarMonitorRendererCompat() {
    }

    /**
     * Returns false when the mod is absent, there is no client level, or render has not yet built
     * a monitor for this owner and position. Any failure while loading or building the screen
     * clears the recorded state, so no half-set fields remain.
     */
    public static boolean openMonitorScreen(Object owner, BlockPos panelPos) {
        if (!CreateRadarCompat.isLoaded()) {
            return false;
        }
        try {
            Level level = Minecraft.getInstance().level;
            VirtualMonitor monitor = level == null ? null : MONITORS.get(monitorKey(owner, level, panelPos));
            if (monitor == null || monitor.blockEntity == null) {
                return false;
            }
            // Resolved by name only after the isLoaded check, so this class still loads when the
            // mod is absent.
            Class<?> screenClass = Class.forName("com.happysg.radar.block.monitor.MonitorScreen");
            Screen screen = (Screen) screenClass.getConstructor(BlockPos.class).newInstance(panelPos);
            // Recorded before setScreen, so the fields already describe the screen once it becomes
            // the current one.
            activeScreenMonitor = monitor.blockEntity;
            activeVirtualMonitor = monitor;
            activeScreenOwner = owner;
            activeModuleScreen = screen;
            Minecraft.getInstance().setScreen(screen);
            return true;
        } catch (Throwable ignored) {
            clearActiveScreen();
            return false;
        }
    }

    /**
     * Forces radius 2 on each call, while update writes radius 3 on each render, so the screen and
     * the panel draw see different radii from the same block entity. A failed field write is
     * ignored and the monitor is still returned.
     */
    public static BlockEntity activeScreenMonitor() {
        if (!isModuleScreenActive()) {
            return null;
        }
        if (activeScreenMonitor != null) {
            try {
                setField(activeScreenMonitor, "radius", 2);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return activeScreenMonitor;
    }

    /**
     * Works only for RadarPanelModule owners while their screen is open. It updates the module and
     * the virtual monitor right away, so the display shows the choice before the next render, then
     * tells the server. A null id is sent as an empty string.
     */
    public static boolean selectActiveScreenTarget(String selectedId) {
        if (!isModuleScreenActive()) {
            return false;
        }
        if (activeScreenOwner instanceof RadarPanelModule module) {
            module.setSelectedTargetId(selectedId);
            VirtualMonitor monitor = activeVirtualMonitor;
            if (monitor != null) {
                monitor.select(selectedId);
            }
            Vector2i pos = module.getPos();
            PacketDistributor.sendToServer(
                    new RadarTargetSelectionPacket(module.getParentPos(), pos.x, pos.y, selectedId == null ? "" : selectedId)
            );
            return true;
        }
        return false;
    }

    /**
     * True only while the recorded screen is the one Minecraft is showing. Once it has been closed
     * or replaced, any leftover state is dropped so a stale monitor or owner is not reused.
     */
    private static boolean isModuleScreenActive() {
        if (activeModuleScreen != null && Minecraft.getInstance().screen == activeModuleScreen) {
            return true;
        }
        if (activeModuleScreen != null || activeScreenMonitor != null || activeVirtualMonitor != null || activeScreenOwner != null) {
            clearActiveScreen();
        }
        return false;
    }

    private static void clearActiveScreen() {
        activeScreenMonitor = null;
        activeVirtualMonitor = null;
        activeScreenOwner = null;
        activeModuleScreen = null;
    }

    /**
     * Returns true only after the reflective render call completes. It returns false when the mod
     * is missing, the level or either radar position is null, the monitor cannot be built, or
     * anything throws.
     */
    public static boolean render(Object owner, Level level, BlockPos panelPos, PoseStack poseStack, MultiBufferSource buffers,
                                 float partialTick, BlockPos radarPos, BlockPos radarWorldPos, float range, float scanAngle,
                                 boolean running, String radarType, Direction radarDirection,
                                 List<CompoundTag> serializedTracks, float brightness, String selectedTargetId) {
        if (!CreateRadarCompat.isLoaded() || level == null || radarPos == null || radarWorldPos == null) {
            return false;
        }

        try {
            MonitorKey key = monitorKey(owner, level, panelPos);
            // When create returns null, computeIfAbsent stores nothing, so building is tried again
            // on the next frame.
            VirtualMonitor monitor = MONITORS.computeIfAbsent(key, ignored -> VirtualMonitor.create(level, panelPos));
            if (monitor == null) {
                return false;
            }
            monitor.update(level, panelPos, radarPos, radarWorldPos, range, scanAngle, running, radarType, radarDirection, serializedTracks, selectedTargetId);

            poseStack.pushPose();
            try {
                // Place the radar display on the panel face and turn it around its centre.
                poseStack.translate(0.0625F, 0.031875F, 0.0625F);
                poseStack.scale(1.0F / 12.0F, 1.0F / 12.0F, 1.0F / 12.0F);
                // Together with the next three lines this turns the display 180 degrees about the
                // point (0.5, -0.94, 0.5). The first two translations add up to a shift of (1.5,
                // 0, 1.5).
                poseStack.translate(2.0F, -0.94F, 2.0F);
                poseStack.translate(-0.5F, 0.94F, -0.5F);
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.translate(0.5F, -0.94F, 0.5F);
                // Brightness is clamped to 1..15 and divided by 15: 7.5 gives 0.5, 0 gives 1/15,
                // 20 gives 1.0. The factor therefore only dims, and never below 1/15.
                float brightnessFactor = Math.max(1.0F, Math.min(15.0F, brightness)) / 15.0F;
                MultiBufferSource brightBuffers = brightnessBuffers(buffers, brightnessFactor);
                // Arguments follow the five-parameter method found in create: radar, monitor block
                // entity, pose, buffers, partial tick.
                monitor.renderMethod.invoke(monitor.renderer, monitor.radarProxy, monitor.blockEntity, poseStack,
                        brightBuffers, partialTick);
            } finally {
                // Popping in finally keeps the caller's pose stack balanced even when the
                // reflective call throws.
                poseStack.popPose();
            }
            return true;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Owners that are not modules all share slot (0, 0) at a panel position. The dimension is part
     * of the key so equal coordinates in two dimensions get separate monitors.
     */
    private static MonitorKey monitorKey(Object owner, Level level, BlockPos panelPos) {
        int moduleX = 0;
        int moduleY = 0;
        if (owner instanceof RadarPanelModule module) {
            Vector2i pos = module.getPos();
            moduleX = pos.x;
            moduleY = pos.y;
        }
        return new MonitorKey(level.dimension().location(), panelPos.asLong(), moduleX, moduleY);
    }

    /**
     * A record, so equality and hash come from all four components, as the map key needs.
     */
    private record MonitorKey(ResourceLocation dimension, long panelPos, int moduleX, int moduleY) {
    }

    /**
     * Returns a lambda as the MultiBufferSource; the wrapper map lives only as long as this
     * returned source.
     */
    private static MultiBufferSource brightnessBuffers(MultiBufferSource source, float factor) {
        // One proxy per consumer the source hands out for this frame, so repeated getBuffer calls
        // that get the same builder return the same wrapped consumer, and a builder started anew
        // after the source ended the old one gets a proxy of its own.
        Map<VertexConsumer, VertexConsumer> wrapped = new HashMap<>();
        return renderType -> wrapped.computeIfAbsent(source.getBuffer(renderType), delegate -> {
            // The handler is built before the proxy exists, so it reads the proxy from this array,
            // which is filled just below.
            Object[] proxyHolder = new Object[1];
            VertexConsumer proxy = (VertexConsumer) Proxy.newProxyInstance(
                    VertexConsumer.class.getClassLoader(),
                    new Class<?>[] { VertexConsumer.class },
                    (instance, method, args) -> {
                        // equals and hashCode use the proxy's own identity; any other Object
                        // method goes to the delegate.
                        if (method.getDeclaringClass() == Object.class) {
                            return switch (method.getName()) {
                                case "equals" -> instance == args[0];
                                case "hashCode" -> System.identityHashCode(instance);
                                case "toString" -> "BrightnessVertexConsumer[" + delegate + "]";
                                default -> method.invoke(delegate, args);
                            };
                        }

                        Object[] adjusted = args;
                        // Scale the RGB channels by the brightness factor, leaving alpha unchanged.
                        if ("setColor".equals(method.getName()) && args != null) {
                            // A copy, so the caller's argument array is never altered.
                            adjusted = args.clone();
                            if (args.length == 4 && args[0] instanceof Float) {
                                // Float form: a red of 1.0 with factor 0.5 is passed on as 0.5.
                                adjusted[0] = (Float) args[0] * factor;
                                adjusted[1] = (Float) args[1] * factor;
                                adjusted[2] = (Float) args[2] * factor;
                            } else if (args.length == 4 && args[0] instanceof Integer) {
                                // Integer form: 255 with factor 0.5 is 127.5, which rounds to 128.
                                adjusted[0] = Math.round(((Integer) args[0]) * factor);
                                adjusted[1] = Math.round(((Integer) args[1]) * factor);
                                adjusted[2] = Math.round(((Integer) args[2]) * factor);
                            } else if (args.length == 1 && args[0] instanceof Integer color) {
                                // Packed ARGB: the alpha byte is kept by mask and each colour byte
                                // is scaled separately. 0xFF80C040 at 0.5 becomes 0xFF406020.
                                // Because the factor is at most 1, each byte stays within 0..255.
                                int alpha = color & 0xFF000000;
                                int red = Math.round(((color >>> 16) & 0xFF) * factor);
                                int green = Math.round(((color >>> 8) & 0xFF) * factor);
                                int blue = Math.round((color & 0xFF) * factor);
                                adjusted[0] = alpha | (red << 16) | (green << 8) | blue;
                            }
                        }
                        Object result;
                        try {
                            result = method.invoke(delegate, adjusted);
                        } catch (InvocationTargetException exception) {
                            // Unwrapping rethrows the delegate's own exception instead of the
                            // reflection wrapper.
                            throw exception.getCause();
                        }
                        // Builder-style calls return the delegate itself. Handing back the proxy
                        // instead keeps a chain such as vertex(...).setColor(...) going through
                        // the dimming wrapper; otherwise later calls in the chain would go
                        // straight to the delegate.
                        return result == delegate && VertexConsumer.class.isAssignableFrom(method.getReturnType())
                                ? proxyHolder[0] : result;
                    }
            );
            proxyHolder[0] = proxy;
            return proxy;
        });
    }

    /**
     * One detached monitor: its block entity, the mod renderer, the reflective method handles, the
     * radar proxy, and the smoothed sweep and track state that the proxy reports.
     */
    private static final class VirtualMonitor {
        /**
         * Time in seconds over which a track blends from its previous drawn position to a new
         * snapshot position.
         */
        private static final float SNAPSHOT_SECONDS = 0.22F;

        private final BlockEntity blockEntity;
        private final BlockEntityRenderer<BlockEntity> renderer;
        private final Method renderMethod;
        private final Method deserializeTrack;
        private final Method setTrackPosition;
        private final Method setTrackVelocity;
        private final Method setTrackScannedTime;
        private final Object radarProxy;
        /**
         * The same list object is stored in the block entity's cachedTracks and returned by the
         * proxy's getTracks, so rebuilding it in place updates both.
         */
        private final List<Object> tracks = new ArrayList<>();
        /**
         * Keyed by track id; tracks is rebuilt from these values whenever a snapshot is accepted.
         */
        private final Map<String, TrackMotion> trackMotions = new HashMap<>();
        /**
         * Hash of the last accepted serialized list, used to skip decoding again when the snapshot
         * has not changed.
         */
        private int trackHash;
        private BlockPos radarWorldPos = BlockPos.ZERO;
        private float range;
        private float scanAngle;
        private float sweepVelocity;
        private float sweepCorrection;
        private float lastRawSweep;
        private long lastRawSweepNanos;
        private boolean sweepInitialized;
        private boolean running;
        private String radarType = "static";
        private Direction radarDirection = Direction.NORTH;

        private VirtualMonitor(BlockEntity blockEntity,
                              BlockEntityRenderer<BlockEntity> renderer,
                              Method renderMethod,
                              Method deserializeTrack,
                              Method setTrackPosition,
                              Method setTrackVelocity,
                              Method setTrackScannedTime,
                              Object radarProxy) {
            this.blockEntity = blockEntity;
            this.renderer = renderer;
            this.renderMethod = renderMethod;
            this.deserializeTrack = deserializeTrack;
            this.setTrackPosition = setTrackPosition;
            this.setTrackVelocity = setTrackVelocity;
            this.setTrackScannedTime = setTrackScannedTime;
            this.radarProxy = radarProxy;
        }

        /**
         * Gives up with null at the first missing piece: no block entity, no renderer, no matching
         * render method, a block entity of the wrong class, or any reflective or linkage error.
         */
        @SuppressWarnings("unchecked")
        private static VirtualMonitor create(Level level, BlockPos panelPos) {
            try {
                BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(MONITOR_ID);
                BlockState state = BuiltInRegistries.BLOCK.get(MONITOR_ID).defaultBlockState();
                // Only the first property named facing with Direction values is set to SOUTH; if
                // there is none, the default state is kept.
                for (Property<?> property : state.getProperties()) {
                    if (property.getName().equals("facing") && property.getValueClass() == Direction.class) {
                        state = state.setValue((Property<Direction>) property, Direction.SOUTH);
                        break;
                    }
                }
                BlockEntity blockEntity = type.create(panelPos, state);
                if (blockEntity == null) {
                    return null;
                }
                blockEntity.setLevel(level);
                BlockEntityRenderer<BlockEntity> renderer =
                        Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(blockEntity);
                if (renderer == null) {
                    return null;
                }

                Class<?> monitorClass = Class.forName("com.happysg.radar.block.monitor.MonitorBlockEntity");
                Class<?> radarInterface = Class.forName("com.happysg.radar.block.radar.behavior.IRadar");
                Class<?> radarTrack = Class.forName("com.happysg.radar.block.radar.track.RadarTrack");
                Method renderMethod = null;
                // getDeclaredMethods searches only the renderer's own runtime class, not its
                // superclasses.
                for (Method method : renderer.getClass().getDeclaredMethods()) {
                    if (method.getName().equals("renderRadarDisplay") && method.getParameterCount() == 5) {
                        renderMethod = method;
                        break;
                    }
                }
                if (renderMethod == null || !monitorClass.isInstance(blockEntity)) {
                    return null;
                }
                renderMethod.setAccessible(true);
                Method deserializeTrack = radarTrack.getMethod("deserializeNBT", CompoundTag.class);
                Method setTrackPosition = radarTrack.getMethod("setPosition", Vec3.class);
                Method setTrackVelocity = radarTrack.getMethod("setVelocity", Vec3.class);
                Method setTrackScannedTime = radarTrack.getMethod("setScannedTime", long.class);

                // Same pattern as proxyHolder: the handler exists before the monitor does and
                // reads it from this array.
                VirtualMonitor[] holder = new VirtualMonitor[1];
                Object radarProxy = Proxy.newProxyInstance(
                        radarInterface.getClassLoader(),
                        new Class<?>[] { radarInterface },
                        (proxy, radarMethod, args) -> {
                            VirtualMonitor current = holder[0];
                            return switch (radarMethod.getName()) {
                                case "getTracks" -> current.tracks;
                                case "getRange" -> current.range;
                                case "isRunning" -> current.running;
                                case "getWorldPos" -> current.radarWorldPos;
                                // Computed from the clock on every call, so the sweep keeps moving
                                // every frame, not only when update runs.
                                case "getGlobalAngle" -> current.currentSweep(System.nanoTime());
                                case "getRadarType" -> current.radarType;
                                case "getradarDirection" -> current.radarDirection;
                                case "renderRelativeToMonitor" -> false;
                                case "equals" -> proxy == args[0];
                                case "hashCode" -> System.identityHashCode(proxy);
                                case "toString" -> "DashPanelsExtraVirtualRadar";
                                default -> null;
                            };
                        });

                VirtualMonitor monitor = new VirtualMonitor(blockEntity, renderer, renderMethod,
                        deserializeTrack, setTrackPosition, setTrackVelocity, setTrackScannedTime, radarProxy);
                holder[0] = monitor;
                return monitor;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return null;
            }
        }

        /**
         * Order matters: the sweep and the track data are refreshed first, then written onto the
         * block entity, and the selection is reapplied last, against the current track objects. A
         * range below 1, including 0, becomes 1.
         */
        private void update(Level level, BlockPos panelPos, BlockPos radarPos, BlockPos radarWorldPos,
                            float range, float scanAngle, boolean running, String radarType,
                            Direction radarDirection, List<CompoundTag> serializedTracks,
                            String selectedTargetId) throws ReflectiveOperationException {
            blockEntity.setLevel(level);
            this.radarWorldPos = radarWorldPos;
            this.range = Math.max(1.0F, range);
            long now = System.nanoTime();
            updateSweep(scanAngle, now);
            this.running = running;
            this.radarType = radarType == null ? "static" : radarType;
            this.radarDirection = radarDirection == null ? Direction.NORTH : radarDirection;

            // The size checks also force a new decode when some tags failed to decode or shared an
            // id, since trackMotions then holds fewer entries than the list; such a snapshot is
            // decoded again on every update.
            int newHash = serializedTracks.hashCode();
            if (newHash != trackHash
                    || tracks.size() != serializedTracks.size()
                    || trackMotions.size() != serializedTracks.size()) {
                acceptTrackSnapshot(serializedTracks, now);
                trackHash = newHash;
            }
            updateTrackPositions(now);

            // Written on every update because the screen path changes radius and the selection can
            // change in between.
            setField(blockEntity, "controller", panelPos);
            setField(blockEntity, "radarPos", radarPos);
            setField(blockEntity, "radar", radarProxy);
            setField(blockEntity, "cachedTracks", tracks);
            setField(blockEntity, "radius", 3);
            select(selectedTargetId);
        }

        /**
         * Finds the track whose id() equals selectedId by a linear scan. selectedEntity still
         * receives the id when no track matches, with activetrack left null. A null or empty id
         * clears both fields. Reflective errors are ignored.
         */
        private void select(String selectedId) {
            try {
                Object selected = null;
                if (selectedId != null && !selectedId.isEmpty()) {
                    for (Object track : tracks) {
                        Object trackId = track.getClass().getMethod("id").invoke(track);
                        if (selectedId.equals(trackId)) {
                            selected = track;
                            break;
                        }
                    }
                }
                setField(blockEntity, "selectedEntity", selectedId == null || selectedId.isEmpty() ? null : selectedId);
                setField(blockEntity, "activetrack", selected);
            } catch (ReflectiveOperationException ignored) {
            }
        }

        /**
         * The first sample is taken as is. A later sample that differs by more than 0.001 degrees
         * gives a speed in degrees per second across the wrap: last 350, new 10, 0.5 s apart gives
         * wrap(-340) = 20, so 40 degrees per second. The stored speed moves 85% of the way toward
         * that value. An unchanged sample leaves everything alone, so the sweep keeps moving at
         * the last speed.
         */
        private void updateSweep(float rawAngle, long now) {
            if (!sweepInitialized) {
                scanAngle = rawAngle;
                lastRawSweep = rawAngle;
                lastRawSweepNanos = now;
                sweepInitialized = true;
            } else if (Math.abs(wrapDegrees(rawAngle - lastRawSweep)) > 0.001F) {
                // Read before lastRawSweep is replaced, since currentSweep still needs the old
                // sample.
                float renderedBeforeSample = currentSweep(now);
                // A floor of 1 ms keeps two samples with the same timestamp from dividing by zero.
                float elapsed = Math.max((now - lastRawSweepNanos) / 1_000_000_000.0F, 0.001F);
                float measuredVelocity = wrapDegrees(rawAngle - lastRawSweep) / elapsed;
                sweepVelocity = sweepVelocity == 0.0F
                        ? measuredVelocity
                        : sweepVelocity + (measuredVelocity - sweepVelocity) * 0.85F;
                lastRawSweep = rawAngle;
                lastRawSweepNanos = now;
                // Keeps the gap between what was drawn and the new sample, so currentSweep fades
                // it out instead of jumping.
                sweepCorrection = wrapDegrees(renderedBeforeSample - rawAngle);
            }
            scanAngle = currentSweep(now);
        }

        /**
         * Angle = last sample + speed × age + correction × e^(-14 × age), with age capped at 0.5
         * s. A correction of 10 degrees has shrunk to about 2.5 after 0.1 s. The result is not
         * wrapped and is also stored in scanAngle.
         */
        private float currentSweep(long now) {
            if (!sweepInitialized) {
                return scanAngle;
            }
            float sampleAge = Math.min(Math.max((now - lastRawSweepNanos) / 1_000_000_000.0F, 0.0F), 0.5F);
            float retainedCorrection = sweepCorrection * (float) Math.exp(-sampleAge * 14.0F);
            scanAngle = lastRawSweep + sweepVelocity * sampleAge + retainedCorrection;
            return scanAngle;
        }

        /**
         * New ids are decoded and start still at their snapshot position. Known ids restart the
         * blend from where they are drawn now toward the new position. Velocity and scanned time
         * are copied onto each track object. Ids missing from the snapshot are dropped, and tracks
         * is refilled in the map's iteration order.
         */
        private void acceptTrackSnapshot(List<CompoundTag> serializedTracks, long now)
                throws ReflectiveOperationException {
            Set<String> present = new HashSet<>();
            for (CompoundTag tag : serializedTracks) {
                String id = tag.getString("id");
                present.add(id);
                Vec3 target = new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
                TrackMotion motion = trackMotions.get(id);
                if (motion == null) {
                    // The receiver is null, so deserializeNBT is called as a static method; when
                    // it returns null, that id is skipped for this snapshot.
                    Object decoded = deserializeTrack.invoke(null, tag);
                    if (decoded != null) {
                        motion = new TrackMotion(decoded, target.x, target.y, target.z, now);
                        motion.velocity = new Vec3(tag.getDouble("vx"), tag.getDouble("vy"), tag.getDouble("vz"));
                        trackMotions.put(id, motion);
                    }
                } else {
                    // Taken before target changes, so the track keeps moving from where it was
                    // drawn instead of jumping.
                    motion.start = motion.current(now);
                    motion.target = target;
                    motion.velocity = new Vec3(tag.getDouble("vx"), tag.getDouble("vy"), tag.getDouble("vz"));
                    motion.started = now;
                }
                TrackMotion refreshed = trackMotions.get(id);
                if (refreshed != null) {
                    setTrackVelocity.invoke(refreshed.track, refreshed.velocity);
                    setTrackScannedTime.invoke(refreshed.track, tag.getLong("scannedTime"));
                }
            }
            trackMotions.keySet().removeIf(id -> !present.contains(id));
            tracks.clear();
            for (TrackMotion motion : trackMotions.values()) {
                tracks.add(motion.track);
            }
        }

        private void updateTrackPositions(long now) throws ReflectiveOperationException {
            for (TrackMotion motion : trackMotions.values()) {
                setTrackPosition.invoke(motion.track, motion.current(now));
            }
        }

        /**
         * Maps any angle into [-180, 180). Because % keeps the sign, 540 gives 180 and then -180,
         * -190 gives 170, and 190 gives -170.
         */
        private static float wrapDegrees(float angle) {
            float wrapped = angle % 360.0F;
            if (wrapped >= 180.0F) {
                wrapped -= 360.0F;
            }
            if (wrapped < -180.0F) {
                wrapped += 360.0F;
            }
            return wrapped;
        }

        private static final class TrackMotion {
            private final Object track;
            private Vec3 start;
            private Vec3 target;
            private Vec3 velocity;
            private long started;

            private TrackMotion(Object track, double x, double y, double z, long now) {
                this.track = track;
                this.start = this.target = new Vec3(x, y, z);
                this.velocity = Vec3.ZERO;
                this.started = now;
            }

            /**
             * For the first 0.22 s this blends from start to target; at 0.11 s it is halfway.
             * After that it moves on from target by velocity × 20 per second, so 0.32 s gives
             * target + 2 × velocity. A negative elapsed time is clamped to 0 and gives start.
             */
            private Vec3 current(long now) {
                double elapsed = Math.max((now - started) / 1_000_000_000.0D, 0.0D);
                if (elapsed <= SNAPSHOT_SECONDS) {
                    return start.lerp(target, elapsed / SNAPSHOT_SECONDS);
                }
                return target.add(velocity.scale((elapsed - SNAPSHOT_SECONDS) * 20.0D));
            }
        }
    }

    /**
     * Looks for the field from the runtime class up through its superclasses and sets the first
     * match. It throws NoSuchFieldException only when no class in the chain declares that name.
     */
    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
