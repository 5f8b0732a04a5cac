/*
 * Draws each Stalker from the shared baked mesh, keeping one pose that is rebuilt when the mesh
 * instance changes and one animator per entity id. Each frame it turns the pose stack to the body
 * yaw, clears the pose, ticks the animator with the clip chosen from the entity's state, adds head
 * tracking to the animated local matrices, and only then composes world transforms, so the head
 * turn carries its child bones with it. The mesh is drawn opaque through the cutout buffer, and a
 * mesh that failed to load draws nothing.
 */
package com.lornetec.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lornetec.HunterMod;
import com.lornetec.client.anim.HunterAnimator;
import com.lornetec.client.anim.StalkerAnimations;
import com.lornetec.entity.StalkerAnimState;
import com.lornetec.entity.StalkerEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Renders the Stalker from its baked mesh. */
public class StalkerMeshRenderer extends EntityRenderer<StalkerEntity> {

    private static final ResourceLocation TEXTURE = HunterMod.id("textures/entity/stalker.png");

    /** Uniform model scale. */
    private static final float SCALE = 1.0f;

    /**
     * One pose serves every Stalker this renderer draws; that works because each render call
     * resets, animates, composes and emits it before returning.
     */
    private HunterPose pose;
    /** Identity check for the cached {@link #pose}; the mesh can be reloaded at runtime. */
    private HunterMesh posedFor;
    /** Per-entity animators, keyed by entity id. */
    private final Map<Integer, HunterAnimator> animators = new HashMap<>();

    public StalkerMeshRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.6f;
    }

    @Override
    public void render(StalkerEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        HunterMesh mesh = HunterMesh.get(HunterMesh.STALKER);
        if (mesh == null) return; // already logged
        // Comparing by identity catches a reload: after HunterMesh.invalidate the next get returns
        // a new instance whose bone count may differ, so the pose arrays are rebuilt to match.
        if (pose == null || posedFor != mesh) {
            pose = new HunterPose(mesh);
            posedFor = mesh;
        }
        // When more than 8 are kept, the animators of entities no longer in the level are dropped;
        // the others play on.
        if (animators.size() > 8) {
            // The sweep runs only while the map holds more than 8 entries, and then on every call;
            // with 9 live Stalkers it scans all 9 ids each frame.
            animators.keySet().removeIf(id -> entity.level().getEntity(id) == null);
        }
        HunterAnimator animator = animators.computeIfAbsent(entity.getId(),
                k -> new HunterAnimator(HunterAnimator.Frame.STALKER));

        StalkerAnimState animState = entity.getAnimState();
        // Adding the partial tick gives a continuous clock, e.g. tick 40 at partial 0.25 is age
        // 40.25.
        float age = entity.tickCount + partialTick;

        poseStack.pushPose();
        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(180.0f - entityYaw)));
        poseStack.scale(SCALE, SCALE, SCALE);

        // Without this reset, the previous frame's or the previous entity's rotations would pile
        // up in the shared local matrices.
        pose.reset();

        // Play the clip for the current state, then turn the head on top of it.
        AnimationDefinition wanted = select(animState);
        // Playback speed stays at 1.0; these clips are not scaled by walking speed.
        animator.tick(wanted, age, 1.0f);
        animator.apply(pose);
        poseHead(entity, entityYaw, partialTick);
        pose.compose();

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        mesh.render(poseStack, pose, consumer, packedLight, OverlayTexture.NO_OVERLAY, 1f, 1f, 1f, 1f);

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static AnimationDefinition select(StalkerAnimState state) {
        return switch (state) {
            case PEEK_LEFT -> StalkerAnimations.peakleft;
            case PEEK_RIGHT -> StalkerAnimations.peakright;
            case WAVE -> StalkerAnimations.wave;
            // CHARGE reuses the jumpscare clip; every state not listed falls back to standinopen.
            case JUMPSCARE, CHARGE -> StalkerAnimations.jumpscare;
            default -> StalkerAnimations.standinopen;
        };
    }

    /** Turn the head toward the look direction, over whatever posture is playing. */
    private void poseHead(StalkerEntity entity, float entityYaw, float partialTick) {
        Matrix4f head = pose.bone("head");
        if (head == null) return;
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        // Keeps the head-to-body difference within -180 to 180, e.g. head 350 with body 10 gives
        // -20 rather than 340.
        float netYaw = Mth.wrapDegrees(headYaw - entityYaw);
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // These rotations multiply onto the head's animated local matrix, so compose applies them
        // about the head's pivot, in head-local space.
        head.rotateY((float) Math.toRadians(-netYaw)).rotateX((float) Math.toRadians(-pitch));
    }

    @Override
    public ResourceLocation getTextureLocation(StalkerEntity entity) {
        return TEXTURE;
    }
}
