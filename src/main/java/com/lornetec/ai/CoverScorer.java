package com.lornetec.ai;

import com.lornetec.config.HunterConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Picks a cover position near the player for the Hunter. Also exposes
 * {@link #peekPositionFrom} for stepping out of cover toward the player.
 *
 * The scan is <b>stepped</b>: candidates are sampled in {@link #beginScan} and
 * scored a few at a time in {@link #step}, since each score does a raycast plus
 * light lookups.
 */
public final class CoverScorer {

    /** Number of candidate positions sampled per scan. */
    private static final int CANDIDATES_PER_SCAN = 24;

    /**
     * Scan state: cursor indexes the next unscored candidate, and scanning stays true until the
     * cursor reaches the end.
     */
    private final List<BlockPos> candidates = new ArrayList<>(CANDIDATES_PER_SCAN);
    private int cursor;
    private boolean scanning;

    private Vec3 playerEye = Vec3.ZERO;
    private Vec3 playerPos = Vec3.ZERO;

    /** Bearing, relative to the player's look, that the player is neglecting; NaN when unknown. */
    private double neglectedBearing = Double.NaN;

    /** Sets the neglected bearing and the player's yaw used by subsequent scoring. */
    public void setAttentionIntel(double neglectedBearing, float playerYaw) {
        this.neglectedBearing = neglectedBearing;
        this.playerYaw = playerYaw;
    }

    private float playerYaw;

    private BlockPos best;
    private double bestScore;

    /** Begin a fresh scan around {@code playerPos}. Cheap — no raycasts here. */
    public void beginScan(Level level, Entity hunter, Vec3 playerPos, Vec3 playerEye) {
        candidates.clear();
        cursor = 0;
        scanning = true;
        best = null;
        // Starting at negative infinity means any finite score replaces it. Rejected spots score
        // negative infinity and never win under the strict comparison, so best stays null if all
        // are rejected.
        bestScore = Double.NEGATIVE_INFINITY;

        this.playerPos = playerPos;
        this.playerEye = playerEye;

        double ideal = HunterConfig.SERVER.idealObserveDistance.get();
        int searchRadius = HunterConfig.SERVER.coverScanRadius.get();
        RandomSource rng = level.getRandom();

        for (int i = 0; i < CANDIDATES_PER_SCAN; i++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // Distance spans 0.6 to 1.5 times the ideal, then is capped by the scan radius.
            // Example: ideal 20 gives 12 to 30.
            double dist = ideal * (0.6 + rng.nextDouble() * 0.9);
            dist = Math.min(dist, searchRadius);

            int x = (int) (playerPos.x + Math.cos(angle) * dist);
            int z = (int) (playerPos.z + Math.sin(angle) * dist);
            // Unloaded columns are skipped, so a scan may hold fewer than 24 candidates or none.
            // An empty scan finishes on the first step call.
            if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight() + 1, z))) continue;
            // The heightmap gives the first free y above the surface, so the candidate is a feet
            // position.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            candidates.add(new BlockPos(x, y, z));
        }
    }

    /**
     * Score up to {@code budget} candidates. Returns {@code true} once the whole
     * scan has finished. Safe to call repeatedly across ticks; does nothing while
     * no scan is active.
     */
    public boolean step(Level level, Entity hunter, int budget) {
        // Idle reports finished, so callers can poll without checking isScanning.
        if (!scanning) return true;

        int done = 0;
        while (cursor < candidates.size() && done < budget) {
            BlockPos candidate = candidates.get(cursor++);
            done++;
            double score = score(level, hunter, candidate);
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        // A budget of zero makes no progress unless the candidate list is empty.
        if (cursor >= candidates.size()) {
            scanning = false;
            return true;
        }
        return false;
    }

    /**
     * Higher = better. Strongly favours spots the player can't see, that are
     * unlit, and whose distance lands near the ideal observation range.
     */
    private double score(Level level, Entity hunter, BlockPos pos) {
        // Target of the sightline, 1.6 above the candidate's feet.
        Vec3 eye = new Vec3(pos.getX() + 0.5, pos.getY() + 1.6, pos.getZ() + 0.5);
        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
            return Double.NEGATIVE_INFINITY;
        }
        if (level.getBlockState(pos.below()).isAir()) {
            return Double.NEGATIVE_INFINITY; // floating
        }

        double score = 0.0;

        // Concealment from the player's eye weighs heavily.
        BlockHitResult sightCheck = level.clip(new ClipContext(
                playerEye, eye, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, hunter));
        // Any block between the player's eye and this point counts as concealment.
        boolean concealed = sightCheck.getType() != HitResult.Type.MISS;
        score += concealed ? 40.0 : -25.0;

        // Block light at or above the threshold is penalised.
        int blockLight = level.getBrightness(LightLayer.BLOCK, pos);
        int threshold = HunterConfig.SERVER.lightAvoidThreshold.get();
        if (blockLight >= threshold) {
            // Example: threshold 8 and block light 10 give a penalty of 3 × 4 = 12.
            score -= (blockLight - threshold + 1) * 4.0;
        }

        // Want to be roughly at the ideal observation distance from the player.
        double dist = Math.sqrt(pos.distToCenterSqr(playerPos));
        double ideal = HunterConfig.SERVER.idealObserveDistance.get();
        // Example: ideal 20 at distance 26 costs 9.
        score -= Math.abs(dist - ideal) * 1.5;

        // Favour spots on the side of the player they are neglecting.
        if (!Double.isNaN(neglectedBearing)) {
            double dx = (pos.getX() + 0.5) - playerPos.x;
            double dz = (pos.getZ() + 0.5) - playerPos.z;
            // atan2(-dx, dz) follows the yaw convention, so subtracting the player's yaw gives a
            // bearing relative to their look, with 0 straight ahead.
            double bearingFromPlayer = Mth.wrapDegrees(
                    Math.toDegrees(Mth.atan2(-dx, dz)) - playerYaw);
            // Example: 90° off the neglected bearing adds 12.5.
            double offNeglect = Math.abs(Mth.wrapDegrees(bearingFromPlayer - neglectedBearing));
            // 1.0 when exactly on the neglected bearing, 0.0 when opposite to it.
            score += (1.0 - offNeglect / 180.0) * 25.0;
        }

        // Prefer concealed corners: more solid neighbours = more cover.
        int walls = 0;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            probe.set(pos).move(d);
            if (!level.getBlockState(probe).isAir()) walls++;
        }
        score += walls * 3.0;

        // Penalty for fully enclosed spots.
        if (walls == 4) score -= 30.0;

        return score;
    }

    /** Best candidate seen so far, regardless of whether the scan has finished. */
    public BlockPos getBestAnywhere() {
        return best;
    }

    /**
     * Best candidate scored so far, or {@code null} if none scored above zero.
     */
    public BlockPos getBest() {
        // A score of exactly zero also counts as no result.
        return bestScore > 0 ? best : null;
    }

    public boolean isScanning() { return scanning; }

    /**
     * best is not cleared here, so getBestAnywhere still returns the last best after cancelling.
     */
    public void cancel() {
        scanning = false;
        candidates.clear();
        cursor = 0;
    }

    /**
     * The block next to {@code cover} on the side facing the player, or
     * {@code null} if it cannot be stood in.
     */
    public static BlockPos peekPositionFrom(Level level, BlockPos cover, Vec3 playerPos) {
        Vec3 toPlayer = playerPos.subtract(Vec3.atCenterOf(cover)).normalize();
        // Zeroing y forces a horizontal side.
        Direction side = Direction.getNearest(toPlayer.x, 0, toPlayer.z);
        BlockPos around = cover.relative(side);
        if (level.getBlockState(around).isAir() && level.getBlockState(around.above()).isAir()
                && !level.getBlockState(around.below()).isAir()) {
            return around;
        }
        return null;
    }
}
