// Stand-in for Minecraft 1.21.1's client API (not the game's code): one key of a channel: when, the
// value, and the curve that leads into it.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public record Keyframe(float timestamp, Vector3f target, AnimationChannel.Interpolation interpolation) {
}
