// Stand-in for the base panels mod's Module, written from this mod's callers.
package moth.boxxed.panels.api.module;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import moth.boxxed.panels.api.module.config.ModuleConfig;
import moth.boxxed.panels.api.panel.AbstractPanelBlockEntity;
import moth.boxxed.panels.util.PolyVoxel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector2d;
import org.joml.Vector2i;

import oshi.util.tuples.Pair;

/**
 * One module on a panel. Its pos is the cell (1/16 block) of its corner in the panel's content
 * area; its size is given to the constructor or, when not, is the extent of getShape(). Unless
 * overridden, its shape is its size and its voxel shape a box of its size, 1 pixel high.
 * The panel gives it its name, its parentBlockEntity, ticks it on both sides and saves it.
 */
public abstract class Module {
    public AbstractPanelBlockEntity parentBlockEntity;
    protected final ModuleType<?> type;
    protected String name;
    private final Vector2i pos;
    private final Vector2d size;
    private ModuleConfig config;

    protected Module(ModuleType<?> type, int x, int y) {
        this.type = type;
        this.pos = new Vector2i(x, y);
        this.size = null;
    }

    protected Module(ModuleType<?> type, int x, int y, int width, int height) {
        this.type = type;
        this.pos = new Vector2i(x, y);
        this.size = new Vector2d(width, height);
    }

    public ModuleType<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector2i getPos() {
        return pos;
    }

    public void setPos(Vector2i pos) {
        this.pos.set(pos);
    }

    public Vector2d getSize() {
        if (size != null) return new Vector2d(size);
        int width = 0;
        int height = 0;
        for (PolyVoxel.Box box : getShape().getBoxes()) {
            width = Math.max(width, box.x() + box.width());
            height = Math.max(height, box.y() + box.height());
        }
        return new Vector2d(width, height);
    }

    public PolyVoxel getShape() {
        Vector2d extent = size != null ? size : new Vector2d(1, 1);
        return new PolyVoxel(0, 0, (int) Math.round(extent.x), (int) Math.round(extent.y));
    }

    public VoxelShape getVoxelShape() {
        Vector2d extent = getSize();
        return Block.box(0, 0, 0, extent.x, 1, extent.y);
    }

    /** The panel's block position, or null while the module is on no panel. */
    public BlockPos getParentPos() {
        return parentBlockEntity == null ? null : parentBlockEntity.getBlockPos();
    }

    public abstract void render(AbstractPanelBlockEntity panel, PoseStack poseStack, float partialTick,
                                MultiBufferSource bufferSource, int packedLight, int packedOverlay);

    public InteractionResult onUse(Level level, Player player) {
        return InteractionResult.PASS;
    }

    public ItemInteractionResult onItemUse(ItemStack stack, Level level, Player player) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
    }

    public boolean saveData(CompoundTag tag, HolderLookup.Provider registries) {
        return true;
    }

    public boolean loadData(CompoundTag tag, HolderLookup.Provider registries) {
        return true;
    }

    public void createConfig(ModuleConfig.Builder builder) {
    }

    /** The settings from createConfig, made on first use. */
    public ModuleConfig getConfig() {
        if (config == null) {
            ModuleConfig.Builder builder = new ModuleConfig.Builder();
            createConfig(builder);
            config = builder.build();
        }
        return config;
    }

    /**
     * Where the ray from eye along view first meets the module's voxel shape, placed at offset
     * (panel-local blocks: x = pos.x/16, y = 0.75 the surface, z = pos.y/16) on the panel:
     * the distance from eye and the point, or null when it misses. The ray has no end.
     */
    public static Pair<Double, Vec3> clipModule(AbstractPanelBlockEntity panel, Module module, Vec3 offset,
                                                Vec3 eye, Vec3 view, float partialTick) {
        if (panel == null || module == null) return null;
        double length = Math.sqrt(view.x * view.x + view.y * view.y + view.z * view.z);
        if (length == 0) return null;
        double dx = view.x / length, dy = view.y / length, dz = view.z / length;
        List<AABB> boxes = module.getVoxelShape().toAabbs();
        Pair<Double, Vec3> best = null;
        for (AABB box : boxes) {
            Vec3 a = panel.toWorld(box.minX + offset.x, box.minY + offset.y, box.minZ + offset.z);
            Vec3 b = panel.toWorld(box.maxX + offset.x, box.maxY + offset.y, box.maxZ + offset.z);
            double[] min = {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)};
            double[] max = {Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)};
            double[] origin = {eye.x, eye.y, eye.z};
            double[] dir = {dx, dy, dz};
            double near = 0, far = Double.POSITIVE_INFINITY;
            boolean miss = false;
            for (int axis = 0; axis < 3 && !miss; axis++) {
                if (Math.abs(dir[axis]) < 1e-12) {
                    if (origin[axis] < min[axis] || origin[axis] > max[axis]) miss = true;
                } else {
                    double t1 = (min[axis] - origin[axis]) / dir[axis];
                    double t2 = (max[axis] - origin[axis]) / dir[axis];
                    near = Math.max(near, Math.min(t1, t2));
                    far = Math.min(far, Math.max(t1, t2));
                    if (near > far) miss = true;
                }
            }
            if (miss) continue;
            if (best == null || near < best.getA()) {
                best = new Pair<>(near, new Vec3(eye.x + dx * near, eye.y + dy * near, eye.z + dz * near));
            }
        }
        return best;
    }
}
