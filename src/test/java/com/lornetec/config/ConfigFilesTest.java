/*
 * Checks that the server, client and voice configs are read from and written to their TOML files.
 * The server file lives in the world's serverconfig folder and the client and voice files in
 * config. Edits are made while the world is stopped, and a new IntegratedGame is started
 * afterwards, so the asserted values come from the files read at that start.
 */
package com.lornetec.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.llm.LlmConfig;
import com.lornetec.llm.LlmProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.IntegratedGame;

/** Job 2: the three specs are read from and written to their TOML files. */
class ConfigFilesTest extends GameTest {

    @Test
    void editedFilesAreReadAtTheNextStart() throws IOException {
        Path server = game.worldDir().resolve("serverconfig/stalker-server.toml");
        Path client = dir.resolve("config/stalker-client.toml");
        game.stopWorld();
        Files.writeString(server, Files.readString(server).replace("enabled = true", "enabled = false"));
        Files.writeString(client, Files.readString(client).replace("hudEnabled = true", "hudEnabled = false"));

        game = new IntegratedGame(dir, "Tester");
        game.startWorld();
        assertFalse(HunterConfig.SERVER.enabled.get());
        assertFalse(HunterConfig.CLIENT.hudEnabled.get());
    }

    @Test
    void appliedVoiceSettingsAreWrittenAtOnceWithProviderDefaultsForBlanks() throws IOException {
        // The last two settings are blank or whitespace; the asserts after the restart show both
        // were replaced by the provider's default model and base URL.
        LlmConfig.apply(true, LlmProvider.OPENAI, "key-1", "", " ");
        // The key is already in the file before any restart: apply writes at once.
        assertTrue(Files.readString(dir.resolve("config/stalker-llm.toml")).contains("apiKey = \"key-1\""));

        game.stopWorld();
        game = new IntegratedGame(dir, "Tester");
        game.startWorld();
        assertEquals(LlmProvider.OPENAI, LlmConfig.provider());
        assertTrue(LlmConfig.isConfigured());
        assertEquals(LlmProvider.OPENAI.defaultModel, LlmConfig.COMMON.model.get());
        assertEquals(LlmProvider.OPENAI.defaultBaseUrl, LlmConfig.COMMON.baseUrl.get());
    }
}
