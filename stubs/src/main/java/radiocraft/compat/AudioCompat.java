// Stand-in for Glaiden's radio AudioCompat, written from this mod's callers (reached by reflection): with Sable
// loaded, a point on a sub-level is projected to where that sub-level is in the world.
package radiocraft.compat;

import dev.ryanhcode.sable.Sable;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class AudioCompat {
    private AudioCompat() {
    }

    public static Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        return ModList.get().isLoaded("sable") ? Sable.HELPER.projectOutOfSubLevel(level, pos) : pos;
    }
}
