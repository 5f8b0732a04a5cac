package com.lornetec.ai;

import com.lornetec.ai.nn.MLP;
import com.lornetec.config.HunterConfig;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The adaptive model a Stalker keeps per player.
 *
 * Interface is deliberately tiny:
 *  - {@link #observe} — call once per tick with the player and the stalker's
 *    position; the model builds its input vector, trains on the label implied by
 *    where the player actually just looked, and caches the raw output.
 *  - {@link #attentionAt} — query where the player is paying attention.
 *  - {@link #confidence} — exposed as a getter for external tooling, but
 *    behavioral code should consume {@link #attentionAt} directly; the relative
 *    ordering of output neurons is informative even when the global max is low.
 *  - {@link #attentionProfile}, {@link #sweepRate} — human-readable stats.
 */
public final class StalkerModel {
    private static final int INPUTS = 16;
    private static final int HIDDEN = 24;
    private static final int SECTORS = 8;

    private MLP network;

    // Last forward pass output.
    private double lastOutput[];

    // Temporal state.
    private final double[] yawHistory = new double[8]; // recent per-tick yaw deltas (deg)
    private int historyCount;
    private double lastYaw, lastPitch;
    private int ticksSinceSweep; // ticks since a large camera movement
    private long samples;

    public StalkerModel(UUID playerId) {
        // Seeding from the player's UUID bits gives the same starting weights every time for the
        // same player.
        this.network = new MLP(playerId.getLeastSignificantBits(), sizes());
    }

    private static int[] sizes() {
        return new int[]{INPUTS, HIDDEN, SECTORS};
    }

    private final double[] attention = new double[SECTORS]; // running EMA, one per sector
    private double sweepRate;  // smoothed frequency of large camera sweeps
    private double accuracy;

    /**
     * Observe the player for one server tick. The model trains on the implied
     * label (one-hot of the player's actual yaw) and refreshes its forward cache.
     *
     * Two channels of behavioral state come out:
     *  - {@link #attentionAt(double)} — per-bearing output from the last forward
     *    pass, clamped to [0, 1].
     *  - {@link #sweepRate()} — EMA of large yaw deltas.
     */
    public void observe(ServerPlayer player, Vec3 stalkerPos) {
        double yaw = player.getYRot();
        double pitch = player.getXRot();
        // Wrapping keeps a turn across the seam small: going from 179 to -179 is 2 degrees, not
        // 358.
        double delta = Math.abs(Mth.wrapDegrees(yaw - lastYaw));
        // A turn of more than 25 degrees in one tick counts as a sweep. The cap stops the counter
        // growing without bound; input 12 already saturates at 200.
        ticksSinceSweep = delta > 25 ? 0 : Math.min(ticksSinceSweep + 1, 600);
        pushHistory(delta);

        double[] in = buildInputs(player, stalkerPos, yaw, pitch, delta);

        // Scoring and training start from the second tick. lastOutput still holds the previous
        // tick's prediction, so accuracy measures how well last tick's inputs predicted this
        // tick's sector.
        if (samples > 0 && lastOutput != null) {
            int trueSector = sectorOf(yaw);
            boolean correct = argmax(lastOutput) == trueSector;
            // This EMA has weight 0.005 and starts at 0. A player who is predicted correctly every
            // tick reaches about 0.63 after 200 ticks.
            accuracy = accuracy * 0.995 + (correct ? 0.005 : 0);
            double[] target = new double[SECTORS];
            target[trueSector] = 1.0;
            network.train(in, target, HunterConfig.SERVER.learningRate.get() * 1.5,
                    HunterConfig.SERVER.momentum.get());
        }

        // Refresh the cached attention profile with a slow EMA. Each sector
        // slowly drifts toward whichever bearing the player is currently facing.
        int trueSector = sectorOf(yaw);
        for (int s = 0; s < SECTORS; s++) {
            double target = (s == trueSector) ? 1.0 : 0.0;
            attention[s] += (target - attention[s]) * 0.002; // ~500-tick time constant
        }

        // Sweep EMA — frequency of big camera motion, smoothed like attention.
        boolean sweeping = delta > 25;
        sweepRate += ((sweeping ? 1.0 : 0.0) - sweepRate) * 0.002;

        // Cache a fresh forward pass for attentionAt() queries between training steps.
        lastOutput = network.forward(in).clone();
        samples++;
        lastYaw = yaw; lastPitch = pitch;
    }

    /** Per-sector attention vector. Each entry in [0,1]; behavioral code
     *  should consume {@link #attentionAt} instead.
     *  The raw vector is provided for diagnostics. */
    public double[] attentionProfile() { return attention.clone(); }

    /** Smoothed large-sweep frequency. 1.0 means the player spins continuously,
     *  0.0 means they haven't turned their head in a while. */
    public double sweepRate() { return sweepRate; }

    private static int argmax(double[] v) {
        int best = 0;
        for (int i = 1; i < v.length; i++) if (v[i] > v[best]) best = i;
        return best;
    }

    /**
     * How much the player has been facing the given bearing recently, in [0, 1]. 0 = looking the
     * other way, ~1 = staring right at it. Derived from the model's last forward pass so it
     * tracks what the model has actually learned about where the player looks over time.
     * Returns 0.5 before the first observation.
     */
    public float attentionAt(double bearingDegrees) {
        // After load, samples can be nonzero while lastOutput is still null, so both are checked.
        if (samples == 0 || lastOutput == null) return 0.5f;
        // The outputs are sectors of the player's yaw, so the bearing, relative to the facing at
        // the last observation, is turned back into a yaw.
        int sector = sectorIndex(bearingDegrees + lastYaw);
        // The output head is linear, so raw values can fall outside [0, 1].
        return clamp01((float) lastOutput[sector]);
    }

    private double[] buildInputs(ServerPlayer player, Vec3 stalkerPos, double yaw, double pitch, double yawDelta) {
        Vec3 vel = player.getDeltaMovement();
        double[] in = new double[INPUTS];
        in[0] = Math.sin(Math.toRadians(yaw));
        in[1] = Math.cos(Math.toRadians(yaw));
        in[2] = pitch / 90.0;
        in[3] = Math.min(yawDelta / 90.0, 1.0);
        in[4] = historyMean(2) / 90.0;  // recent turbulence
        in[5] = historyMean(4) / 90.0;
        in[6] = historyMean(8) / 90.0;
        in[7] = Math.min(vel.horizontalDistance() * 4.0, 1.0);
        in[8] = Math.signum(vel.y);
        in[9] = player.isSprinting() ? 1.0 : 0.0;
        in[10] = player.isCrouching() ? 1.0 : 0.0;
        in[11] = player.level().getMaxLocalRawBrightness(player.blockPosition()) / 15.0;
        in[12] = Math.min(ticksSinceSweep / 200.0, 1.0); // long-watch tendency
        in[13] = lastPitch / 90.0;
        // With no stalker, inputs 14 and 15 stay 0. No real bearing has both sin and cos equal to
        // 0, so this case stays distinct.
        if (stalkerPos != null) {
            // player-relative bearing of the stalker, split into sin/cos so the
            // network can learn from it without discontinuity at the ±180° seam.
            double bearing = bearingFrom(player, stalkerPos); // degrees, [-180, 180]
            in[14] = Math.sin(Math.toRadians(bearing));
            in[15] = Math.cos(Math.toRadians(bearing));
        }
        return in;
    }

    /** Player-relative bearing of {@code pos} in degrees, in [-180, 180]. */
    public static double bearingFrom(ServerPlayer player, Vec3 pos) {
        Vec3 d = pos.subtract(player.position());
        // yaw convention: 0° = +Z (south); 90° = -X (west). atan2(-dx, dz) matches.
        double bearing = Math.toDegrees(Math.atan2(-d.x, d.z));
        // Subtracting the player's yaw makes 0 mean straight ahead; wrapping keeps the result
        // within one turn.
        return Mth.wrapDegrees(bearing - player.getYRot());
    }

    private static int sectorOf(double yaw) {
        double n = Mth.wrapDegrees(yaw);
        // Each sector is 45 degrees wide: -180 maps to 0, 0 maps to (180/360)*8 = 4, and 179 maps
        // to 7. The clamp keeps the seam inside 0..7.
        int s = (int) (((n + 180.0) / 360.0) * SECTORS);
        return Math.max(0, Math.min(SECTORS - 1, s));
    }

    /** Sector for a direction in yaw degrees, as {@link #sectorOf}. */
    private static int sectorIndex(double bearingDegrees) {
        double n = (Mth.wrapDegrees(bearingDegrees) + 180.0) / 360.0 * SECTORS;
        return Math.max(0, Math.min(SECTORS - 1, (int) n));
    }

    private void pushHistory(double v) {
        // The oldest entry is shifted out at index 0, and the newest always sits at the end.
        System.arraycopy(yawHistory, 1, yawHistory, 0, yawHistory.length - 1);
        yawHistory[yawHistory.length - 1] = v;
        historyCount = Math.min(historyCount + 1, yawHistory.length);
    }

    private double historyMean(int window) {
        // Only filled entries are averaged, so the zero-initialised slots don't dilute early
        // readings. After two pushes, historyMean(8) averages just those two.
        int w = Math.min(window, historyCount);
        if (w == 0) return 0;
        double sum = 0;
        for (int i = yawHistory.length - w; i < yawHistory.length; i++) sum += yawHistory[i];
        return sum / w;
    }

    private static float clamp01(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }

    public long sampleCount() { return samples; }
    public double confidence() { return accuracy; }
    public MLP network() { return network; }

    // ---- persistence ----

    public void save(CompoundTag tag) {
        tag.put("Net", network.save());
        tag.putLong("Samples", samples);
        tag.putDouble("Accuracy", accuracy);
    }

    /**
     * Only the network, sample count and accuracy are restored; attention, sweep rate and yaw
     * history start from zero. A missing, mismatched or corrupt net leaves the current network in
     * place, but samples and accuracy are still overwritten.
     */
    public void load(CompoundTag tag) {
        MLP loaded = MLP.load(tag.getCompound("Net"), sizes());
        if (loaded != null && !loaded.isCorrupt()) this.network = loaded;
        this.samples = tag.getLong("Samples");
        this.accuracy = tag.getDouble("Accuracy");
    }
}
