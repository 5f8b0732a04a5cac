package com.lornetec.llm;

import java.util.List;

/**
 * One way of asking a model for a reply.
 *
 * <p>Lives behind an interface because the providers disagree about almost
 * everything: one speaks Anthropic's own API, every other supported provider
 * speaks OpenAI-compatible HTTP, and local backends may not need a key at all. The voice
 * code above this should not care which it is talking to.</p>
 */
public interface ChatBackend {

    /**
     * @return the Stalker's reply, or {@code null} if the model declined to say
     *     anything usable. Throwing is reserved for the request itself failing;
     *     an empty answer is not an error and is not worth a stack trace.
     */
    String complete(String systemPrompt, List<String> history, String userMessage) throws Exception;

    /** For the log, so a half-set-up config can be diagnosed without reading code. */
    String describe();
}
