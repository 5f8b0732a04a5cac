/*
 * Builds the voice settings once in a static block and exposes their live values through COMMON.
 * Every option sits in one "voice" section of the config file. provider() turns the stored name
 * back into an enum. isConfigured() decides whether generated dialogue may run: it needs the
 * master switch on, plus a non-blank key when the provider requires one. apply() writes a whole
 * configuration at once and then saves the file.
 */
package com.lornetec.llm;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Provider, key and model choice for the Hunter's voice. Everything is editable in-game and
 * saved to the standard config file.
 */
public final class LlmConfig {

	public static final Common COMMON;
	public static final ModConfigSpec COMMON_SPEC;

	static {
		// configure runs the Common constructor against the builder and returns both the filled
		// holder and the finished spec; COMMON and COMMON_SPEC must come from this same pair, or
		// the values read would not belong to the spec that gets saved.
		final Pair<Common, ModConfigSpec> p = new ModConfigSpec.Builder().configure(Common::new);
		COMMON = p.getLeft();
		COMMON_SPEC = p.getRight();
	}

	private LlmConfig() {}

	// ---------------------------------------------------------------------------------------------

	public static final class Common {
		public final ModConfigSpec.BooleanValue enabled;
		public final ModConfigSpec.ConfigValue<String> provider;
		public final ModConfigSpec.ConfigValue<String> apiKey;
		public final ModConfigSpec.ConfigValue<String> model;
		public final ModConfigSpec.ConfigValue<String> baseUrl;
		public final ModConfigSpec.IntValue maxTokens;
		public final ModConfigSpec.IntValue timeoutSeconds;
		public final ModConfigSpec.IntValue historyLines;
		public final ModConfigSpec.DoubleValue temperature;

		Common(ModConfigSpec.Builder b) {
			// push opens the "voice" section, and every define until the matching pop at the end
			// of the constructor is nested inside it.
			b.comment("The Hunter's voice.",
					"",
					"Everything here is editable in-game: press O.",
					"",
					"With this off, the Hunter answers chat from a bank of written lines —",
					"no key, no network, no cost. Turning it on sends the player's chat message",
					"and a summary of what the mod has learned about them to the provider you",
					"choose. Tell your players if this is a shared server.")
					.push("voice");

			enabled = b.comment("Master switch for generated dialogue.")
					.define("enabled", false);
			// Held as a plain string rather than an enum value, so any text can end up here;
			// provider() is what turns it back into a provider.
			provider = b.comment("OLLAMA, GOOGLE_AI_STUDIO, ANTHROPIC, OPENAI, or OPENAI_COMPATIBLE.")
					.define("provider", LlmProvider.OLLAMA.name());
			apiKey = b.comment("Your key for the chosen provider. Left empty for Ollama, which needs none.",
							"Stored in plaintext here, outside the world save so it is not copied",
							"into world backups. Use a scoped, revocable key.")
					.define("apiKey", "");
			model = b.comment("Model id. Empty uses the provider's default.")
					.define("model", "");
			baseUrl = b.comment("API base URL. Empty uses the provider's default.")
					.define("baseUrl", "");

			maxTokens = b.comment("Hard ceiling on reply length. The persona asks for one or two",
							"sentences; this stops a runaway reply costing real money.",
							"Not a length control — on thinking models this budget is shared",
							"with the model's own reasoning, so setting it near the length you",
							"actually want gets you truncated replies. Leave headroom.")
					.defineInRange("maxTokens", 512, 32, 2000);
			timeoutSeconds = b.comment("Give up and use a written line after this long.",
							"Local models on a cold start can be slow — raise it if you see timeouts.")
					.defineInRange("timeoutSeconds", 15, 2, 120);
			historyLines = b.comment("Lines of recent chat sent as context, so it holds a thread",
							"instead of treating every message as the first.")
					.defineInRange("historyLines", 8, 0, 40);
			temperature = b.comment("Higher is more varied and less predictable.")
					.defineInRange("temperature", 0.9d, 0.0d, 2.0d);

			b.pop();
		}
	}

	// ---------------------------------------------------------------------------------------------

	public static LlmProvider provider() {
		// byName matches case-insensitively and falls back to OLLAMA, so a mistyped provider name
		// selects the local provider instead of failing.
		return LlmProvider.byName(COMMON.provider.get());
	}

	public static boolean isConfigured() {
		if (!COMMON.enabled.get()) {
			return false;
		}
		LlmProvider p = provider();
		// For example, ANTHROPIC with a blank key gives false, while OLLAMA with an empty key
		// gives true because it does not require a key.
		return !p.requiresKey || !COMMON.apiKey.get().isBlank();
	}

	/** Save a whole voice configuration at once. Blank strings fall back to the provider default. */
	public static void apply(boolean enabled, LlmProvider provider, String apiKey, String model, String baseUrl) {
		COMMON.enabled.set(enabled);
		COMMON.provider.set(provider.name());
		COMMON.apiKey.set(apiKey);
		// Choosing OPENAI with a blank model stores gpt-4o-mini; the key, by contrast, is stored
		// exactly as given, even when blank.
		COMMON.model.set(model.isBlank() ? provider.defaultModel : model);
		COMMON.baseUrl.set(baseUrl.isBlank() ? provider.defaultBaseUrl : baseUrl);
		// Writes the new values to the config file so they survive a restart.
		COMMON_SPEC.save();
	}
}
