package com.lornetec.client.render;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * A pose for a {@link HunterMesh}: a hierarchy of bones, each with a local animation transform.
 * <p>
 * A bone is placed by applying its local animation about its pivot, then attaching it under
 * its parent:
 *
 * <pre>world(bone) = world(parent) · T(pivot) · local · T(-pivot)</pre>
 *
 * Animations only ever touch {@link #bone(String)}'s local matrix; parenting is applied in
 * {@link #compose()}.
 */
public final class HunterPose {

    /**
     * This is the mesh's own array, so indices here match the mesh's vertex bone indices.
     */
    private final HunterMesh.Bone[] bones;
    /** Per-bone animation transform about the pivot, reset every frame. */
    private final Matrix4f[] local;
    private final Matrix4f[] world;
    private final Matrix3f[] normal;

    private final Matrix4f scratch = new Matrix4f();

    public HunterPose(HunterMesh mesh) {
        this.bones = mesh.bones();
        this.local = new Matrix4f[bones.length];
        this.world = new Matrix4f[bones.length];
        this.normal = new Matrix3f[bones.length];
        for (int i = 0; i < bones.length; i++) {
            local[i] = new Matrix4f();
            world[i] = new Matrix4f();
            normal[i] = new Matrix3f();
        }
    }

    /** Clear all animation transforms. Call once per frame before animating. */
    public HunterPose reset() {
        // World and normal matrices are not cleared here. They are fully overwritten by compose().
        for (Matrix4f m : local) m.identity();
        return this;
    }

    /** The animation slot for one bone, or {@code null} if this rig has no such bone. */
    public Matrix4f bone(String name) {
        int index = indexOf(name);
        // This is the live matrix. Callers mutate it in place to animate the bone. The lookup is a
        // linear scan by name.
        return index < 0 ? null : local[index];
    }

    /** First bone from a set of aliases, or {@code null} if the rig has none of them. */
    public Matrix4f anyOf(String... names) {
        // Aliases are tried in argument order, and the first bone present wins.
        for (String name : names) {
            Matrix4f matrix = bone(name);
            if (matrix != null) return matrix;
        }
        return null;
    }

    private int indexOf(String name) {
        for (int i = 0; i < bones.length; i++) {
            if (bones[i].name().equals(name)) return i;
        }
        return -1;
    }

    /** Parent every bone's animation into a world transform. Call once, after animating. */
    public void compose() {
        for (int i = 0; i < bones.length; i++) {
            HunterMesh.Bone bone = bones[i];
            // For a pivot at (0, 1.5, 0) with a Y rotation, points turn about that pivot rather
            // than the model origin.
            scratch.translation(bone.pivotX(), bone.pivotY(), bone.pivotZ())
                   .mul(local[i])
                   .translate(-bone.pivotX(), -bone.pivotY(), -bone.pivotZ());
            // A parent must have a lower index than its children, because its world matrix is read
            // as already updated in this same pass.
            if (bone.parent() < 0) {
                world[i].set(scratch);
            } else {
                world[i].set(world[bone.parent()]).mul(scratch);
            }
            // JOML's normal() is the inverse transpose of the upper 3×3, so non-uniform scale
            // still gives perpendicular normals.
            world[i].normal(normal[i]);
        }
    }

    /** World transform of a bone, valid after {@link #compose()}. */
    Matrix4f world(int boneIndex) {
        return world[boneIndex];
    }

    Matrix3f worldNormal(int boneIndex) {
        return normal[boneIndex];
    }
}
