package com.lornetec.llm;

/**
 * Thrown by a backend when the provider reports a rate limit.
 * {@link LlmVoice} uses that signal to back off instead of firing more requests into a window
 * that is already closed.
 */
public class LlmRateLimitException extends IllegalStateException {
	/**
	 * Unchecked, so a backend can throw it without declaring it.
	 */
	public LlmRateLimitException(String message) {
		super(message);
	}
}
