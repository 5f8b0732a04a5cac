package com.lornetec.llm;

import com.lornetec.HunterMod;
import com.lornetec.ai.PlayerModel;
import com.lornetec.hunt.Hunt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Facade over whichever networked chat-completion backend the config selects — Ollama, Google AI
 * Studio, Anthropic, OpenAI, or anything OpenAI-compatible. It runs on its own thread so a model
 * taking several seconds never stalls the server tick, and every failure mode (network down, bad
 * key, rate limit, timeout) collapses to a {@code null} reply — the caller then falls back to the
 * written line bank, so a broken voice config can never leave the Hunter silent.
 */
public final class LlmVoice {

	/**
	 * Two daemon threads: at most two requests run at once, extra ones queue, and neither thread
	 * keeps the JVM alive at shutdown.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "stalker-voice");
		t.setDaemon(true);
		return t;
	});

	/** Longest reply, in characters, passed on to chat; longer replies are clipped. */
	private static final int LINE_LIMIT = 220;

	/** Until when to stay silent after a rate limit, and for how long a single back-off lasts. */
	private static final long RATE_LIMIT_BACKOFF_MS = 70_000;
	/**
	 * Wall-clock milliseconds; 0 means no back-off is in force.
	 */
	private static volatile long rateLimitedUntil;

	/** Rebuilt whenever the saved config changes, so in-game edits take effect immediately. */
	private static volatile ChatBackend cached;
	private static volatile String cachedSignature = "";

	private LlmVoice() {}

	/** True when the voice is switched on and its provider is fully configured. */
	public static boolean isAvailable() {
		return LlmConfig.isConfigured();
	}

	private static ChatBackend backend() {
		LlmProvider provider = LlmConfig.provider();
		// Every setting the backend is built from is in the signature, so any edit rebuilds it.
		String signature = provider.name() + "|" + LlmConfig.COMMON.model.get() + "|"
				+ LlmConfig.COMMON.baseUrl.get() + "|" + LlmConfig.COMMON.apiKey.get().hashCode()
				+ "|" + LlmConfig.COMMON.maxTokens.get() + "|" + LlmConfig.COMMON.temperature.get()
				+ "|" + LlmConfig.COMMON.timeoutSeconds.get();
		// The API key enters the signature only as its hash code. The unsynchronised read is the
		// fast path; the lock re-checks so two threads do not both build a backend.
		ChatBackend existing = cached;
		if (existing != null && cachedSignature.equals(signature)) {
			return existing;
		}
		synchronized (LlmVoice.class) {
			if (cached == null || !cachedSignature.equals(signature)) {
				cached = create(provider);
				cachedSignature = signature;
				// Logged so the backend and model actually in use show up in the log.
				HunterMod.LOGGER.info("Hunter voice: {}", cached.describe());
			}
			return cached;
		}
	}

	private static ChatBackend create(LlmProvider provider) {
		String apiKey = LlmConfig.COMMON.apiKey.get();
		String model = LlmConfig.COMMON.model.get();
		int maxTokens = LlmConfig.COMMON.maxTokens.get();
		if (provider.isAnthropic()) {
			return new AnthropicBackend(LlmConfig.COMMON.baseUrl.get(), apiKey, model, maxTokens);
		}
		return new OpenAiCompatibleBackend(provider, LlmConfig.COMMON.baseUrl.get(),
				apiKey, model, maxTokens, LlmConfig.COMMON.temperature.get(),
				LlmConfig.COMMON.timeoutSeconds.get());
	}

	/** Call after the config changes, so a provider or model switch is used immediately. */
	public static void invalidate() {
		synchronized (LlmVoice.class) {
			cached = null;
			cachedSignature = "";
			// Clearing the back-off lets a new provider or key be tried at once instead of waiting
			// out the old window.
			rateLimitedUntil = 0;
		}
	}

	/**
	 * Ask the model for the Hunter's next line, with a fresh system prompt built from the live
	 * hunt state. Convenience for {@link #speak} for the chat path.
	 */
	public static CompletableFuture<String> respond(Hunt hunt, PlayerModel model, String playerName,
			String message) {
		if (!isAvailable()) {
			return CompletableFuture.completedFuture(null);
		}
		String systemPrompt = HunterPersona.buildSystemPrompt(hunt, model, playerName);
		// The history is copied here, so the worker thread reads a snapshot rather than the live
		// list.
		return speak(systemPrompt, new ArrayList<>(hunt.chatHistory), playerName, message);
	}

