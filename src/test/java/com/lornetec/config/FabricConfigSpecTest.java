/*
 * Tests FabricConfigSpec alone, without a running game. spec() builds a fresh spec with four
 * settings: three in a general section and one declared after the section is closed. The first
 * load writes defaults, a hand-edited file is then read and coerced, and a third load checks what
 * the second one wrote back.
 */
package com.lornetec.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 23: the standalone spec writes its file, reads it back and coerces what it reads. */
class FabricConfigSpecTest {

    /**
     * Holds the value handles returned by the builder, so a test can read them after load.
     */
    private record Settings(FabricConfigSpec.IntValue count, FabricConfigSpec.EnumValue<PersistMode> mode,
                            FabricConfigSpec.ConfigValue<String> name, FabricConfigSpec.ConfigValue<String> top) {}

    /**
     * configure hands back the record together with the built spec; calling spec() anew gives
     * unloaded values for each load.
     */
    private static Pair<Settings, FabricConfigSpec> spec() {
        return new FabricConfigSpec.Builder().configure(b -> {
            b.push("general").comment("Counting.");
            var count = b.defineInRange("count", 5, 1, 10);
            var mode = b.defineEnum("mode", PersistMode.WORLD);
            var name = b.define("name", "plain");
            // pop() closes the general section, so top is defined at the top level.
            return new Settings(count, mode, name, b.pop().define("top", "plain"));
        });
    }

    @Test
    void writesDefaultsThenReadsAndCoercesTheEditedFile(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("stalker.toml");
        // Loading a file that is not there writes it with the defaults and comments.
        spec().getRight().load(file);
        String written = Files.readString(file);
        assertTrue(written.contains("[general]") && written.contains("# Counting.") && written.contains("count = 5"), written);

        // The edit puts top before the section, gives count an out-of-range decimal, writes the
        // enum in lower case and escapes quotes in a string.
        Files.writeString(file, "top = \"edited\"\n[general]\ncount = 99.7\nmode = \"global\"\nname = \"a \\\"quoted\\\" name\"\n");
        Pair<Settings, FabricConfigSpec> fresh = spec();
        fresh.getRight().load(file);
        // 99.7 is above the maximum of 10, so it is read as 10.
        assertEquals(10, fresh.getLeft().count().get());
        assertEquals(PersistMode.GLOBAL, fresh.getLeft().mode().get());
        assertEquals("a \"quoted\" name", fresh.getLeft().name().get());
        // The coerced value is written back to the file.
        assertTrue(Files.readString(file).contains("count = 10"));

        Pair<Settings, FabricConfigSpec> again = spec();
        again.getRight().load(file);
        // Reloading the rewritten file checks that writing kept top outside [general].
        assertEquals("edited", again.getLeft().top().get(), "a top-level setting declared after a section stays top-level");
    }
}
