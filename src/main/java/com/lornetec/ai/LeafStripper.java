package com.lornetec.ai;

import com.lornetec.HunterMod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Temporarily clears leaves around a position and remembers them so they can
 * be put back later.
 */
public final class LeafStripper {

    private static final int BELOW = 4;
    private static final int ABOVE = 24;

    /** Leaves removed so far, with their original states. */
    private final Map<BlockPos, BlockState> removed = new LinkedHashMap<>();

    private static final int RADIUS = 12;

    private BlockPos centre;

    /** The level the leaves were taken from, where they go back. */
    private ServerLevel level;

    /** Re-cut after the Stalker has moved this many blocks. */
    private static final int RECUT_DISTANCE = 5;

    public void strip(ServerLevel level, BlockPos near) {
        // Below 5 blocks of movement (distance squared under 25) the previous cut is kept.
        if (centre != null && centre.distSqr(near) < RECUT_DISTANCE * RECUT_DISTANCE) return;
        // The old area is put back first, so the map only ever holds one area.
        restore(level);
        centre = near;
        this.level = level;

        int minY = Math.max(level.getMinBuildHeight(), near.getY() - BELOW);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, near.getY() + ABOVE);
        int strippedR2 = RADIUS * RADIUS;
        // The whole chunk containing the centre is cleared as well as the radius.
        int cx0 = (near.getX() >> 4) << 4;
        int cz0 = (near.getZ() >> 4) << 4;
        int cx1 = cx0 + 15;
        int cz1 = cz0 + 15;
        int minX = Math.min(near.getX() - RADIUS, cx0);
        int maxX = Math.max(near.getX() + RADIUS, cx1);
        int minZ = Math.min(near.getZ() - RADIUS, cz0);
        int maxZ = Math.max(near.getZ() + RADIUS, cz1);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean inStalkerChunk = x >= cx0 && x <= cx1 && z >= cz0 && z <= cz1;
                int dx = x - near.getX();
                int dz = z - near.getZ();
                // Columns outside both the chunk and the 12-block circle are left alone.
                if (!inStalkerChunk && dx * dx + dz * dz > strippedR2) continue;
                if (!level.isLoaded(new BlockPos(x, minY, z))) continue;

                for (int y = minY; y <= maxY; y++) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(BlockTags.LEAVES)) {
                        BlockPos key = pos.immutable();
                        removed.put(key, state);
                        // Client updates only, without neighbour updates.
                        level.setBlock(key, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        HunterMod.LOGGER.debug("Stalker cleared {} leaves around {}", removed.size(), near);
    }

    /** Put the canopy back. */
    public void restore(ServerLevel level) {
        // centre is cleared even when nothing was cut, so the next strip always cuts.
        if (removed.isEmpty()) { centre = null; return; }
        removed.forEach((pos, state) -> {
            // Only restore where the block is still air.
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }
        });
        removed.clear();
        centre = null;
    }

    public int trackedCount() { return removed.size(); }

    public ServerLevel level() { return level; }
}
