// Stand-in for Minecraft 1.21.1's host API (not the game's code): block-break particles of a block.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return type;
    }
}
