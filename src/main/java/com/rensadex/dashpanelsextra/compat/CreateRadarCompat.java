/*
 * Connects dash panels to the create_radar mod, reaching its classes only through reflection and
 * class-name checks. placeOnPanel places a held data link block and stamps the controller position
 * from the item's custom data into the new block entity's persistent data.
 * controllerFromAdjacentLink later reads that position back from any neighbouring data link.
 * sample follows the controller's network group to its radar block entity and copies the radar's
 * state into a RadarSnapshot, while selectTarget sends a chosen track id back to the group's
 * filterer. Reflection and linkage errors end in RadarSnapshot.EMPTY or a silent return.
 */
package com.rensadex.dashpanelsextra.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModList;

public final class CreateRadarCompat {
    private static final String MOD_ID = "create_radar";
    /**
     * Key under which the data link item's custom data holds the selected filterer position, read
     * by controllerFromDataLink.
     */
    private static final String FILTERER_POS = "SelectedFiltererPos";
    /**
     * Persistent-data key written by placeOnPanel and read by controllerFromAdjacentLink; its
     * value is the controller position packed with BlockPos.asLong.
     */
    private static final String PANEL_CONTROLLER = "dashpanelsextra_radar_controller";
    private static final ResourceLocation DATA_LINK = ResourceLocation.fromNamespaceAndPath(
            MOD_ID,
            "data_link"
    );

