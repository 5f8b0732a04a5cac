package com.lornetec.llm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

/**
 * Every provider but Anthropic: Ollama, Google AI Studio, OpenAI and anything else that serves
 * {@code /chat/completions}, over plain HTTP.
 */
public class OpenAiCompatibleBackend implements ChatBackend {

	private final HttpClient http;
	private final LlmProvider provider;
	private final String baseUrl;
	private final String apiKey;
	private final String model;
	private final int maxTokens;
	private final double temperature;
	private final Duration timeout;

	/** A blank base URL or model falls back to the provider's default; a blank key is not sent. */
	public OpenAiCompatibleBackend(LlmProvider provider, String baseUrl, String apiKey, String model,
			int maxTokens, double temperature, int timeoutSeconds) {
		this.provider = provider;
		this.baseUrl = baseUrl.isBlank() ? provider.defaultBaseUrl : baseUrl;
		this.apiKey = apiKey;
		this.model = model.isBlank() ? provider.defaultModel : model;
		this.maxTokens = maxTokens;
		this.temperature = temperature;
		this.timeout = Duration.ofSeconds(timeoutSeconds);
		this.http = HttpClient.newBuilder().connectTimeout(timeout).build();
	}

	@Override
	public String complete(String systemPrompt, List<String> history, String userMessage) throws Exception {
		JsonArray messages = new JsonArray();
		messages.add(message("system", systemPrompt));
		// Earlier chat is folded the same way AnthropicBackend folds it, so both backends see the
		// same conversation.
		if (!history.isEmpty()) {
			messages.add(message("user", "Earlier in this conversation:\n" + String.join("\n", history)));
			messages.add(message("assistant", "Understood. Continuing in character."));
		}
		messages.add(message("user", userMessage));

		JsonObject body = new JsonObject();
		body.addProperty("model", model);
		body.add("messages", messages);
		body.addProperty("max_tokens", maxTokens);
		body.addProperty("temperature", temperature);

		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + "/chat/completions"))
				.timeout(timeout)
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		if (!apiKey.isBlank()) {
			request.header("Authorization", "Bearer " + apiKey);
		}
		HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());

		if (response.statusCode() == 429) {
			throw new LlmRateLimitException(response.body());
		}
		if (response.statusCode() / 100 != 2) {
			throw new IOException("HTTP " + response.statusCode() + " from " + baseUrl + ": " + response.body());
		}

		// Only the first choice is returned. No choice or no text is no reply, not an error.
		JsonArray choices = JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("choices");
		if (choices == null || choices.isEmpty()) {
			return null;
		}
		JsonElement content = choices.get(0).getAsJsonObject().getAsJsonObject("message").get("content");
		return content == null || content.isJsonNull() || content.getAsString().isBlank() ? null : content.getAsString();
	}

	private static JsonObject message(String role, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("role", role);
		m.addProperty("content", content);
		return m;
	}

	@Override
	public String describe() {
		return provider.displayName + " (" + model + " at " + baseUrl + ")";
	}
}
