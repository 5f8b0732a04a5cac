// Stand-in for Minecraft 1.21.1's host API (not the game's code): the leg swing of a walking body.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float target, float rate) {
        speedOld = speed;
        speed += (target - speed) * rate;
        position += speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float speed() {
        return speed;
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
