package com.lornetec.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lornetec.HunterMod;
import com.lornetec.client.anim.HunterAnimations;
import com.lornetec.client.anim.HunterAnimator;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.HunterEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Renders the Hunter from its baked mesh, driven by keyframed animations.
 */
public class HunterMeshRenderer extends EntityRenderer<HunterEntity> {

    private static final ResourceLocation TEXTURE =
            HunterMod.id("textures/entity/hunter.png");

    /** Uniform model scale. */
    private static final float SCALE = 1.0f;

    /** Headroom probed above the feet; an unobstructed column counts as fully upright. */
    private static final int UPRIGHT_CLEARANCE = 5;

    private static final class EntityAnim {
        final HunterAnimator animator = new HunterAnimator(HunterAnimator.Frame.HUNTER);

        int lastHurtTime;
        int flinchIndex;
        int swingIndex;
        boolean wasSwinging;
    }

    private HunterPose pose;
    /** Identity check for the cached {@link #pose}; the mesh can be reloaded at runtime. */
    private HunterMesh posedFor;
    /** Per-entity animation state, keyed by entity id. */
    private final Map<Integer, EntityAnim> animators = new HashMap<>();

    public HunterMeshRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.9f;
    }

    @Override
    public void render(HunterEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        HunterMesh mesh = HunterMesh.get(HunterMesh.HUNTER);
        if (mesh == null) return; // already logged; render nothing rather than crash the client
        // The mesh identity differs after invalidate() reloads it. The old pose would then hold
        // the old mesh's bone array.
        if (pose == null || posedFor != mesh) {
            pose = new HunterPose(mesh);
            posedFor = mesh;
        }
        // Past 8, the states of entities no longer in the level are dropped, so stale ones don't
        // pile up while the others keep their overlays and edge detection.
        if (animators.size() > 8) {
            animators.keySet().removeIf(id -> entity.level().getEntity(id) == null);
        }
        EntityAnim state = animators.computeIfAbsent(entity.getId(), k -> new EntityAnim());

        AnimState animState = entity.getAnimState();
        // This is in ticks with a fractional part, so clips advance smoothly between ticks.
        float age = entity.tickCount + partialTick;

        poseStack.pushPose();
        // Face the model along the entity's body yaw.
        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(180.0f - entityYaw)));

        // Whole-body gestures are pushed before the scale, so their offsets are in unscaled
        // blocks.
        applyWholeBody(poseStack, entity, animState, age, partialTick);
        poseStack.scale(SCALE, SCALE, SCALE);

        // The animation runs first; the head is then turned on top of the animated pose.
        pose.reset();
        animate(entity, state, animState, entityYaw, age, partialTick);
        pose.compose();

        float alpha = animState == AnimState.VANISH ? vanishAlpha(entity, partialTick) : 1.0f;
        // Use the translucent path only while fading out.
        RenderType type = alpha < 1.0f
                ? RenderType.entityTranslucent(TEXTURE)
                : RenderType.entityCutoutNoCull(TEXTURE);
        VertexConsumer consumer = bufferSource.getBuffer(type);
        // This must run before popPose, since render reads poseStack.last() for the base matrix.
        mesh.render(poseStack, pose, consumer, packedLight, OverlayTexture.NO_OVERLAY, 1f, 1f, 1f, alpha);

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Play the clip for the current state, then lay the one-shot overlays on top.
     * The base clip loops; flinch and attack are one-shot layers over it.
     */
    private void animate(HunterEntity entity, EntityAnim state, AnimState animState,
                        float entityYaw, float age, float partialTick) {
        // Capped at 1, which caps locomotion playback at 0.5 + 1 = 1.5.
        float gait = Math.min(entity.walkAnimation.speed(partialTick), 1.0f);

        AnimationDefinition wanted = select(entity, animState);
        state.animator.tick(wanted, age, playbackSpeed(wanted, gait));

        // Attack swing, started on the rising edge of the swing flag.
        boolean swinging = entity.swinging;
        // The edge is tracked even during JUMPSCARE, so a swing that starts there never fires
        // later.
        if (swinging && !state.wasSwinging && animState != AnimState.JUMPSCARE) {
            state.animator.playOverlay(ATTACKS[state.swingIndex]);
            // Swings cycle attack, attack2, attack3 and then wrap.
            state.swingIndex = (state.swingIndex + 1) % ATTACKS.length;
        }
        state.wasSwinging = swinging;

        // Flinch when struck (hurtTime is briefly lifted to hurtDuration on every hit).
        if (entity.hurtTime > state.lastHurtTime && animState != AnimState.STAGGER && animState != AnimState.JUMPSCARE) {
            state.animator.playOverlay(FLINCHES[state.flinchIndex]);
            state.flinchIndex = (state.flinchIndex + 1) % FLINCHES.length;
        }
        // This is updated even when the flinch is suppressed, so a hit taken during STAGGER or
        // JUMPSCARE is not replayed afterwards.
        state.lastHurtTime = entity.hurtTime;

        // Overlays started above are handed to the animator before it writes the pose.
        state.animator.apply(pose);

        // Head tracking goes on top of the animated pose.
        poseHead(entity, animState, entityYaw, age, partialTick);
    }

    private static final AnimationDefinition[] FLINCHES = {
            HunterAnimations.hurt2,
            HunterAnimations.hurt3,
            HunterAnimations.hurt1 };
    private static final AnimationDefinition[] ATTACKS = {
            HunterAnimations.attack,
            HunterAnimations.attack2,
            HunterAnimations.attack3 };

    /** Which clip drives this state; locomotion flips to its crawl variant against low ceilings. */
    private AnimationDefinition select(HunterEntity entity, AnimState state) {
        AnimationDefinition base = switch (state) {
            case STALK -> HunterAnimations.walk;
            case CHASE -> HunterAnimations.run;
            case JUMPSCARE -> HunterAnimations.kill;
            case STAGGER -> HunterAnimations.stuned;
            case SWIM -> HunterAnimations.swim;
            case CLIMB -> HunterAnimations.climb;
            case BREACH -> HunterAnimations.breakBlock;
            default -> HunterAnimations.idle;
        };
        // Only these locomotion and lurking states swap to crawl clips. Every other state keeps
        // its clip under any ceiling.
        if (state == AnimState.STALK || state == AnimState.CHASE
                || state == AnimState.IDLE_LURK || state == AnimState.PEEK) {
            int cells = clearanceBlocks(entity);
            // A clearance of 5 means fully upright, so it falls through to the base clip.
            switch (cells) {
                case 1 -> {
                    return HunterAnimations.crawl1b;
                }
                case 2 -> {
                    return HunterAnimations.crawl2b;
                }
                case 3 -> {
                    return HunterAnimations.crawl3b;
                }
                case 4 -> {
                    return HunterAnimations.crawl4b;
                }
                default -> {
                    return base;
                }
            }
        }
        return base;
    }

    /**
     * This counts collision-free cells from the feet upwards, stopping at UPRIGHT_CLEARANCE, and
     * returns 1 to 5. For example, with air at the feet and feet+1 and a solid block at feet+2, it
     * returns 2 (crawl2b).
     */
    private static int clearanceBlocks(HunterEntity entity) {
        Level level = entity.level();
        BlockPos feet = entity.blockPosition();
        int free = 0;
        while (free < UPRIGHT_CLEARANCE) {
            BlockPos pos = feet.above(free);
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) break;
            free++;
        }
        // A solid block in the feet cell itself counts as upright, not as 0.
        return free == 0 ? UPRIGHT_CLEARANCE : free;
    }

    /** Scale locomotion clips with gait so the limb cycle follows the entity's speed. */
    private static float playbackSpeed(AnimationDefinition def, float gait) {
        if (def == HunterAnimations.walk
                || def == HunterAnimations.run
                || def == HunterAnimations.crawl1b
                || def == HunterAnimations.crawl2b
                || def == HunterAnimations.crawl3b
                || def == HunterAnimations.crawl4b) {
            // Gait 0 gives 0.6, gait 0.5 gives 1.0, and gait 1 gives 1.5. The 1.7 ceiling is not
            // reached because gait is capped at 1.
            return Mth.clamp(0.5f + gait, 0.6f, 1.7f);
        }
        return 1.0f;
    }

    /**
     * Turn the head toward the look direction, in head-local space so the animated posture
     * keeps its own pitch/roll. IDLE_LURK additionally scans side to side.
     */
    private void poseHead(HunterEntity entity, AnimState state, float entityYaw, float age, float partialTick) {
        Matrix4f head = pose.bone("head");
        if (head == null) return;

        // rotLerp interpolates across the ±180° wrap, and wrapDegrees keeps the offset from the
        // body within [-180, 180).
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float netYaw = Mth.wrapDegrees(headYaw - entityYaw);
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());

        if (state == AnimState.IDLE_LURK) {
            // Looking around for its prey, not at it.
            netYaw += Mth.sin(age * 0.02f) * 25f;
        }
        // Post-multiplying the head's local matrix applies the turn inside the animated head
        // frame, yaw first and then pitch.
        head.rotateY((float) Math.toRadians(-netYaw)).rotateX((float) Math.toRadians(-pitch));
    }

    /**
     * State gestures that move the whole body rather than any single bone. They are applied to
     * the pose stack, beneath the bone animation.
     */
    private void applyWholeBody(PoseStack poseStack, HunterEntity entity, AnimState state, float age, float partialTick) {
        switch (state) {
            case JUMPSCARE -> {
                // Snap forward at the prey over 6 ticks, repeating every 20 ticks.
                float lunge = Mth.clamp((entity.tickCount % 20) / 6f, 0f, 1f);
                poseStack.translate(0f, 0.2f * lunge, -0.9f * lunge);
                poseStack.scale(1f + 0.25f * lunge, 1f + 0.25f * lunge, 1f + 0.25f * lunge);
            }
            case PEEK -> {
                // Ticks 0–19 ramp up, 20–39 hold at full lean (0.15 sideways, 14° roll), and then
                // the lean snaps back to zero.
                float lean = Mth.clamp((entity.tickCount % 40) / 20f, 0f, 1f);
                poseStack.translate(-0.15f * lean, 0f, 0f);
                rotate(poseStack, 0, 0, 14 * lean); // lean the torso round the wall
            }
            case VANISH -> {
                // Sink into the ground, shrink and spin while fading out.
                float t = vanishProgress(entity, partialTick);
                // At t = 1 the body is 0.6 blocks down, at 0.4 scale, and turned 220°.
                poseStack.translate(0f, -0.6f * t, 0f);
                float shrink = 1f - t * 0.6f;
                poseStack.scale(shrink, shrink, shrink);
                rotate(poseStack, 0, 220 * t, 0);
            }
            default -> { }
        }
    }

    private static void rotate(PoseStack stack, float x, float y, float z) {
        // The order is fixed at X, Y, Z. Zero angles skip both the rotation and the allocation.
        if (x != 0) stack.mulPose(new Quaternionf().rotateX((float) Math.toRadians(x)));
        if (y != 0) stack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(y)));
        if (z != 0) stack.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(z)));
    }

    /** 0 while present, rising to 1 as the vanish ends — used for both the sink and the fade. */
    private static float vanishProgress(HunterEntity entity, float partialTick) {
        float remaining = entity.getVanishTicksRemaining() - partialTick;
        // 40 or more ticks remaining gives 0, 20 remaining gives 0.5, and 0 remaining gives 1.
        return Mth.clamp(1f - remaining / 40f, 0f, 1f);
    }

    /** Fades out as the vanish progresses. */
    private static float vanishAlpha(HunterEntity entity, float partialTick) {
        float t = vanishProgress(entity, partialTick);
        return Mth.clamp(1f - t, 0f, 1f);
    }

    @Override
    public ResourceLocation getTextureLocation(HunterEntity entity) {
        return TEXTURE;
    }
}
