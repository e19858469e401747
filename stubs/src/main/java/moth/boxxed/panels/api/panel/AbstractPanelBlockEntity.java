// Stand-in for the base panels mod's AbstractPanelBlockEntity, written from this mod's callers.
package moth.boxxed.panels.api.panel;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import moth.boxxed.panels.api.module.Module;
import moth.boxxed.panels.api.module.ModuleMap;
import moth.boxxed.panels.api.module.ModuleType;
import moth.boxxed.panels.api.network.ModulesNetwork;
import moth.boxxed.panels.api.network.ModulesNetworkMember;
import moth.boxxed.panels.api.registry.ModulesRegistry;
import moth.boxxed.panels.util.PolyVoxel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector2i;

import oshi.util.tuples.Pair;

/**
 * A panel: modules by name on a grid of content cells (1/16 block). Rules the base mod leaves open
 * here, in their simplest form:
 * <ul>
 * <li>Geometry: the panel surface is flat at y = 0.75 of the block; cell (x, y) starts at
 *     block-local (x/16, 0.75, (y + 4)/16) for a panel facing SOUTH; other facings turn that
 *     about the block's centre: NORTH (1-x, 1-z), EAST (z, 1-x), WEST (1-z, x).</li>
 * <li>Placing: a module type's item used on the panel places that module with its corner at the
 *     hit cell, if it fits inside the content area without overlapping another module (both sides
 *     place; the server's copy wins at sync). The server takes one item unless the player is in
 *     creative. The module is named after its own name when it has one, else its type's id path;
 *     a taken name gets "_2", "_3"... The map key is the name.</li>
 * <li>Use: before a use is routed, the module the player looks at (nearest hit of the ray from
 *     the eye along the view over the modules' voxel shapes) becomes the player's selected module.
 *     onItemUse places a module (above), else hands a held stack to the selected module's
 *     onItemUse; an empty hand passes on to the block's use without item, and so to onUse, which
 *     goes to the selected module's onUse. A use that did something runs networkUpdate on the
 *     server.</li>
 * <li>Save: "modules" is a list of {type, name, x, y, data (saveData), config}. Loading keeps the
 *     module objects already here that have the same name and type, so client-side state lives on.</li>
 * <li>container always holds the items of the modules on the panel, one stack per item kind.</li>
 * </ul>
 */
public abstract class AbstractPanelBlockEntity extends BlockEntity implements ModulesNetworkMember {
    private static final double CONTENT_ORIGIN_Z = 4.0 / 16.0;
    private static final double SURFACE_Y = 0.75;

    public SimpleContainer container = new SimpleContainer(1);
    private final ModuleMap modules = new ModuleMap();
    private final Map<UUID, String> selectedModules = new HashMap<>();

    protected AbstractPanelBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Columns (x) and rows (y) of content cells. */
    public abstract Vector2i getContentArea();

    public Set<Map.Entry<String, Module>> getModules() {
        return modules.entrySet();
    }

    public Module getModule(String name) {
        return name == null ? null : modules.get(name);
    }

    /** The module name each player looks at, by player UUID. */
    public Map<UUID, String> getSelectedModules() {
        return selectedModules;
    }

    public boolean tryAddModule(String name, Module module) {
        if (name == null || name.isEmpty() || module == null || modules.containsKey(name) || !fits(module)) return false;
        module.parentBlockEntity = this;
        module.setName(name);
        modules.put(name, module);
        reconstructItems();
        setChanged();
        return true;
    }

    private boolean fits(Module module) {
        Vector2i area = getContentArea();
        Set<Long> taken = new HashSet<>();
        for (Module other : modules.values()) {
            if (other != module) taken.addAll(cells(other));
        }
        for (long cell : cells(module)) {
            int x = (int) (cell >> 32);
            int y = (int) cell;
            if (x < 0 || y < 0 || x >= area.x || y >= area.y || taken.contains(cell)) return false;
        }
        return true;
    }

