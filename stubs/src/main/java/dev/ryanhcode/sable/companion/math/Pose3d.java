// Stand-in for Sable's Pose3d (a sub-level's position and orientation in the world), written from this mod's callers.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) implements Pose3dc {
    public Pose3d(Vector3dc position, Quaterniondc orientation, Vector3dc rotationPoint) {
        this.position = new Vector3d(position);
        this.orientation = new Quaterniond(orientation);
        this.rotationPoint = new Vector3d(rotationPoint);
    }

    /** A point in sub-level coordinates to world coordinates: turned about the rotation point, then moved. */
    public Vector3d transformPosition(Vector3dc local) {
        Vector3d point = new Vector3d(local).sub(rotationPoint);
        return orientation.transform(point).add(position);
    }
}
