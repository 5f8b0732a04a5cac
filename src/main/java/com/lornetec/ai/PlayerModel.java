package com.lornetec.ai;

import static com.lornetec.config.HunterConfig.SERVER;

import com.lornetec.ai.nn.MLP;
import com.lornetec.config.HunterConfig;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Everything the Hunter has learned about one player: a neural network plus a
 * tangible {@link PlayerProfile}, a ring buffer of recent feature snapshots, and the
 * currently computed predictions.
 *
 * <p>The update cycle is game-tick based and bounded:
 * <ol>
 *   <li>every stored snapshot older than {@code predictionHorizonTicks} is turned
 *       into a training pair (its snapshot labelled with where the player
 *       <em>actually</em> went) and one MLP update is applied;</li>
 *   <li>features are re-extracted and the network is run forward to produce the
 *       current movement, attention and flee-direction predictions;</li>
 *   <li>the new snapshot is appended to the ring buffer.</li>
 * </ol>
 */
public final class PlayerModel {

    /**
     * Seeded from the UUID's high bits; the rebuild of a corrupt network uses the same seed.
     */
    private final UUID playerId;
    private MLP net;
    private PlayerProfile profile;

    // --- shared scratch buffers, filled by PlayerFeatures / the network --------
    private final double[] features = new double[PlayerFeatures.INPUT_SIZE];
    /**
     * Output layout shared by target and prediction: 0..7 one-hot direction bucket, 8..9
     * displacement divided by 8 blocks, 10 awareness.
     */
    private final double[] target = new double[PlayerFeatures.OUTPUT_SIZE];
    private final double[] prediction = new double[PlayerFeatures.OUTPUT_SIZE];
    private final double[] directionProbabilities = new double[PlayerFeatures.DIRECTION_COUNT];

    /** Ring buffer of recent feature snapshots awaiting their training target. */
    private final Sample[] ring;
    private int ringHead;
    private int ringTail;
    private int ringCount;

    // --- bookkeeping -------------------------------------------------------------
    private float lastYaw;
    private long lastUpdateTick = Long.MIN_VALUE;
    private double lastConfidence;
    private double lastAwareness;
    private int predictedBucket = -1;
    private long lastUpdateNanos;

    public PlayerModel(UUID playerId) {
        this.playerId = playerId;
        this.net = new MLP(playerId.getMostSignificantBits(), expectedSizes());
        this.profile = new PlayerProfile();

        int interval = Math.max(1, SERVER.updateIntervalTicks.get());
        // Enough slots for the history window plus two spare, never fewer than 4. Example: a
        // 200-tick window at a 10-tick interval gives 22 slots.
        int capacity = Math.max(4, SERVER.historyWindowTicks.get() / interval + 2);
        this.ring = new Sample[capacity];
        for (int i = 0; i < capacity; i++) {
            ring[i] = new Sample();
        }
    }

    /**
     * Input width 16 must equal features and Sample.features; output width 11 must equal target
     * and prediction. load passes these sizes too.
     */
    public static int[] expectedSizes() {
        return new int[] {
                PlayerFeatures.INPUT_SIZE,
                SERVER.hiddenNeurons.get(),
                PlayerFeatures.OUTPUT_SIZE
        };
    }

    /** One update cycle for this player. */
    public void update(ServerPlayer player, Vec3 hunterPos, boolean hunted, long gameTime) {
        long started = System.nanoTime();
        // 0 on the first call. Otherwise capped at 200 ticks so a long gap does not pour a huge
        // interval into the profile; the cap also makes the int cast lossless.
        int elapsed = lastUpdateTick == Long.MIN_VALUE
                ? 0
                : (int) Math.min(200L, gameTime - lastUpdateTick);
        lastUpdateTick = gameTime;
        // A corrupt network is replaced by an untrained one, so everything it learned is dropped.
        if (net.isCorrupt()) {
            net = new MLP(playerId.getMostSignificantBits(), expectedSizes());
        }

        // Order matters: training reads lastYaw from the previous cycle, before it is updated
        // below. recordSnapshot and updateProfile read the features that runInference has just
        // extracted.
        resolvePendingSamples(player, hunterPos, hunted, gameTime);
        runInference(player, hunterPos);
        recordSnapshot(player, gameTime);
        updateProfile(player, elapsed, hunted);
        lastYaw = player.getYRot();

        lastUpdateNanos = System.nanoTime() - started;
    }