    private static Set<Long> cells(Module module) {
        Set<Long> cells = new HashSet<>();
        for (PolyVoxel.Box box : module.getShape().getBoxes()) {
            for (int dx = 0; dx < box.width(); dx++) {
                for (int dy = 0; dy < box.height(); dy++) {
                    long x = module.getPos().x + box.x() + dx;
                    long y = module.getPos().y + box.y() + dy;
                    cells.add((x << 32) | (y & 0xFFFFFFFFL));
                }
            }
        }
        return cells;
    }

    private String freeName(Module module) {
        String base = module.getName();
        if (base == null || base.isBlank()) {
            ResourceLocation id = module.getType() == null ? null : module.getType().getId();
            base = id == null ? "module" : id.getPath();
        }
        String name = base;
        for (int n = 2; modules.containsKey(name); n++) name = base + "_" + n;
        return name;
    }

    public ItemInteractionResult onItemUse(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                           BlockHitResult hit) {
        updateSelection(player);
        ModuleType<?> type = stack.isEmpty() ? null : ModuleType.byItem(stack.getItem());
        if (type != null) {
            Vector2i cell = cellAt(hit.getLocation());
            Module module = cell == null ? null : type.create(cell.x, cell.y);
            if (module != null && tryAddModule(freeName(module), module)) {
                if (!level.isClientSide) {
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    networkUpdate(getOrCreate());
                }
                return ItemInteractionResult.SUCCESS;
            }
        }
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        Module selected = getModule(selectedModules.get(player.getUUID()));
        if (selected != null) {
            ItemInteractionResult result = selected.onItemUse(stack, level, player);
            if (result != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && !level.isClientSide) {
                networkUpdate(getOrCreate());
            }
            return result;
        }
        return type != null ? ItemInteractionResult.FAIL : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    public InteractionResult onUse(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        updateSelection(player);
        Module selected = getModule(selectedModules.get(player.getUUID()));
        if (selected == null) return InteractionResult.PASS;
        InteractionResult result = selected.onUse(level, player);
        if (result != InteractionResult.PASS && !level.isClientSide) networkUpdate(getOrCreate());
        return result;
    }

    /** Makes the module the player looks at (from the eye, along the view) the player's selected module. */
    public void updateSelection(Player player) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 view = player.getViewVector(1.0F);
        String nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (Map.Entry<String, Module> entry : modules.entrySet()) {
            Module module = entry.getValue();
            Vec3 offset = new Vec3(module.getPos().x / 16.0, SURFACE_Y, module.getPos().y / 16.0);
            Pair<Double, Vec3> hit = Module.clipModule(this, module, offset, eye, view, 1.0F);
            if (hit != null && hit.getA() < nearestDistance) {
                nearestDistance = hit.getA();
                nearest = entry.getKey();
            }
        }
        if (nearest == null) selectedModules.remove(player.getUUID());
        else selectedModules.put(player.getUUID(), nearest);
    }

