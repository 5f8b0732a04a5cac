package com.lornetec.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lornetec.HunterMod;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * A baked mesh: a triangle list, the bone that owns each vertex, and a plain bone hierarchy.
 * <p>
 * Geometry is produced by {@code gradle convertModel}. Bone rotations are applied about their
 * pivot (see {@link HunterPose#compose()}).
 * <p>
 * The file carries a magic number and a format version; both are checked on load, and a
 * mismatch refuses the mesh rather than rendering garbage.
 */
public final class HunterMesh {

    /**
     * The loader reads this as a big-endian int, since DataInputStream always reads big-endian.
     */
    private static final int MAGIC = 0x53544B4D; // 'STKM'
    private static final int SUPPORTED_VERSION = 2;

    public static final ResourceLocation HUNTER =
            HunterMod.id("geo/hunter.mesh");
    public static final ResourceLocation STALKER =
            HunterMod.id("geo/stalker.mesh");

    /** x, y, z, u, v, nx, ny, nz — 8 floats per vertex. */
    private static final int STRIDE = 8;

    /**
     * Both caches are plain collections with no locking, so get and invalidate share no
     * synchronisation. An id is in at most one of the two.
     */
    private static final Map<ResourceLocation, HunterMesh> LOADED = new HashMap<>();
    private static final Set<ResourceLocation> FAILED = new HashSet<>();

    private final Bone[] bones;
    private final Map<String, Integer> boneIndex;
    private final float[] vertices;
    private final int[] vertexBones;
    private final int[] indices;

    /** Scratch world matrices, reused every frame so rendering allocates nothing. */
    private final Matrix4f[] skinned;
    private final Matrix3f[] skinnedNormals;

    /**
     * Bone indices come from array order. Both vertexBones and each Bone.parent refer to bones by
     * that position.
     */
    private HunterMesh(Bone[] bones, float[] vertices, int[] vertexBones, int[] indices) {
        this.bones = bones;
        this.vertices = vertices;
        this.vertexBones = vertexBones;
        this.indices = indices;
        this.boneIndex = new HashMap<>(bones.length * 2);
        // If two bones share a name, the later index wins, so indexOf can never reach the earlier
        // bone.
        for (int i = 0; i < bones.length; i++) boneIndex.put(bones[i].name, i);
        this.skinned = new Matrix4f[bones.length];
        this.skinnedNormals = new Matrix3f[bones.length];
        for (int i = 0; i < bones.length; i++) {
            skinned[i] = new Matrix4f();
            skinnedNormals[i] = new Matrix3f();
        }
    }

    public record Bone(String name, int parent, float pivotX, float pivotY, float pivotZ) {
    }

    /** Cached load; a mesh that fails once is not retried every frame. */
    public static HunterMesh get(ResourceLocation id) {
        // A null return means the load failed. Callers must treat null as "draw nothing".
        HunterMesh loaded = LOADED.get(id);
        if (loaded != null) return loaded;
        if (FAILED.contains(id)) return null;
        try {
            loaded = load(id);
            LOADED.put(id, loaded);
            HunterMod.LOGGER.info("Loaded mesh {}: {} bones, {} vertices, {} triangles",
                    id, loaded.bones.length, loaded.vertexBones.length, loaded.indices.length / 3);
            return loaded;
        } catch (Exception failure) {
            // Any exception lands here, including a negative count from a bad file
            // (NegativeArraySizeException) or a truncated stream (EOFException). The id then stays
            // failed until invalidate().
            FAILED.add(id);
            HunterMod.LOGGER.error("Could not load mesh {} — the entity will be invisible. Run 'gradle convertModel' to regenerate it.", id, failure);
            return null;
        }
    }

    /** Forget cached meshes, e.g. after resources are regenerated during development. */
    public static void invalidate() {
        // Afterwards get() builds a new instance. Renderers compare mesh identity, so they rebuild
        // their HunterPose on the next frame.
        LOADED.clear();
        FAILED.clear();
    }

    private static HunterMesh load(ResourceLocation id) throws IOException {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
        if (resource.isEmpty()) throw new IOException("Mesh resource not found: " + id);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(resource.get().open()))) {
            int magic = in.readInt();
            if (magic != MAGIC) throw new IOException("Not a Hunter mesh file (bad magic)");
            int version = in.readInt();
            if (version != SUPPORTED_VERSION) {
                throw new IOException("Mesh format version " + version + " but this build understands "
                        + SUPPORTED_VERSION + " — re-run 'gradle convertModel'");
            }

            // Bone record: UTF name, parent index (negative for a root), then the pivot as three
            // floats.
            int boneCount = in.readInt();
            Bone[] bones = new Bone[boneCount];
            for (int i = 0; i < boneCount; i++) {
                bones[i] = new Bone(in.readUTF(), in.readInt(),
                        in.readFloat(), in.readFloat(), in.readFloat());
            }

            int vertexCount = in.readInt();
            float[] vertices = new float[vertexCount * STRIDE];
            int[] vertexBones = new int[vertexCount];
            // Per vertex the file stores 8 floats in STRIDE order and then the owning bone index,
            // e.g. 36 bytes per vertex.
            for (int i = 0; i < vertexCount; i++) {
                int base = i * STRIDE;
                for (int f = 0; f < STRIDE; f++) vertices[base + f] = in.readFloat();
                vertexBones[i] = in.readInt();
            }

            int indexCount = in.readInt();
            int[] indices = new int[indexCount];
            // Indices refer to vertices, and every three of them make one triangle.
            for (int i = 0; i < indexCount; i++) indices[i] = in.readInt();

            return new HunterMesh(bones, vertices, vertexBones, indices);
        }
    }

    /**
     * This returns the live array, not a copy. HunterPose keeps and reads the same instance.
     */
    public Bone[] bones() {
        return bones;
    }

    public int indexOf(String boneName) {
        return boneIndex.getOrDefault(boneName, -1);
    }

    /**
     * Emit the mesh through {@code consumer}, skinned by {@code pose}.
     * <p>
     * The caller owns the {@link PoseStack} transform (entity position, body yaw, scale); this
     * method only adds each bone's own animation on top of it.
     */
    public void render(PoseStack poseStack, HunterPose pose, VertexConsumer consumer,
                        int packedLight, int packedOverlay, float r, float g, float b, float alpha) {
        PoseStack.Pose last = poseStack.last();
        Matrix4f base = last.pose();
        Matrix3f baseNormal = last.normal();

        for (int i = 0; i < bones.length; i++) {
            // Base × bone world means the bone transform acts on the vertex first and the entity's
            // PoseStack transform second.
            skinned[i].set(base).mul(pose.world(i));
            skinnedNormals[i].set(baseNormal).mul(pose.worldNormal(i));
        }

        // Each triangle is emitted as a degenerate quad (last vertex repeated) for quad-based buffers.
        for (int i = 0; i < indices.length; i += 3) {
            int ia = indices[i], ib = indices[i + 1], ic = indices[i + 2];
            emit(consumer, ia, packedLight, packedOverlay, r, g, b, alpha);
            emit(consumer, ib, packedLight, packedOverlay, r, g, b, alpha);
            emit(consumer, ic, packedLight, packedOverlay, r, g, b, alpha);
            emit(consumer, ic, packedLight, packedOverlay, r, g, b, alpha);
        }
    }

    private void emit(VertexConsumer consumer, int index, int light, int overlay,
                      float r, float g, float b, float alpha) {
        int base = index * STRIDE;
        // The bone index must be within bones.length, because it selects the scratch matrix
        // directly.
        int bone = vertexBones[index];
        Matrix4f matrix = skinned[bone];
        Matrix3f normal = skinnedNormals[bone];

        float nx = vertices[base + 5], ny = vertices[base + 6], nz = vertices[base + 7];
        // JOML is column-major (mCR), so this computes normal × n. The result is passed on without
        // renormalising.
        float tnx = normal.m00() * nx + normal.m10() * ny + normal.m20() * nz;
        float tny = normal.m01() * nx + normal.m11() * ny + normal.m21() * nz;
        float tnz = normal.m02() * nx + normal.m12() * ny + normal.m22() * nz;

        consumer.addVertex(matrix, vertices[base], vertices[base + 1], vertices[base + 2])
                .setColor(r, g, b, alpha)
                .setUv(vertices[base + 3], vertices[base + 4])
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(tnx, tny, tnz);
    }

    /** Number of triangles in the mesh. */
    public int triangleCount() {
        return indices.length / 3;
    }
}