    /**
     * Turns every snapshot that is now old enough into a training example and
     * immediately frees its ring slot. Stops after {@code maxTrainStepsPerUpdate}
     * steps; the backlog survives and is drained over the following cycles.
     */
    private void resolvePendingSamples(ServerPlayer player, Vec3 hunterPos,
                                       boolean hunted, long gameTime) {
        int horizon = SERVER.predictionHorizonTicks.get();
        int budget = SERVER.maxTrainStepsPerUpdate.get();
        double learningRate = HunterConfig.effectiveLearningRate();
        double momentum = SERVER.momentum.get();

        // Snapshots enter in tick order, so once the tail is too young every later one is too.
        // step advances only after a training step.
        for (int step = 0; ringCount > 0 && step < budget; ) {
            Sample oldest = ring[ringTail];
            if (gameTime - oldest.tick < horizon) {
                break;
            }
            // The label is the player's position now, not exactly horizon ticks later. A
            // backlogged snapshot therefore spans more than the horizon.
            double dx = player.getX() - oldest.x;
            double dz = player.getZ() - oldest.z;

            // Movement target: one-hot direction plus the normalised displacement.
            int bucket = PlayerFeatures.directionBucket(dx, dz);
            Arrays.fill(target, 0);
            if (bucket >= 0) {
                target[PlayerFeatures.OUT_DIRECTION_BASE + bucket] = 1;
            }
            // 8 blocks maps to 1. Example: dx = 4 gives 0.5, dx = 12 clamps to 1, NaN gives 0.
            target[PlayerFeatures.OUT_OFFSET_X] = clamp(dx / PlayerFeatures.MOVE_SCALE);
            target[PlayerFeatures.OUT_OFFSET_Z] = clamp(dz / PlayerFeatures.MOVE_SCALE);
            // lastYaw is still the previous cycle's yaw here.
            target[PlayerFeatures.OUT_AWARENESS] =
                    PlayerFeatures.awarenessTarget(player, hunterPos, lastYaw);

            net.train(oldest.features, target, learningRate, momentum);

            // A flee is only counted while hunted and after moving more than 2 blocks (squared
            // distance above 4).
            if (hunted && bucket >= 0 && dx * dx + dz * dz > 4.0) {
                profile.recordFleeDirection(bucket, 1f);
            }

            ringTail = (ringTail + 1) % ring.length;
            ringCount--;
            step++;
        }
    }

    /** Runs the current snapshot through the network and caches the predictions. */
    private void runInference(ServerPlayer player, Vec3 hunterPos) {
        PlayerFeatures.extract(player, hunterPos, features);
        double[] raw = net.forward(features);
        System.arraycopy(raw, 0, prediction, 0, prediction.length);

        MLP.softmaxInto(prediction, PlayerFeatures.OUT_DIRECTION_BASE,
                PlayerFeatures.DIRECTION_COUNT, directionProbabilities);
        // Confidence = probability mass the network put on its single best guess:
        // a flat distribution reads ~1/8, a trained, repetitive player reads high.
        double best = 0;
        int bestBucket = -1;
        for (int i = 0; i < directionProbabilities.length; i++) {
            if (directionProbabilities[i] > best) {
                best = directionProbabilities[i];
                bestBucket = i;
            }
        }
        predictedBucket = bestBucket;
        lastConfidence = best;
        lastAwareness = clamp01(prediction[PlayerFeatures.OUT_AWARENESS]);
    }

