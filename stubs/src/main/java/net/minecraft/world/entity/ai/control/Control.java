// Stand-in for Minecraft 1.21.1's host API (not the game's code): the common base of mob controls.
package net.minecraft.world.entity.ai.control;

public interface Control {
    /** Turns an angle toward a target by at most maxStep degrees. */
    default float rotateTowards(float current, float target, float maxStep) {
        return net.minecraft.util.Mth.approachDegrees(current, target, maxStep);
    }
}
