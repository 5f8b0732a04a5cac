package com.lornetec.ai;

import com.lornetec.config.HunterConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Finds places the Stalker can watch the player <em>from</em> without being
 * seen — behind tree trunks.
 */
public final class HidingSpotFinder {

    /** Minimum height of the trunk above the stand position. */
    private static final int MIN_COVER_HEIGHT = 5;
    /** Blocks above the stand position that must be free (leaves allowed). */
    private static final int REQUIRED_CLEARANCE = 6;

    /**
     * stand is the feet block, occluder the trunk log. The edges lie 0.9 blocks either side of the
     * trunk centre, across the player's sightline.
     */
    public record Spot(
            BlockPos stand, BlockPos occluder,
            Vec3 leftEdge, Vec3 rightEdge,
            double score
    ) {}

    private HidingSpotFinder() {}

    /**
     * Up to {@code limit} spots, best first.
     */
    public static List<Spot> find(Level level, ServerPlayer player, int limit) {
        double ideal = HunterConfig.SERVER.stalkerObserveDistance.get();
        int radius = HunterConfig.SERVER.stalkerSearchRadius.get();
        Vec3 playerEye = player.getEyePosition();
        int cx = Mth.floor(player.getX());
        int cz = Mth.floor(player.getZ());

        // Skip columns much closer than the observation distance.
        double minDist = ideal * 0.45;
        double minDistSq = minDist * minDist;
        double maxDistSq = (double) radius * radius;

        List<Spot> spots = new ArrayList<>();
        outer:
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = cx + dx;
                int z = cz + dz;
                // Offsets are taken from the player's exact position, not from a block centre.
                double offX = x - player.getX();
                double offZ = z - player.getZ();
                double distSq = offX * offX + offZ * offZ;
                if (distSq < minDistSq || distSq > maxDistSq) continue;
                if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight() + 1, z))) continue;

                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                // The block just below the motion-blocking surface must be a log.
                BlockPos column = new BlockPos(x, surfaceY - 1, z);
                // The heightmap ignores leaves, so under a canopy this is the top log of the
                // trunk.
                if (!level.getBlockState(column).is(BlockTags.LOGS)) continue;

                Spot spot = evaluate(level, playerEye, column);
                if (spot == null) continue;
                spots.add(spot);
                // The scan stops at the limit, so the result is the best of the first spots found
                // in x-then-z order, not of the whole area.
                if (spots.size() >= limit) break outer;
            }
            if (spots.size() >= limit) break;
        }

        // Descending score, so the best spot comes first.
        spots.sort((a, b) -> Double.compare(b.score(), a.score()));
        return spots;
    }

    /** Validate one column and compute the edge view posts. */
    private static Spot evaluate(Level level, Vec3 playerEye, BlockPos trunk) {
        BlockState trunkState = level.getBlockState(trunk);
        if (trunkState.isAir() || trunkState.getCollisionShape(level, trunk).isEmpty()) return null;

        // Horizontal direction from the player to the trunk; the Stalker stands on
        // the far side of the trunk.
        Vec3 trunkCenter = Vec3.atCenterOf(trunk);
        Vec3 playerToTrunk = trunkCenter.subtract(playerEye);
        // With the player almost straight above the trunk there is no horizontal direction to hide
        // along.
        if (playerToTrunk.horizontalDistanceSqr() < 1.0e-4) return null;
        playerToTrunk = new Vec3(playerToTrunk.x, 0.0, playerToTrunk.z).normalize();

        // Walk out just behind the trunk, then find the ground there.
        Vec3 behindCenter = trunkCenter.add(playerToTrunk.scale(1.05));
        int standX = Mth.floor(behindCenter.x);
        int standZ = Mth.floor(behindCenter.z);
        BlockPos stand = groundAt(level, standX, standZ);
        if (stand == null) return null;

        // The trunk must rise high enough above the stand position.
        int trunkHeightAboveStand = trunk.getY() - stand.getY() + 1;
        if (trunkHeightAboveStand < MIN_COVER_HEIGHT) return null;

        // Verify occlusion at three heights.
        Vec3 feetPos = Vec3.atCenterOf(stand);
        // The trunk column must be the first block hit at all three heights.
        double[] heights = { 0.5, 2.5, 4.7 }; // offsets above the stand centre
        for (double h : heights) {
            if (!hiddenBy(level, playerEye, feetPos.add(0, h, 0), trunk)) return null;
        }

        // Edge points on either side of the trunk, perpendicular to the sightline.
        Vec3 lateral = new Vec3(-playerToTrunk.z, 0, playerToTrunk.x);
        Vec3 leftEdge = trunkCenter.add(lateral.scale(0.9));
        Vec3 rightEdge = trunkCenter.subtract(lateral.scale(0.9));

        // Taller trunks and more solid neighbours score higher.
        double score = Math.min(trunkHeightAboveStand, 8) * 4.0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!level.getBlockState(trunk.relative(d)).isAir()) score += 2.0;
        }
        // Block light at the stand position lowers the score.
        score -= level.getBrightness(LightLayer.BLOCK, stand) * 0.8;

        return new Spot(stand, trunk, leftEdge, rightEdge, score);
    }

    /**
     * Fallback without cover: a standable spot at roughly the observation
     * distance, trying up to 12 random bearings.
     */
    public static Spot open(Level level, ServerPlayer player) {
        double ideal = HunterConfig.SERVER.stalkerObserveDistance.get();
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            int x = (int) (player.getX() + Math.cos(angle) * ideal);
            int z = (int) (player.getZ() + Math.sin(angle) * ideal);
            if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight() + 1, z))) continue;
            BlockPos stand = groundAt(level, x, z);
            if (stand == null) continue;
            Vec3 feet = Vec3.atCenterOf(stand);
            // No occluder in the open: the stand doubles as occluder and both edges.
            return new Spot(stand, stand, feet, feet, 0.0);
        }
        return null;
    }

    /** The stand block for a column, or null without solid ground or enough free room above it. */
    private static BlockPos groundAt(Level level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos stand = new BlockPos(x, y, z);
        // The block under the stand needs a collision shape to stand on.
        if (level.getBlockState(stand.below()).getCollisionShape(level, stand.below()).isEmpty()) return null;
        // Checks the stand block itself and the five above it; leaves pass.
        for (int i = 0; i < REQUIRED_CLEARANCE; i++) {
            BlockPos above = stand.above(i);
            BlockState s = level.getBlockState(above);
            if (!s.is(BlockTags.LEAVES) && !s.getCollisionShape(level, above).isEmpty()) return null;
        }
        return stand;
    }

    /**
     * Whether the first block hit on the sightline from {@code from} to
     * {@code to} lies in the occluder's column.
     */
    public static boolean hiddenBy(Level level, Vec3 from, Vec3 to, BlockPos occluder) {
        BlockHitResult hit = level.clip(new ClipContext(
                from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, (Entity) null));
        if (hit.getType() != HitResult.Type.BLOCK) return false;
        BlockPos hitPos = hit.getBlockPos();
        // Only x and z are compared, so a hit on any log in the trunk's column counts.
        return hitPos.getX() == occluder.getX() && hitPos.getZ() == occluder.getZ();
    }
}
