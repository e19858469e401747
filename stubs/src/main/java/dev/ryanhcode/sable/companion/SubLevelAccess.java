// Stand-in for Sable's SubLevelAccess (what callers see of a sub-level), written from this mod's callers.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface SubLevelAccess {
    Pose3dc logicalPose();
}
