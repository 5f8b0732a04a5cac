package com.lornetec.client.render;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * A posed hierarchy of the mesh's bones.
 *
 * <p>The rig is rigid skinning (every vertex belongs to one bone), so posing is pure
 * transform composition: each bone's local matrix multiplies into its parent's world
 * matrix, and {@link StalkerMesh} transforms vertices by the result at draw time.
 *
 * <p>World matrices compose about <em>rest-pose pivots</em> - the
 * {@code T(p) * R * T(-p)} per bone is folded in here once, so pose code can write
 * rotations about the joint ("rotate the shin at the knee") without handling
 * pivots itself.
 *
 * <p>Everything is sized from the loaded {@link StalkerMesh} and allocated once;
 * {@link #reset()} + compose per frame reuse the same matrices.
 */
public final class StalkerPose {

    private final StalkerMesh.Bone[] bones;
    private final Matrix4f[] local;
    private final Matrix4f[] world;
    private final Matrix3f[] worldNormal;
    /**
     * Holds one bone's pivot-wrapped local matrix until it is copied into world, so compose() must
     * not run for two threads at once.
     */
    private final Matrix4f scratch = new Matrix4f();

    public StalkerPose(StalkerMesh mesh) {
        // This is the mesh's own array, not a copy, so indices here match the mesh's vertex bone
        // indices.
        this.bones = mesh.bones();
        this.local = new Matrix4f[bones.length];
        this.world = new Matrix4f[bones.length];
        this.worldNormal = new Matrix3f[bones.length];
        for (int i = 0; i < bones.length; i++) {
            local[i] = new Matrix4f();
            world[i] = new Matrix4f();
            worldNormal[i] = new Matrix3f();
        }
    }

    /** All local transforms back to identity (the rest pose). */
    public StalkerPose reset() {
        for (Matrix4f m : local) {
            m.identity();
        }
        return this;
    }

    /**
     * The local transform a pose can apply rotations/translations to, or
     * {@code null} if the mesh has no such bone - a missing bone silently skips
     * its pose code rather than throwing.
     */
    public Matrix4f bone(String name) {
        int index = indexOf(name);
        return index < 0 ? null : local[index];
    }

    /**
     * The first bone among {@code names} that exists, else {@code null} (name
     * fallbacks for rigs named slightly differently).
     */
    public Matrix4f anyOf(String... names) {
        for (String name : names) {
            Matrix4f m = bone(name);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /**
     * A linear scan on every bone() call, where the first bone with the name wins.
     */
    private int indexOf(String name) {
        for (int i = 0; i < bones.length; i++) {
            if (bones[i].name().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compose local transforms into world matrices. Relies on bones being stored
     * parent before child.
     */
    public void compose() {
        for (int i = 0; i < bones.length; i++) {
            StalkerMesh.Bone bone = bones[i];
            // Rotate/translate about the pivot, and only then move to parent space.
            scratch.translation(bone.pivotX(), bone.pivotY(), bone.pivotZ())
                    .mul(local[i])
                    .translate(-bone.pivotX(), -bone.pivotY(), -bone.pivotZ());

            // A parent must come at a lower index than its child. Otherwise world[parent] still
            // holds its value from the previous compose.
            if (bone.parent() < 0) {
                world[i].set(scratch);
            } else {
                // world = parentWorld × T(p) × local × T(-p).
                world[i].set(world[bone.parent()]).mul(scratch);
            }
            // Normal matrix of the world transform, for lighting.
            world[i].normal(worldNormal[i]);
        }
    }

    /** Package access for the renderer: world matrix of bone {@code i}. */
    Matrix4f world(int i) {
        // Returns the live matrix. It is valid only after compose() and is overwritten by the next
        // one.
        return world[i];
    }

    Matrix3f worldNormal(int i) {
        return worldNormal[i];
    }
}