	/**
	 * Generate one line in the Hunter's voice, or {@code null} on any failure so the caller can
	 * fall back to the written line bank.
	 *
	 * @param systemPrompt the framing — persona plus, for chat, live state
	 * @param history      prior turns, flattened to their text
	 * @param message      this turn's user message
	 */
	public static CompletableFuture<String> speak(String systemPrompt, List<String> history,
			String playerName, String message) {
		if (!isAvailable()) {
			return CompletableFuture.completedFuture(null);
		}
		final String user = playerName + " says: " + message;

		// Checked on the caller's thread, before anything is queued.
		if (System.currentTimeMillis() < rateLimitedUntil) {
			// Cheaper to stay silent than to queue a request that is guaranteed to be refused.
			return CompletableFuture.completedFuture(null);
		}

		// On timeout the future completes with null, but the backend call keeps running on its
		// executor thread until it returns.
		return CompletableFuture
				.supplyAsync(() -> {
					// LlmRateLimitException must be caught before Exception, which would otherwise
					// swallow it and skip the back-off.
					try {
						String raw = backend().complete(systemPrompt, history, user);
						// A blank reply becomes null, the same as a failure, so the caller falls
						// back to written lines.
						return (raw == null || raw.isBlank()) ? null : sanitise(raw);
					} catch (LlmRateLimitException e) {
						// A window is closed. Back off rather than retrying into it.
						rateLimitedUntil = System.currentTimeMillis() + RATE_LIMIT_BACKOFF_MS;
						HunterMod.LOGGER.warn("{} rate limit reached; using written lines for {}s. {}",
								LlmConfig.provider().displayName, RATE_LIMIT_BACKOFF_MS / 1000, e.getMessage());
						return null;
					} catch (Exception e) {
						HunterMod.LOGGER.warn("Hunter voice failed ({}), using written lines: {}",
								LlmConfig.provider().displayName, e.toString());
						return null;
					}
				}, EXECUTOR)
				// The caller never waits longer than this, whatever the backend does.
				.completeOnTimeout(null, LlmConfig.COMMON.timeoutSeconds.get(), TimeUnit.SECONDS);
	}

	/**
	 * Fire a single short request and report the outcome. Never throws; the string always says
	 * what happened.
	 */
	public static CompletableFuture<String> testConnection() {
		// Unlike speak, this skips the availability and rate-limit checks, so it tries the request
		// even while the voice is off or backing off.
		return CompletableFuture
				.supplyAsync(() -> {
					try {
						String reply = backend().complete(HunterPersona.CHARACTER
										+ "\n\nSTATE — what you actually know right now:\n- You are 40 blocks away, watching from cover.\n",
								List.of(), "A player says: who are you");
						if (reply == null || reply.isBlank()) {
							return "Connected, but the model returned nothing. Try another model.";
						}
						return "Working. It said: " + sanitise(reply);
					} catch (Exception e) {
						return "Failed: " + rootCause(e);
					}
				}, EXECUTOR)
				.completeOnTimeout("Timed out after " + LlmConfig.COMMON.timeoutSeconds.get()
						+ "s. If this is a local model, it may still be loading.", LlmConfig.COMMON.timeoutSeconds.get(),
						TimeUnit.SECONDS);
	}

	/** Peel off wrapper exceptions so a config error reads as a config error. */
	private static String rootCause(Throwable t) {
		Throwable cause = t;
		// Stops at an exception that names itself as its own cause.
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		String msg = cause.getMessage();
		return (msg == null || msg.isBlank()) ? cause.getClass().getSimpleName() : msg;
	}

	/**
	 * Collapse whitespace and strip the wrapping quotes models add despite instructions. This is
	 * a safety net under the prompt, not a substitute for it.
	 */
	private static String sanitise(String text) {
		String s = text.strip();
		s = s.replaceAll("\\s+", " ");
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1).strip();
		}
		return clip(s);
	}

	/**
	 * Cut at a sentence boundary rather than mid-word. The token cap stops a runaway generation
	 * but knows nothing about sentences, so without this a long reply reaches the player ending
	 * in "It wa" or "It". Only clip genuinely long replies, so a short answer that is missing
	 * its full stop is left as it came rather than quietly losing its last word.
	 */
	private static String clip(String s) {
		if (s.length() <= LINE_LIMIT) {
			return s;
		}
		int end = -1;
		// Searches from index 219 down to 74 (LINE_LIMIT / 3 is 73), so a sentence end early in
		// the text is ignored rather than clipping to a short fragment.
		for (int i = Math.min(LINE_LIMIT, s.length()) - 1; i > LINE_LIMIT / 3; i--) {
			char c = s.charAt(i);
			if (c == '.' || c == '!' || c == '?') {
				end = i;
				break;
			}
		}
		if (end < 0) {
			// No sentence end in range: break on the last space rather than inside a word.
			end = s.lastIndexOf(' ', LINE_LIMIT);
		}
		// The result never exceeds 220 characters; with no usable space the cut is made hard at
		// 220.
		return end > 0 ? s.substring(0, end + 1).strip() : s.substring(0, LINE_LIMIT).strip();
	}
}