    private CreateRadarCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Returns null when the stack has no custom data or no readable position under FILTERER_POS;
     * it reads from a copy of the tag, so the stack is left as it was.
     */
    public static BlockPos controllerFromDataLink(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }
        CompoundTag data = customData.copyTag();
        return NbtUtils.readBlockPos(data, FILTERER_POS).orElse(null);
    }

    public static boolean isDataLink(ItemStack stack) {
        // Empty stacks are rejected before the registry key is compared with DATA_LINK.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(DATA_LINK);
    }

    /**
     * Returns FAIL if there is no controller position, the item is not a BlockItem, placement is
     * blocked, the target is outside the world border, or the state is null or cannot survive
     * there; all of these checks run on both sides.
     */
    public static InteractionResult placeOnPanel(
            Level level,
            BlockPos panelPos,
            BlockHitResult hitResult,
            Player player,
            InteractionHand hand,
            ItemStack stack
    ) {
        BlockPos controllerPos = controllerFromDataLink(stack);
        if (controllerPos == null || !(stack.getItem() instanceof BlockItem blockItem)) {
            return InteractionResult.FAIL;
        }

        // The context takes its target from the hit face, so placedPos is usually the block in
        // front of the clicked panel face, not the panel itself.
        BlockPlaceContext placementContext = new BlockPlaceContext(new UseOnContext(player, hand, hitResult));
        BlockPos placedPos = placementContext.getClickedPos();
        if (!placementContext.canPlace() || !level.getWorldBorder().isWithinBounds(placedPos)) {
            return InteractionResult.FAIL;
        }

        Block block = blockItem.getBlock();
        BlockState placedState = block.getStateForPlacement(placementContext);
        if (placedState == null || !placedState.canSurvive(level, placedPos)) {
            return InteractionResult.FAIL;
        }

        // Only the server changes the world; both sides return sidedSuccess, which gives SUCCESS
        // on the client and CONSUME on the server.
        if (!level.isClientSide) {
            if (!level.setBlock(placedPos, placedState, Block.UPDATE_ALL_IMMEDIATE)) {
                return InteractionResult.FAIL;
            }
            // Remember which controller the placed data link belongs to
            BlockEntity dataLink = level.getBlockEntity(placedPos);
            if (dataLink != null) {
                // The packed long lets controllerFromAdjacentLink rebuild the position with
                // BlockPos.of.
                dataLink.getPersistentData().putLong(PANEL_CONTROLLER, controllerPos.asLong());
                dataLink.setChanged();
            }
            // This runs before the stack is shrunk, so the block gets the stack as the player used
            // it.
            block.setPlacedBy(level, placedPos, placedState, player, stack);
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Checks the six neighbours in Direction.values() order and returns the first data link that
     * carries PANEL_CONTROLLER, or null if none does; matching on the class name means the radar
     * class never has to be loaded here.
     */
    public static BlockPos controllerFromAdjacentLink(ServerLevel level, BlockPos panelPos) {
        for (Direction direction : Direction.values()) {
            BlockEntity blockEntity = level.getBlockEntity(panelPos.relative(direction));
            if (blockEntity == null || !blockEntity.getClass().getName().equals("com.happysg.radar.block.datalink.DataLinkBlockEntity")) {
                continue;
            }
            CompoundTag data = blockEntity.getPersistentData();
            if (data.contains(PANEL_CONTROLLER)) {
                return BlockPos.of(data.getLong(PANEL_CONTROLLER));
            }
        }
        return null;
    }

    public static RadarSnapshot sample(ServerLevel level, BlockPos controllerPos) {
        // Returns EMPTY without reflection when the mod is absent or no controller is known.
        if (!isLoaded() || controllerPos == null) {
            return RadarSnapshot.EMPTY;
        }
        try {
            Class<?> networkDataClass = Class.forName("com.happysg.radar.block.behavior.networks.NetworkData");
            // The static get fetches this level's network data, and getGroup finds the group keyed
            // by dimension and controller position.
            Object networkData = networkDataClass.getMethod("get", ServerLevel.class).invoke(null, level);
            Object group = networkDataClass.getMethod("getGroup", ResourceKey.class, BlockPos.class)
                    .invoke(networkData, level.dimension(), controllerPos);
            if (group == null) {
                return RadarSnapshot.EMPTY;
            }

            Field radarField = group.getClass().getField("radarPos");
            BlockPos radarPos = (BlockPos) radarField.get(group);
            // The isLoaded check keeps sampling out of unloaded chunks.
            if (radarPos == null || !level.isLoaded(radarPos)) {
                return RadarSnapshot.EMPTY;
            }

            BlockEntity radar = level.getBlockEntity(radarPos);
            if (radar == null) {
                return RadarSnapshot.EMPTY;
            }

            // All seven methods are looked up before any is called, so a single missing one throws
            // and the catch turns the whole sample into EMPTY.
            Method getTracks = radar.getClass().getMethod("getTracks");
            Method getRange = radar.getClass().getMethod("getRange");
            Method getWorldPos = radar.getClass().getMethod("getWorldPos");
            Method getGlobalAngle = radar.getClass().getMethod("getGlobalAngle");
            Method isRunning = radar.getClass().getMethod("isRunning");
            Method getRadarType = radar.getClass().getMethod("getRadarType");
            Method getRadarDirection = radar.getClass().getMethod("getradarDirection");
            Collection<?> tracks = (Collection<?>) getTracks.invoke(radar);
            float range = ((Number) getRange.invoke(radar)).floatValue();
            BlockPos worldPos = (BlockPos) getWorldPos.invoke(radar);
            float globalAngle = ((Number) getGlobalAngle.invoke(radar)).floatValue();
            boolean running = (Boolean) isRunning.invoke(radar);
            String radarType = (String) getRadarType.invoke(radar);
            Direction radarDirection = (Direction) getRadarDirection.invoke(radar);
            // A radar with null tracks, a range of 0.01 or less, or no world position still counts
            // as linked and keeps its metadata, but its track list is empty.
            if (tracks == null || range <= 0.01F || worldPos == null) {
                return new RadarSnapshot(true, radarPos, worldPos, range, globalAngle, running, radarType, radarDirection, List.of());
            }

            List<CompoundTag> trackData = new ArrayList<>();
            for (Object track : tracks) {
                // Stops at the first null track or once 128 tags are collected, so 300 tracks give
                // 128 tags.
                if (track == null || trackData.size() >= 128) {
                    break;
                }
                Method serialize = track.getClass().getMethod("serializeNBT");
                Object value = serialize.invoke(track);
                if (value instanceof CompoundTag tag) {
                    // Copying keeps the snapshot separate from the tag returned by serializeNBT.
                    trackData.add(tag.copy());
                }
            }
            return new RadarSnapshot(true, radarPos, worldPos, range, globalAngle, running, radarType, radarDirection, trackData);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return RadarSnapshot.EMPTY;
        }
    }

    /**
     * Looks up the group the same way as sample; a null or empty trackId, a missing radar or no
     * matching id leaves selectedTrack null, and the filterer is still called, which sends a null
     * selection.
     */
    public static void selectTarget(Level level, BlockPos controllerPos, String trackId) {
        if (!(level instanceof ServerLevel serverLevel) || controllerPos == null || !isLoaded()) {
            return;
        }
        try {
            Class<?> networkDataClass = Class.forName("com.happysg.radar.block.behavior.networks.NetworkData");
            Object networkData = networkDataClass.getMethod("get", ServerLevel.class).invoke(null, serverLevel);
            Object group = networkDataClass.getMethod("getGroup", ResourceKey.class, BlockPos.class)
                    .invoke(networkData, serverLevel.dimension(), controllerPos);
            if (group == null) {
                return;
            }

            BlockPos radarPos = (BlockPos) group.getClass().getField("radarPos").get(group);
            BlockEntity radar = radarPos == null ? null : serverLevel.getBlockEntity(radarPos);
            Object selectedTrack = null;
            if (radar != null && trackId != null && !trackId.isEmpty()) {
                Method getTracks = radar.getClass().getMethod("getTracks");
                Collection<?> tracks = (Collection<?>) getTracks.invoke(radar);
                for (Object track : tracks) {
                    Method id = track.getClass().getMethod("id");
                    // Uses String.equals on the value returned by id(), so an id that is not an
                    // equal String never matches.
                    if (trackId.equals(id.invoke(track))) {
                        selectedTrack = track;
                        break;
                    }
                }
            }

            // The filterer is found through the group's key, not through the radar, so a null
            // selection can still be delivered when the radar is gone.
            Object key = group.getClass().getField("key").get(group);
            Method filtererPos = key.getClass().getMethod("filtererPos");
            BlockPos filtererLocation = (BlockPos) filtererPos.invoke(key);
            BlockEntity filterer = serverLevel.getBlockEntity(filtererLocation);
            if (filterer == null) {
                return;
            }
            // Prefer the two-argument overload when the filterer offers it
            Method receiveSelectedTarget = null;
            // Keeps the last one-argument overload it sees but stops at the first two-argument
            // one, so the two-argument form wins whenever it exists.
            for (Method method : filterer.getClass().getMethods()) {
                if (!method.getName().equals("receiveSelectedTargetFromMonitor")) {
                    continue;
                }
                if (method.getParameterCount() == 2 || method.getParameterCount() == 1) {
                    receiveSelectedTarget = method;
                    if (method.getParameterCount() == 2) {
                        break;
                    }
                }
            }
            if (receiveSelectedTarget != null) {
                if (receiveSelectedTarget.getParameterCount() == 2) {
                    // The second argument is always an empty list.
                    receiveSelectedTarget.invoke(filterer, selectedTrack, List.of());
                } else {
                    receiveSelectedTarget.invoke(filterer, selectedTrack);
                }
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * Immutable result of sample; linked is false only in EMPTY, and tracks holds serialized
     * copies of the tracks.
     */
    public record RadarSnapshot(
            boolean linked,
            BlockPos radarPos,
            BlockPos worldPos,
            float range,
            float scanAngle,
            boolean running,
            String radarType,
            Direction radarDirection,
            List<CompoundTag> tracks
    ) {
        /**
         * Fallback that uses "static" and NORTH in place of null, so readers need no null checks
         * on radarType or radarDirection.
         */
        public static final RadarSnapshot EMPTY = new RadarSnapshot(
                false,
                null,
                null,
                0.0F,
                0.0F,
                false,
                "static",
                Direction.NORTH,
                List.of()
        );
    }
}
