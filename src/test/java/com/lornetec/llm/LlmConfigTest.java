package com.lornetec.llm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LlmConfigTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void register() {
		// As HunterMod registers it.
		new ModContainer("stalker").registerConfig(ModConfig.Type.COMMON, LlmConfig.COMMON_SPEC, "stalker-llm.toml");
	}

	@BeforeEach
	void load() {
		ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, dir);
	}

	@AfterEach
	void unload() {
		ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.COMMON);
	}

	private void reload() {
		unload();
		load();
	}

	@Test
	void appliedSettingsAreWrittenAtOnceAndSurviveReload() {
		LlmConfig.apply(true, LlmProvider.ANTHROPIC, "key-1", "my-model", "http://localhost:8080");

		CommentedConfig file = new TomlParser().parse(dir.resolve("stalker-llm.toml"), FileNotFoundAction.THROW_ERROR);
		assertEquals("ANTHROPIC", file.get("voice.provider"));
		assertEquals("my-model", file.get("voice.model"));
		assertEquals("key-1", file.get("voice.apiKey"));

		reload();
		assertEquals(LlmProvider.ANTHROPIC, LlmConfig.provider());
		assertTrue(LlmConfig.isConfigured());
		assertEquals("my-model", LlmConfig.COMMON.model.get());
		assertEquals("http://localhost:8080", LlmConfig.COMMON.baseUrl.get());
	}

	@Test
	void blankModelAndBaseUrlAreSavedAsTheProviderDefaults() {
		LlmConfig.apply(false, LlmProvider.OPENAI, "", " ", "");

		reload();
		assertEquals(LlmProvider.OPENAI.defaultModel, LlmConfig.COMMON.model.get());
		assertEquals(LlmProvider.OPENAI.defaultBaseUrl, LlmConfig.COMMON.baseUrl.get());
		assertEquals("", LlmConfig.COMMON.apiKey.get());
	}
}
