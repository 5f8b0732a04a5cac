// Stand-in for Minecraft 1.21.1's host API (not the game's code): a particle to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
