/*
 * Checks that the MLP learns, stays cheap to run and survives a save and load. It trains a
 * 16-12-11 network on synthetic random-walk headings and scores held-out loss and direction
 * accuracy before and after training. It then times forward and train calls and compares outputs
 * after `save()` and `load()`. The training loop and `evaluate` build each sample the same way:
 * turn the heading, then call `buildInput` and `fillTarget` on that heading. `evaluate` reseeds
 * from a fixed seed, so every report scores the same samples.
 */
package com.lornetec.ai.nn;

import java.util.Arrays;
import java.util.Random;

/**
 * Verifies that the network actually learns, survives NBT, and is cheap enough to run inside a
 * server tick. Synthetic supervised data is used so the result does not depend on the game at all.
 */
public final class MLPBenchmark {

    /**
     * With `report = TRAINING_STEPS / 10`, this prints ten progress lines, one every 20,000 steps.
     */
    private static final int TRAINING_STEPS = 200_000;
    /**
     * A fixed seed lets each `evaluate` call replay the identical heading sequence, so score
     * changes come from training, not from new data.
     */
    private static final long EVAL_SEED = 4242L;
    private static final int EVAL_SAMPLES = 20_000;

    private static final int TIMING_SAMPLES = 200_000;
    /** Train steps counted for one simulated update. */
    private static final int TRAIN_STEPS_PER_UPDATE = 4;
    /**
     * 50 ms in nanoseconds, the length of one tick at 20 ticks per second.
     */
    private static final double TICK_BUDGET_NANOS = 50_000_000.0;

    private MLPBenchmark() {
    }

    public static void main(String[] args) {
        System.out.println("=== Stalker MLP verification ===");

        // 16 inputs, one hidden layer, 8 direction logits + 2 regression + 1 sprint.
        int[] shape = new int[] {16, 12, 11};
        // Output indices 0-7 are the direction buckets, 8-9 the scaled step vector and 10 the
        // sprint value, the layout `fillTarget` writes and `evaluate` reads.
        MLP net = new MLP(1234L, shape);

        double[] input = new double[16];
        double[] target = new double[11];

        // --- Learning -----------------------------------------------------------
        double[] before = evaluate(net, EVAL_SEED, EVAL_SAMPLES);
        System.out.printf("shape                 %d-%d-%d%n", shape[0], shape[1], shape[2]);
        System.out.printf("untrained             loss %.5f   accuracy %5.1f%%%n", before[1], before[0]);
        System.out.println();

        Random dataSource = new Random(99L);
        double heading = 0.0;
        // The last report step overwrites this, because 200,000 is a multiple of `report`, so
        // `after` holds the final evaluation without an extra pass.
        double[] sample = before;
        int report = TRAINING_STEPS / 10;
        for (int step = 0; step < TRAINING_STEPS; step++) {
            // Wander: sometimes straight line, sometimes curving, sometimes circling.
            boolean sprinting = dataSource.nextDouble() < 0.4;
            double curvature = dataSource.nextDouble();
            // The turn is uniform within ±(0.35 + 1.6·curvature)/2 radians: ±0.175 at curvature 0
            // and ±0.975 at curvature 1, then scaled by 0.35 while sprinting.
            double turn = (dataSource.nextDouble() - 0.5) * (0.35 + curvature * 1.6);
            if (sprinting) {
                turn *= 0.35;
            }
            heading += turn;

            buildInput(input, heading, sprinting, curvature, dataSource);
            fillTarget(target, heading, sprinting);
            net.train(input, target, 0.02, 0.85);

            if ((step + 1) % report == 0) {
                sample = evaluate(net, EVAL_SEED, EVAL_SAMPLES);
                System.out.printf("  %,9d trained   loss %.5f   accuracy %5.1f%%%n",
                        step + 1, sample[1], sample[0]);
            }
        }

        double[] after = sample;
        System.out.println();
        System.out.printf("direction accuracy    %.1f%%  ->  %.1f%%   (chance = 12.5%%)%n",
                before[0], after[0]);
        System.out.printf("held-out loss         %.5f  ->  %.5f%n", before[1], after[1]);
        // Both conditions must hold: loss must fall and accuracy must gain more than ten points,
        // so 12.0% to 22.5% passes and 12.0% to 21.0% fails.
        boolean learned = after[1] < before[1] && after[0] > before[0] + 10.0;
        System.out.println("LEARNING              " + (learned ? "OK" : "FAILED"));

        // --- Runtime cost -------------------------------------------------------
        // Warm up the JIT on the exact code paths that will run, with the real buffers.
        for (int i = 0; i < 50_000; i++) {
            net.forward(input);
            net.train(input, target, 0.02, 0.85);
        }

        long start = System.nanoTime();
        for (int i = 0; i < TIMING_SAMPLES; i++) {
            net.train(input, target, 0.02, 0.85);
        }
        long trainNanos = System.nanoTime() - start;

        start = System.nanoTime();
        for (int i = 0; i < TIMING_SAMPLES; i++) {
            net.forward(input);
        }
        long forwardNanos = System.nanoTime() - start;

        double trainPerStep = trainNanos / (double) TIMING_SAMPLES;
        double runPerStep = forwardNanos / (double) TIMING_SAMPLES;
        // Example: a 200 ns forward pass and 500 ns per train step give 200 + 4·500 = 2,200 ns per
        // update.
        double perUpdate = runPerStep + trainPerStep * TRAIN_STEPS_PER_UPDATE;

        System.out.println();
        System.out.printf("forward pass          %.0f ns%n", runPerStep);
        System.out.printf("training step         %.0f ns%n", trainPerStep);
        System.out.printf("full update           %.0f ns  (1 forward + %d train)%n",
                perUpdate, TRAIN_STEPS_PER_UPDATE);
        System.out.printf("as %% of 50ms tick     %.5f%%%n", perUpdate / TICK_BUDGET_NANOS * 100.0);
        // One percent of the tick is 500,000 ns, so 2,200 ns per update gives 227 updates after
        // truncation.
        System.out.printf("updates per tick before 1%% of budget: %,d%n",
                (long) (TICK_BUDGET_NANOS * 0.01 / perUpdate));

        // --- NBT round trip -----------------------------------------------------
        MLP restored = MLP.load(net.save(), shape);
        System.out.println();
        System.out.println("NBT round trip        " + (restored != null ? "OK" : "FAILED"));
        if (restored != null) {
            // Copied so `outA` stays fixed even if `forward` returns an array that a later call
            // overwrites.
            double[] outA = net.forward(input).clone();
            double[] outB = restored.forward(input);
            double maxDelta = 0.0;
            for (int i = 0; i < outA.length; i++) {
                maxDelta = Math.max(maxDelta, Math.abs(outA[i] - outB[i]));
            }
            // Weights are saved as floats, so a tiny precision loss is expected.
            System.out.printf("round-trip max delta  %.8f  (%s)%n", maxDelta,
                    maxDelta < 1e-4 ? "OK" : "TOO LARGE");
        }
    }

