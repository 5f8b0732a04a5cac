package com.lornetec.ai.nn;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;

/**
 * A small fully-connected multilayer perceptron: tanh hidden layers and a linear output
 * head, trained online with momentum SGD.
 *
 * <p>This is the "model" a Stalker carries about its player's behaviour — but it is
 * entirely hand-rolled: weights, gradients and matrix math are plain {@code double[]}
 * arithmetic. No ML library, no native code, no dependencies. It is small enough to
 * serialise into an entity's {@code CompoundTag} so the learned habits survive unload
 * and save/load.
 *
 * <p>Thread-safety: not synchronised. Callers are expected to confine a network to a
 * single thread (e.g. all updates happen on the server tick thread).
 */
public final class MLP {

    /** Gradient components are clipped to this magnitude to keep training stable. */
    private static final double GRADIENT_CLIP = 5.0;

    private final int[] sizes;        // layer widths, length == layers
    private final int layers;

    // weights[l] is a (sizes[l+1] x sizes[l]) matrix, stored row-major.
    // biases[l] is a (sizes[l+1]) vector.
    private final double[][] weights;
    private final double[][] biases;

    // Momentum velocity buffers, mirror the weight/bias shapes.
    private final double[][] weightVelocity;
    private final double[][] biasVelocity;

    // Per-layer scratch (activations and deltas) reused between calls to avoid GC pressure.
    private final double[][] activations;
    private final double[][] delta;

    private long samplesSeen;
    private double recentLoss;

    /**
     * @param seed  used to initialise weights (Xavier/Glorot uniform); same seed -> same net
     * @param sizes layer widths, input first, output last; must have length >= 2.
     */
    public MLP(long seed, int... sizes) {
        if (sizes.length < 2) {
            throw new IllegalArgumentException("An MLP needs at least an input and an output layer");
        }
        // The array is copied so later changes to the caller's array can't reshape the network.
        this.sizes = sizes.clone();
        this.layers = sizes.length;
        this.weights = new double[layers - 1][];
        this.biases = new double[layers - 1][];
        this.weightVelocity = new double[layers - 1][];
        this.biasVelocity = new double[layers - 1][];
        this.activations = new double[layers][];
        this.delta = new double[layers][];
        for (int l = 0; l < layers; l++) {
            activations[l] = new double[sizes[l]];
            delta[l] = new double[sizes[l]];
        }

        Random rng = new Random(seed);
        for (int l = 0; l < layers - 1; l++) {
            int in = sizes[l];
            int out = sizes[l + 1];
            weights[l] = new double[in * out];
            biases[l] = new double[out];
            weightVelocity[l] = new double[in * out];
            biasVelocity[l] = new double[out];
            // Glorot uniform: limit = sqrt(6 / (fanIn + fanOut)), which keeps early tanh
            // activations away from saturation.
            double limit = Math.sqrt(6.0 / (in + out));
            for (int i = 0; i < weights[l].length; i++) {
                weights[l][i] = (rng.nextDouble() * 2.0 - 1.0) * limit;
            }
            // biases start at zero
        }
    }

    /**
     * Used by load. The given arrays are taken as they are and the momentum buffers start at zero,
     * so momentum restarts after a reload.
     */
    private MLP(int[] sizes, double[][] weights, double[][] biases, long samplesSeen) {
        this.sizes = sizes;
        this.layers = sizes.length;
        this.weights = weights;
        this.biases = biases;
        this.weightVelocity = new double[layers - 1][];
        this.biasVelocity = new double[layers - 1][];
        this.activations = new double[layers][];
        this.delta = new double[layers][];
        this.samplesSeen = samplesSeen;
        for (int l = 0; l < layers; l++) {
            activations[l] = new double[sizes[l]];
            delta[l] = new double[sizes[l]];
        }
        for (int l = 0; l < layers - 1; l++) {
            weightVelocity[l] = new double[weights[l].length];
            biasVelocity[l] = new double[biases[l].length];
        }
    }

    /** Run a forward pass. Returns the internal output buffer (valid until the next call). */
    public double[] forward(double[] input) {
        double[] in0 = activations[0];
        // Values past the input width are ignored. A shorter input leaves the remaining slots
        // holding values from the previous call.
        System.arraycopy(input, 0, in0, 0, Math.min(input.length, in0.length));
        for (int l = 0; l < layers - 1; l++) {
            int in = sizes[l];
            int out = sizes[l + 1];
            double[] w = weights[l];
            double[] b = biases[l];
            double[] src = activations[l];
            double[] dst = activations[l + 1];
            boolean isOutputLayer = (l == layers - 2);
            for (int o = 0; o < out; o++) {
                double sum = b[o];
                int base = o * in;
                for (int i = 0; i < in; i++) sum += w[base + i] * src[i];
                // hidden layers: tanh; output layer linear.
                dst[o] = isOutputLayer ? sum : Math.tanh(sum);
            }
        }
        // Callers that keep this result across another forward or train call must copy it.
        return activations[layers - 1];
    }

