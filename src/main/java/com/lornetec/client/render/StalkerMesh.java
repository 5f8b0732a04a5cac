package com.lornetec.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lornetec.StalkerMod;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The runtime-loaded Stalker model.
 *
 * <p>One class loads and renders the mesh from {@code geo/stalker.mesh}. Rigging is
 * rigid: every vertex belongs to exactly one bone, so {@link #render} transforms each
 * vertex by that bone's world matrix and emits the already-transformed vertex.
 */
public final class StalkerMesh {

    /**
     * Every file must start with this int, read big-endian by DataInputStream. A mismatch rejects
     * the file before any count is read.
     */
    private static final int MAGIC = 0x53544B4D;
    /**
     * Any other version, older or newer, fails the load. No other layout is read.
     */
    private static final int SUPPORTED_VERSION = 2;
    private static final ResourceLocation MESH = StalkerMod.id("geo/stalker.mesh");
    /**
     * Eight floats per vertex: position x, y, z at 0-2, u, v at 3-4, and normal x, y, z at 5-7,
     * matching the reads in emit.
     */
    private static final int STRIDE = 8;

    /** A bone in the rest hierarchy; {@code parent} is -1 for a root. */
    public record Bone(String name, int parent, float pivotX, float pivotY, float pivotZ) {}

    /**
     * Together with loadFailed this is a three-state cache: loaded, failed, or not yet tried.
     * invalidate() clears both.
     */
    private static StalkerMesh instance;
    private static boolean loadFailed;

    private final Bone[] bones;
    private final Map<String, Integer> boneIndex;

    // The whole model as a flat triangle list: position, UV and normal per vertex.
    private final float[] vertices; // STRIDE floats per vertex
    /**
     * Parallel to vertices: entry i is the bone of vertex i, an index into bones and into the
     * skinned arrays.
     */
    private final int[] vertexBones; // bone index per vertex
    private final int[] indices;

    // Scratch world matrices, sized once - render() runs every frame.
    private final Matrix4f[] skinned;
    private final Matrix3f[] skinnedNormals;

    private StalkerMesh(Bone[] bones, float[] vertices, int[] vertexBones, int[] indices) {
        this.bones = bones;
        this.vertices = vertices;
        this.vertexBones = vertexBones;
        this.indices = indices;

        // Capacity of twice the bone count keeps the map under the default load factor, so it
        // never rehashes. With duplicate names, the later bone's index wins.
        this.boneIndex = new HashMap<>(bones.length * 2);
        for (int i = 0; i < bones.length; i++) {
            boneIndex.put(bones[i].name, i);
        }

        this.skinned = new Matrix4f[bones.length];
        this.skinnedNormals = new Matrix3f[bones.length];
        for (int i = 0; i < bones.length; i++) {
            skinned[i] = new Matrix4f();
            skinnedNormals[i] = new Matrix3f();
        }
    }

    /**
     * The shared mesh, loaded lazily. A failure to load is logged once and then
     * treated as "do not render" rather than retried every frame.
     */
    public static StalkerMesh get() {
        if (instance != null) {
            return instance;
        }
        if (loadFailed) {
            return null;
        }
        try {
            // Assigned only when load() returns, so a read that fails partway never leaves a
            // half-built instance behind.
            instance = load();
            StalkerMod.LOGGER.info(
                    "Loaded Stalker mesh: {} bones, {} vertices, {} triangles",
                    instance.bones.length,
                    instance.vertexBones.length,
                    instance.indices.length / 3);
            return instance;
        } catch (Exception e) {
            // This catches any Exception, including runtime ones such as a negative count reaching
            // an array size. After one bad file, every call returns null until invalidate().
            loadFailed = true;
            StalkerMod.LOGGER.error(
                    "Could not load the Stalker mesh â€” the entity will be invisible. "
                            + "Run 'gradle convertModel' to regenerate it.",
                    e);
            return null;
        }
    }

    /** Drop the cached mesh so the next {@link #get()} reloads it. */
    public static void invalidate() {
        instance = null;
        loadFailed = false;
    }

    private static StalkerMesh load() throws IOException {
        // An empty Optional is turned into an IOException so get() takes its logged failure
        // branch.
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(MESH);
        if (resource.isEmpty()) {
            throw new IOException("Mesh resource not found: " + MESH);
        }
        // Stream layout, big-endian: magic, version, bone count, the bones, vertex count, the
        // vertices, index count, the indices. try-with-resources closes the stream whether the
        // read succeeds or throws.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(resource.get().m_215507_()))) {
            if (in.readInt() != MAGIC) {
                throw new IOException("Not a Stalker mesh file (bad magic)");
            }
            int version = in.readInt();
            if (version != SUPPORTED_VERSION) {
                throw new IOException("Mesh format version " + version + " but this build understands "
                        + SUPPORTED_VERSION + " â€” re-run 'gradle convertModel'");
            }

            int boneCount = in.readInt();
            Bone[] bones = new Bone[boneCount];
            for (int i = 0; i < boneCount; i++) {
                // Java evaluates arguments left to right, so the file order per bone is UTF name,
                // parent, then pivot x, y, z.
                bones[i] = new Bone(in.readUTF(), in.readInt(), in.readFloat(), in.readFloat(), in.readFloat());
            }

            int vertexCount = in.readInt();
            // For example, 1,000 vertices allocate an 8,000-float array.
            float[] vertices = new float[vertexCount * STRIDE];
            int[] vertexBones = new int[vertexCount];
            for (int i = 0; i < vertexCount; i++) {
                int base = i * STRIDE;
                for (int j = 0; j < STRIDE; j++) {
                    vertices[base + j] = in.readFloat();
                }
                // Each vertex's bone index follows its eight floats directly, not in a separate
                // block.
                vertexBones[i] = in.readInt();
            }

            // render() reads indices in threes, so the count is expected to be a multiple of 3.
            int indexCount = in.readInt();
            int[] indices = new int[indexCount];
            for (int i = 0; i < indexCount; i++) {
                indices[i] = in.readInt();
            }

            return new StalkerMesh(bones, vertices, vertexBones, indices);
        }
    }

    /** Rest-pose bones. */
    public Bone[] bones() {
        return bones;
    }

    public int indexOf(String name) {
        // Returns -1 when no bone has this name.
        return boneIndex.getOrDefault(name, -1);
    }

    /**
     * Draw the mesh in the given pose.
     *
     * @param poseStack the entity transform; bone matrices compose on top of it
     */
    public void render(PoseStack poseStack, StalkerPose pose, VertexConsumer buffer,
                       int packedLight, int packedOverlay, float r, float g, float b, float a) {
        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f submit = last.m_252922_();
        Matrix3f normal = last.m_252943_();

        // Stack transform times bone world transform, one multiply per bone.
        for (int i = 0; i < bones.length; i++) {
            // Stack matrix times bone world matrix: a vertex gets its bone transform first, then
            // the entity transform. Normals follow the same order with the normal matrices.
            skinned[i].set(submit).mul(pose.world(i));
            skinnedNormals[i].set(normal).mul(pose.worldNormal(i));
        }

        // Each use of an index re-emits the whole vertex and each triangle sends four. For
        // example, 300 indices send 400 vertices.
        for (int t = 0; t < indices.length; t += 3) {
            emit(buffer, indices[t], packedLight, packedOverlay, r, g, b, a);
            emit(buffer, indices[t + 1], packedLight, packedOverlay, r, g, b, a);
            emit(buffer, indices[t + 2], packedLight, packedOverlay, r, g, b, a);
            // Degenerate quad: the render type draws quads, so close the
            // triangle by repeating its last vertex.
            emit(buffer, indices[t + 2], packedLight, packedOverlay, r, g, b, a);
        }
    }

    private void emit(VertexConsumer buffer, int vertex, int light, int overlay, float r, float g, float b, float a) {
        int base = vertex * STRIDE;
        int bone = vertexBones[vertex];
        Matrix4f m = skinned[bone];
        Matrix3f n = skinnedNormals[bone];

        buffer.m_252986_(m, vertices[base], vertices[base + 1], vertices[base + 2])
                .m_85950_(r, g, b, a)
                .m_7421_(vertices[base + 3], vertices[base + 4])
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(n, vertices[base + 5], vertices[base + 6], vertices[base + 7])
                .m_5752_();
    }

    /** How many triangles the mesh has. */
    public int triangleCount() {
        return indices.length / 3;
    }
}
