package com.lornetec.client.anim;

import com.lornetec.client.render.HunterPose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Evaluates a {@link AnimationDefinition} onto a {@link HunterPose}, in place
 * of vanilla {@code KeyframeAnimations.animate()}:
 *
 * <ul>
 *   <li><b>State blending.</b> Animation changes fade over
 *       {@link #FADE_SECONDS} instead of snapping. Bones missing from one
 *       side fade toward zero rather than popping.</li>
 *   <li><b>One-shot overlay.</b> An overlay clip replaces the looping state
 *       on the bones it animates and expires after its length.</li>
 * </ul>
 *
 * Bone names are looked up via {@link HunterPose#bone}.
 */
public final class HunterAnimator {

    /**
     * 0.2 s is four ticks at 20 ticks per second.
     */
    private static final float FADE_SECONDS = 0.2F;

    /** Coordinate frame the animations were authored in. */
    public enum Frame {
        /** Rotations are applied inside a quarter turn about Y, with axes remapped. */
        HUNTER {
            @Override
            void rotate(Matrix4f matrix, Vector3f rotation) {
                // The trailing negative quarter turn undoes the leading one, so only the animated
                // rotation remains, applied about the turned axes.
                matrix.rotateY(Mth.HALF_PI).rotateZ(rotation.z()).rotateY(-rotation.y()).rotateX(-rotation.x())
                        .rotateY(-Mth.HALF_PI);
            }

            @Override
            void translate(Matrix4f matrix, Vector3f position) {
                // Keyframe positions are in pixels; dividing by 16 gives blocks. X and Z are
                // swapped to match the quarter turn.
                matrix.translate(-position.z() / 16F, -position.y() / 16F, -position.x() / 16F);
            }
        },
        /** Rotations applied directly, Z then Y then X. */
        STALKER {
            @Override
            void rotate(Matrix4f matrix, Vector3f rotation) {
                matrix.rotateZ(-rotation.z()).rotateY(-rotation.y()).rotateX(rotation.x());
            }

            @Override
            void translate(Matrix4f matrix, Vector3f position) {
                matrix.translate(-position.x() / 16F, -position.y() / 16F, -position.z() / 16F);
            }
        };

        abstract void rotate(Matrix4f matrix, Vector3f rotation);

        abstract void translate(Matrix4f matrix, Vector3f position);
    }

    private final Frame frame;

    public HunterAnimator(Frame frame) {
        this.frame = frame;
    }

    private AnimationDefinition base;
    private float baseTime;
    private AnimationDefinition previous;
    private float previousTime;
    private float fadeRemaining;
    private AnimationDefinition overlay;
    private float overlayTime;
    /** NaN before the first tick: the first tick advances by zero. */
    private float lastAge = Float.NaN;

    private final Map<String, Vector3f> rotations = new HashMap<>();
    private final Map<String, Vector3f> positions = new HashMap<>();
    private final Map<String, Vector3f> previousRotations = new HashMap<>();
    private final Map<String, Vector3f> previousPositions = new HashMap<>();
    private final Vector3f scratch = new Vector3f();

    /**
     * Advance one frame and select the looping locomotion/idle state.
     *
     * @param wanted looping state this frame; switching to a new one fades
     *               from the previous, continuing the outgoing state's clock
     */
    public void tick(AnimationDefinition wanted, float age, float speed) {
        // age is in ticks, so dividing by 20 gives seconds. A step back in age clamps to 0 so no
        // clock runs backwards.
        float dt = Float.isNaN(lastAge) ? 0.0F : Math.max(0.0F, (age - lastAge) / 20.0F);
        lastAge = age;

        // Compared by reference: passing the same definition again keeps its clock running instead
        // of restarting the fade.
        if (wanted != base) {
            previous = base;
            previousTime = baseTime;
            // The first state ever set has nothing to fade from, so it appears at full weight.
            fadeRemaining = previous == null ? 0.0F : FADE_SECONDS;
            base = wanted;
            baseTime = 0.0F;
        }
        // Speed scales only the current state's clock.
        baseTime += dt * speed;
        // The outgoing clock runs at real time, not scaled by speed.
        previousTime += dt;
        fadeRemaining = Math.max(0.0F, fadeRemaining - dt);

        if (overlay != null) {
            overlayTime += dt;
            // Any overlay, looping or not, is dropped once its clock reaches the clip length.
            if (overlayTime >= overlay.lengthInSeconds()) {
                overlay = null;
            }
        }
    }

    /** Layer a one-shot over the looping state, starting from the beginning. */
    public void playOverlay(AnimationDefinition definition) {
        overlay = definition;
        overlayTime = 0.0F;
    }

    public boolean overlayActive() {
        return overlay != null;
    }

    /** Write this frame's pose onto the model. */
    public void apply(HunterPose pose) {
        rotations.clear();
        positions.clear();
        if (base != null) {
            sample(base, baseTime, rotations, positions);
        }
        if (fadeRemaining > 0.0F && previous != null) {
            previousRotations.clear();
            previousPositions.clear();
            sample(previous, previousTime, previousRotations, previousPositions);
            // blend climbs from 0 to 1 as fadeRemaining drains. Example: 0.05 s left gives 0.75,
            // the weight of the incoming state.
            float blend = 1.0F - fadeRemaining / FADE_SECONDS;
            mergeBlend(rotations, previousRotations, blend, true);
            mergeBlend(positions, previousPositions, blend, false);
        }
        if (overlay != null) {
            // Overlays win wholesale on the bones they animate.
            for (String bone : overlay.boneAnimations().keySet()) {
                // Clearing first stops base and fade values from leaking onto an overlay bone. For
                // example, a bone the overlay only rotates loses its base position.
                rotations.remove(bone);
                positions.remove(bone);
            }
            sample(overlay, overlayTime, rotations, positions);
        }

        for (Map.Entry<String, Vector3f> entry : rotations.entrySet()) {
            Matrix4f matrix = pose.bone(entry.getKey());
            // Bones the pose does not have are skipped.
            if (matrix == null) continue;
            Vector3f position = positions.get(entry.getKey());
            if (position != null) {
                // Translation comes before rotation, so the offset is not turned by the bone's own
                // rotation.
                frame.translate(matrix, position);
            }
            frame.rotate(matrix, entry.getValue());
        }
        // Bones with a position but no rotation.
        for (Map.Entry<String, Vector3f> entry : positions.entrySet()) {
            if (rotations.containsKey(entry.getKey())) continue;
            Matrix4f matrix = pose.bone(entry.getKey());
            if (matrix != null) {
                frame.translate(matrix, entry.getValue());
            }
        }
    }

    /** Sample a clip at {@code time} seconds into vanilla's delta-xyz vectors. */
    private void sample(AnimationDefinition definition, float time,
            Map<String, Vector3f> outRotations, Map<String, Vector3f> outPositions) {
        float length = definition.lengthInSeconds();
        // Looping clips wrap, so 2.5 s into a 1 s clip samples 0.5 s; one-shots hold their last
        // frame. The length check avoids a modulo by zero.
        float t = definition.looping() && length > 0.0F ? time % length : Math.min(time, length);

        for (Map.Entry<String, List<AnimationChannel>> entry : definition.boneAnimations().entrySet()) {
            for (AnimationChannel channel : entry.getValue()) {
                Keyframe[] keyframes = channel.keyframes();
                if (keyframes.length == 0) continue;

                // The search finds the first keyframe at or after t; one less is the keyframe
                // before. Example: timestamps 0, 0.5 and 1 with t 0.75 give from 1 and to 2.
                // Before the first keyframe from clamps to 0, and past the last both indices are
                // the last keyframe.
                int from = Math.max(0, Mth.binarySearch(0, keyframes.length, i -> t <= keyframes[i].timestamp()) - 1);
                int to = Math.min(keyframes.length - 1, from + 1);
                Keyframe first = keyframes[from];
                Keyframe second = keyframes[to];
                // With a single keyframe, or past the end, both indices match and progress is 0.
                float progress = to == from ? 0.0F
                        : Mth.clamp((t - first.timestamp()) / (second.timestamp() - first.timestamp()), 0.0F, 1.0F);
                // The later keyframe's interpolation sets the curve. scratch is reused for every
                // channel.
                second.interpolation().apply(scratch, progress, keyframes, from, to, 1.0F);

                Map<String, Vector3f> out = channel.target() == AnimationChannel.Targets.ROTATION ? outRotations
                        : channel.target() == AnimationChannel.Targets.POSITION ? outPositions : null;
                if (out != null) {
                    // set copies scratch into a per-bone vector so the maps never share the reused
                    // scratch. A later channel with the same target on the same bone overwrites an
                    // earlier one.
                    out.computeIfAbsent(entry.getKey(), k -> new Vector3f()).set(scratch);
                }
                // Other channels (scale) are ignored.
            }
        }
    }

    /**
     * Merge the fading-out state into the incoming one. Bones only the
     * outgoing state has fade toward zero; for rotations, bones only the
     * incoming state has fade in from zero. Angular components blend along
     * the shortest arc.
     */
    private static void mergeBlend(Map<String, Vector3f> into, Map<String, Vector3f> from, float blend,
            boolean angular) {
        for (Map.Entry<String, Vector3f> entry : from.entrySet()) {
            Vector3f current = into.get(entry.getKey());
            Vector3f old = entry.getValue();
            if (current == null) {
                // A bone only the outgoing state has is scaled toward zero; at blend 0.25 it keeps
                // 75%.
                into.put(entry.getKey(), new Vector3f(old).mul(1.0F - blend));
            } else {
                current.set(blendComponent(old.x(), current.x(), blend, angular),
                        blendComponent(old.y(), current.y(), blend, angular),
                        blendComponent(old.z(), current.z(), blend, angular));
            }
        }
        // Positions only the incoming state has keep their full value; only rotations fade in.
        if (!angular) return;
        for (Map.Entry<String, Vector3f> entry : into.entrySet()) {
            if (!from.containsKey(entry.getKey())) {
                // At blend 0.25 an incoming-only rotation shows a quarter of its angle.
                entry.getValue().mul(blend);
            }
        }
    }

    /** Blend one component; {@code from}/{@code to} are in radians when angular. */
    private static float blendComponent(float from, float to, float blend, boolean angular) {
        if (!angular) return Mth.lerp(blend, from, to);
        // Wrap the difference in degrees, then convert back to radians.
        float delta = Mth.wrapDegrees((to - from) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
        return from + delta * blend;
    }
}