    /**
     * One online training step (forward + backward + momentum update) toward {@code target}.
     *
     * @return the mean-squared error loss for this sample (pre-update)
     */
    public double train(double[] input, double[] target, double learningRate, double momentum) {
        // The forward pass fills activations, which backprop below reads as each layer's inputs.
        forward(input);

        // === output-layer delta: gradient of the squared error, clipped ===
        int outSize = sizes[layers - 1];
        double[] output = activations[layers - 1];
        double[] outDelta = delta[layers - 1];
        double loss = 0;
        for (int o = 0; o < outSize; o++) {
            double error = output[o] - target[o];
            loss += error * error;
            // With a linear output, output minus target is the gradient of half the squared error.
            // The loss returned is the plain mean squared error over all outputs.
            outDelta[o] = clamp(error, GRADIENT_CLIP);
        }
        loss /= outSize;

        // === backpropagate ===
        // delta[l][i] gradient w.r.t. pre-activation of layer l
        for (int l = layers - 2; l >= 0; l--) {
            int in = sizes[l];
            int out = sizes[l + 1];
            double[] w = weights[l];
            double[] nextDelta = delta[l + 1];

            // 1. push the current layer's delta back onto the previous layer
            //    (skipped for l == 0: layer 0 is the input, no upstream delta).
            if (l > 0) {
                double[] prevDelta = delta[l];
                double[] prevAct = activations[l];
                for (int i = 0; i < in; i++) {
                    double sum = 0;
                    for (int o = 0; o < out; o++) sum += w[o * in + i] * nextDelta[o];
                    // multiply by the tanh derivative of hidden layer l
                    prevDelta[i] = sum * (1.0 - prevAct[i] * prevAct[i]);
                }
            }

            // 2. update weights and biases with the current delta.
            double[] wv = weightVelocity[l];
            double[] bv = biasVelocity[l];
            double[] b = biases[l];
            double[] src = activations[l];
            for (int o = 0; o < out; o++) {
                double d = nextDelta[o];
                int base = o * in;
                for (int i = 0; i < in; i++) {
                    int idx = base + i;
                    double gradient = d * src[i];
                    // Velocity accumulates a momentum-weighted sum of past steps; with momentum 0
                    // this is plain SGD.
                    wv[idx] = momentum * wv[idx] - learningRate * gradient;
                    w[idx] += wv[idx];
                }
                bv[o] = momentum * bv[o] - learningRate * d;
                b[o] += bv[o];
            }
        }

        samplesSeen++;
        // Zero marks an unseeded average: the first loss is taken as is, and later ones blend in
        // at 2%.
        recentLoss = recentLoss == 0 ? loss : recentLoss * 0.98 + loss * 0.02;
        return loss;
    }

    /** Numerically stable softmax of {@code logits[offset..offset+size)} into {@code out}. */
    public static void softmaxInto(double[] logits, int offset, int size, double[] out) {
        double max = Double.NEGATIVE_INFINITY;
        // Subtracting the max keeps exp from overflowing: logits 1000 and 1001 become exp(-1) and
        // exp(0).
        for (int i = 0; i < size; i++) max = Math.max(max, logits[offset + i]);
        double sum = 0;
        for (int i = 0; i < size; i++) {
            double e = Math.exp(logits[offset + i] - max);
            out[i] = e;
            sum += e;
        }
        // This branch is also reached when every logit is negative infinity, since -inf minus -inf
        // is NaN.
        if (sum <= 0 || Double.isNaN(sum)) {
            // degenerate input — fall back to uniform so the head stays usable
            Arrays.fill(out, 0, size, 1.0 / size);
            return;
        }
        for (int i = 0; i < size; i++) out[i] /= sum;
    }

    private static double clamp(double v, double limit) {
        // A NaN error becomes 0 so it can't spread into the weights.
        if (Double.isNaN(v)) return 0;
        return v < -limit ? -limit : (v > limit ? limit : v);
    }

    // ---- transfer ----

