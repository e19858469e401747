// Stand-in for Sable's Pose3dc (a read-only pose), written from this mod's callers.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** Where the sub-level's rotation point is in the world. */
    Vector3dc position();

    Quaterniondc orientation();

    /** The point, in the sub-level's own block coordinates, that the pose turns about. */
    Vector3dc rotationPoint();
}
