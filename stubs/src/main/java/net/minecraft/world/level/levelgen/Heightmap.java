// Stand-in for Minecraft 1.21.1's host API (not the game's code): heightmap kinds.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR;

        /** Whether a block counts as the top of a column for this kind. */
        public boolean counts(BlockState state) {
            return switch (this) {
                case WORLD_SURFACE -> !state.isAir();
                case MOTION_BLOCKING -> state.blocksMotion() || !state.getFluid().isEmpty();
                case MOTION_BLOCKING_NO_LEAVES -> (state.blocksMotion() || !state.getFluid().isEmpty())
                        && !state.is(BlockTags.LEAVES);
                case OCEAN_FLOOR -> state.blocksMotion();
            };
        }
    }
}