    private void recordSnapshot(ServerPlayer player, long gameTime) {
        // Only happens when training has fallen behind the window, for example when the budget is
        // too small.
        if (ringCount == ring.length) {
            // Ring full: overwrite the oldest snapshot (its example is lost).
            ringTail = (ringTail + 1) % ring.length;
            ringCount--;
        }
        Sample slot = ring[ringHead];
        System.arraycopy(features, 0, slot.features, 0, features.length);
        slot.x = player.getX();
        slot.y = player.getY();
        slot.z = player.getZ();
        slot.tick = gameTime;
        ringHead = (ringHead + 1) % ring.length;
        ringCount++;
    }

    private void updateProfile(ServerPlayer player, int elapsed, boolean hunted) {
        if (elapsed <= 0) {
            return; // no meaningful interval yet
        }
        profile.addObservedTicks(elapsed);
        // A player counts as “sheltering” when enclosure is high and speed is low.
        boolean inShelter = features[PlayerFeatures.IN_ENCLOSURE] > 0.55
                && features[PlayerFeatures.IN_SPEED] < 0.15;
        profile.recordDwell(player.blockPosition(), inShelter, elapsed);
        if (hunted) {
            // Turn since the previous cycle; more than 100 degrees counts as a look back.
            double turn = Math.abs(PlayerFeatures.wrapDegrees(player.getYRot() - lastYaw));
            profile.observeLookBack(turn > 100);
        }
        profile.decay();
    }

    /** Predicted position of the player from the network's displacement output. */
    public Vec3 predictedPosition(ServerPlayer player) {
        // Inverse of the target scaling: 0.5 becomes 4 blocks. The raw output is not clamped here,
        // so the offset can exceed 8 blocks. Y is kept.
        double dx = prediction[PlayerFeatures.OUT_OFFSET_X] * PlayerFeatures.MOVE_SCALE;
        double dz = prediction[PlayerFeatures.OUT_OFFSET_Z] * PlayerFeatures.MOVE_SCALE;
        return new Vec3(player.getX() + dx, player.getY(), player.getZ() + dz);
    }

    /** Unit vector of the predicted movement, or {@code null} when no direction has been predicted. */
    public Vec3 predictedDirection() {
        return predictedBucket < 0 ? null : PlayerFeatures.bucketDirection(predictedBucket);
    }

    public double confidence() {
        return lastConfidence;
    }

    public double awareness() {
        return lastAwareness;
    }

    /**
     * True once the network has seen enough data and is confident enough to justify
     * ambush behaviour.
     */
    public boolean canAmbush() {
        return SERVER.learningEnabled.get()
                && net.getSamplesSeen() >= SERVER.minSamplesBeforeAmbush.get()
                && lastConfidence >= SERVER.ambushConfidenceThreshold.get();
    }

    public PlayerProfile getProfile() {
        return profile;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public MLP getNetwork() {
        return net;
    }

    public long getSamplesSeen() {
        return net.getSamplesSeen();
    }

    public double getRecentLoss() {
        return net.getRecentLoss();
    }

    public long getLastUpdateNanos() {
        return lastUpdateNanos;
    }

    // --- persistence -------------------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Player", playerId);
        tag.put("Net", net.save());
        tag.put("Profile", profile.save());
        return tag;
    }

    public static PlayerModel load(CompoundTag tag) {
        PlayerModel model = new PlayerModel(tag.getUUID("Player"));
        // When no network is loaded, the untrained one from the constructor stays.
        MLP loaded = MLP.load(tag.getCompound("Net"), expectedSizes());
        if (loaded != null) {
            model.net = loaded;
        }
        model.profile = PlayerProfile.load(tag.getCompound("Profile"));
        return model;
    }

    /**
     * NaN maps to 0 so one bad value cannot poison a training target.
     */
    private static double clamp(double v) {
        if (Double.isNaN(v)) return 0;
        return v < -1 ? -1 : Math.min(v, 1);
    }

    private static double clamp01(double v) {
        if (Double.isNaN(v)) return 0;
        return v < 0 ? 0 : Math.min(v, 1);
    }

    /** One ring-buffer slot: the feature snapshot plus where/when it was taken. */
    private static final class Sample {
        private final double[] features = new double[PlayerFeatures.INPUT_SIZE];
        private double x;
        private double y;
        private double z;
        private long tick;
    }
}
