// Stand-in for Minecraft 1.21.1's host API (not the game's code): a particle kind with no options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }

    @Override
    public ParticleType<?> getType() {
        return this;
    }
}
