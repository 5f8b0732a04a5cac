package com.lornetec.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/**
 * Encodes a snapshot of the player's observable state into the fixed-length
 * input vector consumed by the ML models.
 *
 * Schema ({@value #INPUT_SIZE} slots):
 * <pre>
 *  0  velocity X                    9  airborne
 *  1  velocity Z                   10  light level
 *  2  velocity Y                   11  day phase (sin)
 *  3  horizontal speed             12  hunter distance
 *  4  look direction sin(yaw)      13  hunter bearing sin (relative)
 *  5  look direction cos(yaw)      14  hunter bearing cos (relative)
 *  6  pitch                        15  enclosure
 *  7  sprinting
 *  8  sneaking
 * </pre>
 * Slots 13–14 hold the Hunter's bearing <em>relative</em> to the player's look
 * direction.
 */
public final class PlayerFeatures {

    /** Length of the input vector. */
    public static final int INPUT_SIZE = 16;
    /** Length of the output vector: 8 direction buckets, an x/z offset and awareness. */
    public static final int OUTPUT_SIZE = 11;

    /** Output slot layout. */
    public static final int OUT_DIRECTION_BASE = 0;
    public static final int DIRECTION_COUNT = 8;
    public static final int OUT_OFFSET_X = 8;
    public static final int OUT_OFFSET_Z = 9;
    public static final int OUT_AWARENESS = 10;

    public static final int IN_VEL_X = 0;
    public static final int IN_VEL_Z = 1;
    public static final int IN_VEL_Y = 2;
    public static final int IN_SPEED = 3;
    public static final int IN_LOOK_SIN = 4;
    public static final int IN_LOOK_COS = 5;
    public static final int IN_PITCH = 6;
    public static final int IN_SPRINTING = 7;
    public static final int IN_SNEAKING = 8;
    public static final int IN_AIRBORNE = 9;
    public static final int IN_LIGHT = 10;
    public static final int IN_DAY_PHASE = 11;
    public static final int IN_HUNTER_DISTANCE = 12;
    public static final int IN_HUNTER_BEARING_SIN = 13;
    public static final int IN_HUNTER_BEARING_COS = 14;
    public static final int IN_ENCLOSURE = 15;

    private PlayerFeatures() {}

    public static final double MOVE_SCALE = 8.0;
    public static final double DISTANCE_SCALE = 64.0;

    /** Writes the input features for {@code player} into {@code out}. */
    public static void extract(ServerPlayer player, Vec3 hunterPos, double[] out) {
        Vec3 vel = player.getDeltaMovement();
        // Velocities are scaled by 0.5 blocks per tick and clamped to −1..1. Example: 0.25 gives
        // 0.5, and 0.8 saturates at 1.
        out[IN_VEL_X] = clamp(vel.x / 0.5);
        out[IN_VEL_Z] = clamp(vel.z / 0.5);
        out[IN_VEL_Y] = clamp(vel.y / 0.5);
        out[IN_SPEED] = clamp(Math.sqrt(vel.x * vel.x + vel.z * vel.z) / 0.5);

        double yawRad = Math.toRadians(player.getYRot());
        // −sin and cos of yaw match the look vector's x and z.
        out[IN_LOOK_SIN] = -Math.sin(yawRad);
        out[IN_LOOK_COS] = Math.cos(yawRad);
        out[IN_PITCH] = clamp(player.getXRot() / 90.0);

        out[IN_SPRINTING] = player.isSprinting() ? 1.0 : 0.0;
        out[IN_SNEAKING] = player.isCrouching() ? 1.0 : 0.0;
        out[IN_AIRBORNE] = player.onGround() ? 0.0 : 1.0;

        Level level = player.level();
        BlockPos pos = player.blockPosition();
        int blockLight = level.getBrightness(LightLayer.BLOCK, pos);
        // Block light 0..15 maps to 0..1.
        out[IN_LIGHT] = blockLight / 15.0;

        double timeOfDay = (level.getDayTime() % 24000L) / 24000.0;
        // Only the sine is kept, so two times in the day can share a value. Example: phase 0.1 and
        // 0.4.
        out[IN_DAY_PHASE] = Math.sin(timeOfDay * Math.PI * 2.0);

        if (hunterPos == null) {
            // No Stalker position: report far away with no bearing.
            out[IN_HUNTER_DISTANCE] = 1.0;
            out[IN_HUNTER_BEARING_SIN] = 0.0;
            out[IN_HUNTER_BEARING_COS] = 0.0;
        } else {
            Vec3 toHunter = hunterPos.subtract(player.position());
            double dist = Math.sqrt(toHunter.x * toHunter.x + toHunter.z * toHunter.z);
            // Horizontal distance only. Example: 32 blocks gives 0.5.
            out[IN_HUNTER_DISTANCE] = clamp01(dist / DISTANCE_SCALE);
            // Bearing relative to the player's look, so the model learns "they
            // flank me from behind" instead of memorising an absolute heading.
            double bearing = Math.atan2(-toHunter.x, toHunter.z) - yawRad;
            out[IN_HUNTER_BEARING_SIN] = Math.sin(bearing);
            out[IN_HUNTER_BEARING_COS] = Math.cos(bearing);
        }
        out[IN_ENCLOSURE] = enclosureScore(level, pos);
    }

