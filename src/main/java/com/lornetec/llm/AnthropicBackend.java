/*
 * Sends one chat turn to Anthropic's Messages API through the SDK client built once in the
 * constructor, where a blank base URL or model falls back to provider defaults. Each complete call
 * builds a fresh low-effort request, folds the prior history into a single user/assistant
 * exchange, appends the new message, and returns the first text block or null. SDK rate-limit
 * errors are rethrown as LlmRateLimitException.
 */
package com.lornetec.llm;

import com.anthropic.client.AnthropicClient;
import com.anthropic.client.okhttp.AnthropicOkHttpClient;
import com.anthropic.errors.RateLimitException;
import com.anthropic.models.messages.Message;
import com.anthropic.models.messages.MessageCreateParams;
import com.anthropic.models.messages.OutputConfig;
import com.anthropic.models.messages.TextBlock;

import java.util.List;

/** Anthropic has its own API, so it gets a dependency rather than a request. */
public class AnthropicBackend implements ChatBackend {

    private final AnthropicClient client;
    private final String model;
    private final int maxTokens;

    public AnthropicBackend(String baseUrl, String apiKey, String model, int maxTokens) {
        // A blank base URL falls back to the provider's default; the SDK appends /v1/messages.
        this.client = AnthropicOkHttpClient.builder().apiKey(apiKey)
                .baseUrl(baseUrl.isBlank() ? LlmProvider.ANTHROPIC.defaultBaseUrl : baseUrl).build();
        // describe reports this resolved value, so a blank config shows the default model name.
        this.model = model.isBlank() ? LlmProvider.ANTHROPIC.defaultModel : model;
        this.maxTokens = maxTokens;
    }

    @Override
    public String complete(String systemPrompt, List<String> history, String userMessage) {
        var params = MessageCreateParams.builder()
                .model(model)
                .maxTokens(maxTokens)
                .system(systemPrompt)
                .outputConfig(OutputConfig.builder().effort(OutputConfig.Effort.LOW).build());

        // The joined history becomes one user turn, and the canned assistant reply after it keeps
        // user and assistant turns alternating before the new message.
        if (!history.isEmpty()) {
            params.addUserMessage("Earlier in this conversation:\n" + String.join("\n", history));
            params.addAssistantMessage("Understood. Continuing in character.");
        }
        params.addUserMessage(userMessage);

        Message response;
        try {
            response = client.messages().create(params.build());
        } catch (RateLimitException e) {
            // LlmVoice backs off only on its own rate-limit signal.
            throw new LlmRateLimitException(e.getMessage());
        }

        // Non-text blocks are skipped, and a response with no text block yields null, which
        // ChatBackend treats as an empty answer rather than an error.
        return response.content().stream()
                .flatMap(block -> block.text().stream())
                .map(TextBlock::text)
                .findFirst()
                .orElse(null);
    }

    @Override
    public String describe() {
        return "Anthropic (" + model + ")";
    }
}