    /**
     * Blend two networks' weights+biases toward each other over their shared-shape prefix:
     * each side keeps {@code 1 - fraction} of its own parameters and takes {@code fraction}
     * of the other's. Returns the count of updated scalars per network.
     */
    public static int blendShared(MLP recipient, MLP donor, double fraction) {
        // Returns 0 without touching either net when one is null or fraction is not positive. Only
        // weights and biases are blended; momentum buffers are left unchanged.
        if (recipient == null || donor == null || fraction <= 0) return 0;
        double keep = 1.0 - fraction;
        int updated = 0;
        int commonLayers = Math.min(recipient.weights.length, donor.weights.length);
        for (int l = 0; l < commonLayers; l++) {
            updated += blendRow(recipient.biases[l], donor.biases[l], keep, fraction);
            // Shapes may differ, so only the overlapping block is blended, and each side indexes
            // with its own row width.
            int commonIn = Math.min(recipient.sizes[l], donor.sizes[l]);
            int commonOut = Math.min(recipient.sizes[l + 1], donor.sizes[l + 1]);
            for (int o = 0; o < commonOut; o++) {
                for (int i = 0; i < commonIn; i++) {
                    int rIdx = o * recipient.sizes[l] + i;
                    int dIdx = o * donor.sizes[l] + i;
                    // Both old values are read before either is written, so each side blends
                    // against the other's pre-blend value. For example, fraction 0.25 with rv 1
                    // and dv 0 gives recipient 0.75 and donor 0.25.
                    double rv = recipient.weights[l][rIdx];
                    double dv = donor.weights[l][dIdx];
                    recipient.weights[l][rIdx] = keep * rv + fraction * dv;
                    donor.weights[l][dIdx] = keep * dv + fraction * rv;  // symmetric: the donor moves too
                    updated++;
                }
            }
        }
        return updated;
    }

    private static int blendRow(double[] recipient, double[] donor, double keep, double fraction) {
        int n = Math.min(recipient.length, donor.length);
        for (int i = 0; i < n; i++) {
            double rv = recipient[i];
            double dv = donor[i];
            recipient[i] = keep * rv + fraction * dv;
            donor[i] = keep * dv + fraction * rv;
        }
        return n;
    }

    public long getSamplesSeen() { return samplesSeen; }
    public double getRecentLoss() { return recentLoss; }
    public int getInputSize() { return sizes[0]; }
    public int getOutputSize() { return sizes[layers - 1]; }

    /** True if any weight has become NaN/Infinite — a sign of divergence. */
    public boolean isCorrupt() {
        // Only weights are scanned here; biases are not.
        for (double[] layer : weights)
            for (double v : layer)
                if (!Double.isFinite(v)) return true;
        return false;
    }

    // ---- serialisation (plain float32 arrays, no library involved) ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Sizes are stored so load can reject a tag written for a different layout.
        tag.putIntArray("Sizes", sizes);
        tag.putLong("Samples", samplesSeen);
        tag.putDouble("Loss", recentLoss);
        for (int l = 0; l < layers - 1; l++) {
            tag.putByteArray("W" + l, toBytes(weights[l]));
            tag.putByteArray("B" + l, toBytes(biases[l]));
        }
        return tag;
    }

    /** Reconstruct a network from a saved tag, validating it matches {@code expectedSizes}. */
    public static MLP load(CompoundTag tag, int[] expectedSizes) {
        if (tag == null || !tag.contains("Sizes")) return null;
        int[] sizes = tag.getIntArray("Sizes");
        // Any shape mismatch returns null rather than a partial network.
        if (!Arrays.equals(sizes, expectedSizes)) return null;
        int layers = sizes.length;
        double[][] w = new double[layers - 1][];
        double[][] b = new double[layers - 1][];
        for (int l = 0; l < layers - 1; l++) {
            int expectedW = sizes[l] * sizes[l + 1];
            // A missing or wrong-length array fails here, so a truncated tag yields null.
            w[l] = fromBytes(tag.getByteArray("W" + l), expectedW);
            b[l] = fromBytes(tag.getByteArray("B" + l), sizes[l + 1]);
            if (w[l] == null || b[l] == null) return null;
        }
        MLP net = new MLP(sizes, w, b, tag.getLong("Samples"));
        net.recentLoss = tag.getDouble("Loss");
        return net.isCorrupt() ? null : net;
    }

    private static byte[] toBytes(double[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * Float.BYTES);
        // Each value is stored as a 4-byte float, giving up precision for size. A 16x24 layer
        // takes 384*4 = 1536 bytes.
        for (double v : values) buffer.putFloat((float) v);
        return buffer.array();
    }

    private static double[] fromBytes(byte[] bytes, int expectedLength) {
        // The length must match exactly, at 4 bytes per value.
        if (bytes == null || bytes.length != expectedLength * Float.BYTES) return null;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        double[] out = new double[expectedLength];
        for (int i = 0; i < expectedLength; i++) out[i] = buffer.getFloat();
        return out;
    }
}
