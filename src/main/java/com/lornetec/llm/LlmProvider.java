package com.lornetec.llm;

/**
 * Where the Hunter's voice comes from.
 */
public enum LlmProvider {
	/**
	 * Only providers with requiresKey set need a key; OLLAMA and OPENAI_COMPATIBLE count as
	 * configured without one.
	 */
	OLLAMA("Ollama (local)",
			"http://localhost:11434/v1", "llama3.2:3b", false,
			"Runs on your own GPU. Free, offline, private. Install Ollama and run: ollama pull llama3.2:3b"),
	GOOGLE_AI_STUDIO("Google AI Studio",
			"https://generativelanguage.googleapis.com/v1beta/openai", "gemini-flash-latest", true,
			"Get a key at aistudio.google.com/apikey. Free tier. Keep the model as-is; dated ids like gemini-2.0-flash 404 on new keys."),
	ANTHROPIC("Anthropic",
			"https://api.anthropic.com", "claude-opus-5", true,
			"Get a key at console.anthropic.com. Best dialogue quality; billed per message."),
	OPENAI("OpenAI",
			"https://api.openai.com/v1", "gpt-4o-mini", true,
			"Get a key at platform.openai.com."),
	OPENAI_COMPATIBLE("Other (OpenAI-compatible)",
			"http://localhost:1234/v1", "local-model", false,
			"Any service exposing /chat/completions. Set the base URL yourself.");

	/** Shown in the panel. */
	public final String displayName;
	/** Used when the base URL field is left blank. */
	public final String defaultBaseUrl;
	/** Used when the model field is left blank. */
	public final String defaultModel;
	/** Whether a key must be set before the voice counts as configured. */
	public final boolean requiresKey;
	/** Where a new player goes to get what this provider needs. */
	public final String hint;

	LlmProvider(String displayName, String defaultBaseUrl, String defaultModel, boolean requiresKey, String hint) {
		this.displayName = displayName;
		this.defaultBaseUrl = defaultBaseUrl;
		this.defaultModel = defaultModel;
		this.requiresKey = requiresKey;
		this.hint = hint;
	}

	/**
	 * Anthropic gets its own backend; every other provider goes through the OpenAI-compatible one.
	 */
	public boolean isAnthropic() {
		return this == ANTHROPIC;
	}

	/**
	 * Matches case-insensitively. A null or unknown name returns OLLAMA rather than failing, so a
	 * mistyped config value still resolves to a provider.
	 */
	public static LlmProvider byName(String name) {
		for (LlmProvider p : values()) {
			if (p.name().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return OLLAMA;
	}
}