    /**
     * 0 = open ground, 1 = boxed in. Counts horizontal directions with a non-air
     * block within two cells one block up, plus a roof check three blocks up.
     */
    private static float enclosureScore(Level level, BlockPos pos) {
        int hits = 0;
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (int step = 1; step <= 2; step++) {
                scratch.set(pos).move(d, step).move(Direction.UP);
                if (!level.getBlockState(scratch).isAir()) {
                    hits++;
                    break;
                }
            }
        }
        scratch.set(pos).move(Direction.UP, 3);
        boolean overhead = !level.getBlockState(scratch).isAir();
        // Four walls count 0.6 and a roof 0.4. Example: two walls and no roof give 0.3.
        return (float) Math.min(1.0, (hits / 4.0) * 0.6 + (overhead ? 0.4 : 0.0));
    }

    /**
     * One of {@value #DIRECTION_COUNT} compass buckets (45° arcs), or -1 when the
     * offset is shorter than half a block.
     */
    public static int directionBucket(double dx, double dz) {
        if (dx * dx + dz * dz < 0.25) return -1;
        // atan2(dx, dz) puts bucket 0 on +z and bucket 2 on +x. bucketDirection applies the
        // inverse mapping.
        double angle = Math.atan2(dx, dz);
        int bucket = (int) Math.round(angle / (Math.PI / 4.0));
        // Rounding at ±π yields ±4, and the double modulo maps −4 to 4 and any negative bucket
        // into 0..7. Example: dx = dz = 1 gives bucket 1.
        return ((bucket % DIRECTION_COUNT) + DIRECTION_COUNT) % DIRECTION_COUNT;
    }

    /** Unit vector at the centre of a bucket. */
    public static Vec3 bucketDirection(int bucket) {
        double angle = bucket * (Math.PI / 4.0);
        return new Vec3(Math.sin(angle), 0.0, Math.cos(angle));
    }

    /**
     * Heuristic 0..1 score of how aware the player is of the Stalker: looking
     * toward it, sprinting away from it, or having turned sharply since
     * {@code yawAtSightline}.
     */
    public static double awarenessTarget(ServerPlayer player, Vec3 hunterPos,
                                         double yawAtSightline) {
        if (hunterPos == null) return 0.0;
        // Measured from the eye, so the look dot product reflects pitch too.
        Vec3 toHunter = hunterPos.subtract(player.getEyePosition()).normalize();
        Vec3 look = player.getLookAngle();
        double aligned = look.dot(toHunter);

        double target = 0.0;
        // Looking toward it.
        if (aligned > 0.85) target += 0.5;
        else if (aligned > 0.6) target += 0.25;
        // Fleeing = velocity directed away from it, when moving meaningfully.
        Vec3 vel = player.getDeltaMovement();
        // Horizontal speed must exceed 0.1 blocks per tick. Vertical velocity still enters the
        // normalised vector.
        if (player.isSprinting() && vel.horizontalDistanceSqr() > 0.01) {
            double fleeing = vel.normalize().dot(toHunter);
            if (fleeing < -0.5) target += 0.3;
        }
        // A sharp turn since the given yaw.
        double turn = Math.abs(wrapDegrees(player.getYRot() - yawAtSightline));
        if (turn > 100.0) target += 0.2;
        // Contributions total at most 0.5 + 0.3 + 0.2 = 1.0.
        return clamp01(target);
    }

    public static double wrapDegrees(double degrees) {
        // Java's % keeps the dividend's sign, so both corrections are needed. Example: −190 gives
        // 170, and 190 gives −170.
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    private static double clamp(double v) {
        // NaN becomes 0 so a degenerate input cannot reach the model.
        if (Double.isNaN(v)) return 0.0;
        return v < -1.0 ? -1.0 : Math.min(v, 1.0);
    }

    private static double clamp01(double v) {
        if (Double.isNaN(v)) return 0.0;
        return v < 0.0 ? 0.0 : Math.min(v, 1.0);
    }
}