    /** Accuracy = did the top direction bucket match. Loss = MSE of the whole output. */
    private static double[] evaluate(MLP net, long seed, int samples) {
        Random random = new Random(seed);
        double[] input = new double[16];
        double[] target = new double[11];
        double heading = 0.0;
        int correct = 0;
        double totalLoss = 0.0;

        for (int n = 0; n < samples; n++) {
            boolean sprinting = random.nextDouble() < 0.4;
            double curvature = random.nextDouble();
            double turn = (random.nextDouble() - 0.5) * (0.35 + curvature * 1.6);
            if (sprinting) {
                turn *= 0.35;
            }
            heading += turn;

            buildInput(input, heading, sprinting, curvature, random);
            fillTarget(target, heading, sprinting);

            double[] output = net.forward(input);

            // Unscaled sin and cos give the same bucket as `fillTarget`'s dx and dz, since
            // multiplying both by a positive speed leaves `atan2` unchanged.
            int bestBucket = directionBucket(Math.sin(heading), Math.cos(heading));
            // Only the first eight outputs count for accuracy, and ties go to the lowest bucket.
            int chosen = argmax(output, 0, 8);
            if (chosen == bestBucket) {
                correct++;
            }
            for (int i = 0; i < target.length; i++) {
                double err = output[i] - target[i];
                totalLoss += err * err;
            }
        }
        // Accuracy is a percentage, and loss is the mean over every output element: 20,000 samples
        // × 11 = 220,000 squared errors.
        return new double[] {(correct * 100.0) / samples, totalLoss / (samples * 11.0)};
    }

    /**
     * Teacher: one-hot bucket of the current walking direction, the scaled step vector and a
     * sprint value.
     */
    private static void fillTarget(double[] target, double heading, boolean sprinting) {
        double dx = Math.sin(heading) * (sprinting ? 5.6 : 3.1);
        double dz = Math.cos(heading) * (sprinting ? 5.6 : 3.1);

        Arrays.fill(target, 0.0);
        target[directionBucket(dx, dz)] = 1.0;
        // Dividing by 8 keeps the step targets within ±0.7 (5.6 / 8) while sprinting and ±0.3875
        // while walking.
        target[8] = dx / 8.0;
        target[9] = dz / 8.0;
        target[10] = sprinting ? 0.8 : 0.2;
    }

    private static void buildInput(double[] input, double heading, boolean sprinting,
                                   double curvature, Random noise) {
        // Clearing first leaves slots 2, 6, 8, 9, 13 and 14 at zero on every sample.
        Arrays.fill(input, 0.0);
        input[0] = Math.sin(heading);
        input[1] = Math.cos(heading);
        input[3] = sprinting ? 0.9 : 0.4;
        input[4] = Math.sin(heading);
        input[5] = Math.cos(heading);
        input[7] = sprinting ? 1.0 : 0.0;
        // Slots 10-12 carry noise unrelated to the target. Their three draws come from the same
        // `Random` that drives the headings, so changing how many are drawn shifts every later
        // sample.
        input[10] = noise.nextDouble();
        input[11] = Math.sin(noise.nextDouble() * Math.PI * 2);
        input[12] = noise.nextDouble();
        input[15] = curvature;
    }

    private static int directionBucket(double dx, double dz) {
        double angle = Math.atan2(dx, dz);
        // `atan2` lies in [-π, π], so the rounded value is -4..4. The wrap maps it to 0..7: -π/2
        // gives -2 and then 6, and both ±π give bucket 4. Bucket 0 is heading 0 (dx 0, dz
        // positive).
        int bucket = (int) Math.round(angle / (Math.PI / 4));
        return ((bucket % 8) + 8) % 8;
    }

    private static int argmax(double[] values, int offset, int length) {
        int best = 0;
        // Starting at negative infinity makes any finite first value win. If every value is NaN,
        // the result stays 0.
        double bestValue = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < length; i++) {
            if (values[offset + i] > bestValue) {
                bestValue = values[offset + i];
                // The stored index is relative to `offset`, not an absolute array position.
                best = i;
            }
        }
        return best;
    }
}
