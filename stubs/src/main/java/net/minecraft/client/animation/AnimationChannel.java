// Stand-in for Minecraft 1.21.1's client API (not the game's code): the keys of one property
// (position, rotation or scale) of a bone, and the curves between keys.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public record AnimationChannel(Target target, Keyframe... keyframes) {

    /** Which property of the bone a channel drives. */
    public interface Target {
    }

    public static class Targets {
        public static final Target POSITION = new Target() {
            @Override
            public String toString() { return "position"; }
        };
        public static final Target ROTATION = new Target() {
            @Override
            public String toString() { return "rotation"; }
        };
        public static final Target SCALE = new Target() {
            @Override
            public String toString() { return "scale"; }
        };
    }

    /** Writes into dest the value at progress (0..1) between keyframes[from] and keyframes[to], times scale. */
    public interface Interpolation {
        Vector3f apply(Vector3f dest, float progress, Keyframe[] keyframes, int from, int to, float scale);
    }
}
