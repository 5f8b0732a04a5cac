/*
 * Runs MLPBenchmark's main with System.out redirected into memory, and passes only if the report
 * contains the learning, NBT round-trip and max-delta OK verdicts.
 */
package com.lornetec.ai.nn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Job 22: the benchmark's own verdicts — the MLP learns and survives the NBT round trip. */
class MLPBenchmarkTest {

    @Test
    void benchmarkReportsLearningAndRoundTrip() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            MLPBenchmark.main(new String[0]);
        } finally {
            // The finally block restores System.out even when main throws, so later output is not
            // lost into the buffer.
            System.setOut(original);
        }
        String report = out.toString();
        assertTrue(report.contains("LEARNING              OK"), report);
        assertTrue(report.contains("NBT round trip        OK"), report);
        assertTrue(report.matches("(?s).*round-trip max delta .*\\(OK\\).*"), report);
    }
}