    private Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(AbstractPanelBlock.FACING) ? state.getValue(AbstractPanelBlock.FACING) : Direction.SOUTH;
    }

    /** A panel-local point (x along columns, y up, z along rows from row 0) in world coordinates. */
    public Vec3 toWorld(double x, double y, double z) {
        double lx = x;
        double lz = z + CONTENT_ORIGIN_Z;
        double nx;
        double nz;
        switch (facing()) {
            case NORTH -> { nx = 1 - lx; nz = 1 - lz; }
            case EAST -> { nx = lz; nz = 1 - lx; }
            case WEST -> { nx = 1 - lz; nz = lx; }
            default -> { nx = lx; nz = lz; }
        }
        BlockPos pos = getBlockPos();
        return new Vec3(pos.getX() + nx, pos.getY() + y, pos.getZ() + nz);
    }

    /** The content cell under a world point, or null outside the content area. */
    private Vector2i cellAt(Vec3 world) {
        BlockPos pos = getBlockPos();
        double nx = world.x - pos.getX();
        double nz = world.z - pos.getZ();
        double lx;
        double lz;
        switch (facing()) {
            case NORTH -> { lx = 1 - nx; lz = 1 - nz; }
            case EAST -> { lx = 1 - nz; lz = nx; }
            case WEST -> { lx = nz; lz = 1 - nx; }
            default -> { lx = nx; lz = nz; }
        }
        int x = (int) Math.floor(lx * 16);
        int y = (int) Math.floor((lz - CONTENT_ORIGIN_Z) * 16);
        Vector2i area = getContentArea();
        return x < 0 || y < 0 || x >= area.x || y >= area.y ? null : new Vector2i(x, y);
    }

    /** Runs every module's tick, on both sides. */
    public void tick(Level level, BlockPos pos, BlockState state) {
        for (Module module : new ArrayList<>(modules.values())) module.tick(level, pos, state);
    }

    @Override
    public ModulesNetwork getOrCreate() {
        return ModulesNetwork.of(this);
    }

    /** Server side: carries the network's values, then syncs this panel to the client. */
    public void networkUpdate(ModulesNetwork network) {
        if (level == null || level.isClientSide) return;
        if (network != null) network.update();
        setChanged();
        blockChanged();
    }

    /** Tells the client that this panel changed (its saved tag is sent on). */
    public void blockChanged() {
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
    }

    /** Puts the modules' items into container, one stack per item kind. */
    public void reconstructItems() {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (Module module : modules.values()) {
            Item item = module.getType() == null ? null : module.getType().associatedItem;
            if (item != null) counts.merge(item, 1, Integer::sum);
        }
        SimpleContainer items = new SimpleContainer(Math.max(1, counts.size()));
        int slot = 0;
        for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
            items.setItem(slot++, new ItemStack(entry.getKey(), entry.getValue()));
        }
        container = items;
    }

    /**
     * Moves the pose from the panel's block corner onto the surface, at the panel's edge (the mod's
     * drawing starts its rows 4/16 forward of it on a panel of fewer than 16 rows).
     */
    public void renderTransform(PoseStack pose) {
        pose.translate(0.0F, (float) SURFACE_Y, 0.0F);
    }

    /** Moves the pose from the surface's edge to a module's corner (content cell (0, 0) is 4/16 in). */
    public BiConsumer<Module, PoseStack> getIndividualModuleTransform() {
        return (module, pose) -> pose.translate(module.getPos().x / 16.0F, 0.0F,
                (float) CONTENT_ORIGIN_Z + module.getPos().y / 16.0F);
    }

    public ModelData getModelData() {
        return ModelData.EMPTY;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (Map.Entry<String, Module> entry : modules.entrySet()) {
            Module module = entry.getValue();
            ResourceLocation id = module.getType() == null ? null : module.getType().getId();
            if (id == null) continue;
            CompoundTag saved = new CompoundTag();
            saved.putString("type", id.toString());
            saved.putString("name", entry.getKey());
            saved.putInt("x", module.getPos().x);
            saved.putInt("y", module.getPos().y);
            CompoundTag data = new CompoundTag();
            module.saveData(data, registries);
            saved.put("data", data);
            CompoundTag config = new CompoundTag();
            module.getConfig().save(config);
            saved.put("config", config);
            list.add(saved);
        }
        tag.put("modules", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ModuleMap loaded = new ModuleMap();
        ListTag list = tag.getList("modules", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag saved = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(saved.getString("type"));
            ModuleType<?> type = id == null ? null : ModulesRegistry.MODULE_REGISTRY.getOptional(id).orElse(null);
            if (type == null) continue;
            String name = saved.getString("name");
            int x = saved.getInt("x");
            int y = saved.getInt("y");
            Module module = modules.getOrDefault(name, null);
            if (module == null || module.getType() != type) module = type.create(x, y);
            module.setPos(new Vector2i(x, y));
            module.parentBlockEntity = this;
            module.setName(name);
            module.getConfig().load(saved.getCompound("config"));
            module.loadData(saved.getCompound("data"), registries);
            loaded.put(name, module);
        }
        for (Module old : modules.values()) {
            if (!loaded.containsValue(old)) old.parentBlockEntity = null;
        }
        modules.clear();
        modules.putAll(loaded);
        reconstructItems();
    }

}
