/*
 * Game tests for LlmVoice, through which the stalker and the hunter answer chat using a
 * language-model provider. The tests run against local ChatStandInServer instances on free ports.
 * Each test sets LlmConfig's provider, key and base URL. It then checks that replies reach chat,
 * that a missing key or a rate limit falls back to written lines, what testConnection reports, and
 * how long replies are tidied. Servers are stopped and the voice is invalidated before and after
 * every test, so no server or back-off carries over.
 */
package com.lornetec.llm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.lornetec.GameTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.chat.ChatStandInServer;

class LlmVoiceTest extends GameTest {

    /**
     * Every server started during a test, kept so cleanVoice can stop them all.
     */
    private final List<ChatStandInServer> servers = new ArrayList<>();

    @BeforeEach
    @AfterEach
    void cleanVoice() {
        // invalidate resets the voice, and the rate-limit test shows this also lifts the back-off
        // that follows a refusal.
        servers.forEach(ChatStandInServer::stop);
        LlmVoice.invalidate();
    }

    /** A stand-in model host on this machine, refusing past the limit; its base URL. */
    private String serve(int limit) throws IOException {
        // Port 0 lets the server take any free port. limit is how many requests it answers before
        // refusing, so 0 refuses every request.
        ChatStandInServer server = ChatStandInServer.start(0, limit);
        servers.add(server);
        return "http://localhost:" + server.port();
    }

    private void voice(LlmProvider provider, String baseUrl) {
        LlmConfig.COMMON.enabled.set(true);
        LlmConfig.COMMON.provider.set(provider.name());
        LlmConfig.COMMON.apiKey.set("test-key");
        LlmConfig.COMMON.baseUrl.set(baseUrl);
    }

    /** Plays on, giving the voice's thread time, until a chat line of the speaker arrives. */
    private String awaitLine(String speaker) throws InterruptedException {
        // Ticks and sleeps 5 ms per round for up to 20 seconds, since the reply comes from another
        // thread and is only seen in chat as the game runs.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            game.tick(1);
            for (String line : game.newChat()) {
                if (line.startsWith(speaker + " ")) return line;
            }
        }
        // fail always throws; returning it lets the method end without a dummy value.
        return fail("no line from " + speaker);
    }

    private String speak(String message) throws Exception {
        // Calls the voice directly and waits up to 20 seconds; a null result means no generated
        // line was made.
        return LlmVoice.speak("You watch.", List.of(), "Tester", message).get(20, TimeUnit.SECONDS);
    }

    @Test
    void aStalkerAnswersInTheGeneratedVoice() throws Exception {
        voice(LlmProvider.OLLAMA, serve(100) + "/v1");
        game.command("/stalker stalk");
        game.chat("who are you");
        assertTrue(awaitLine("Stalker").startsWith("Stalker I heard \"Tester says: who are you\"."));
    }

    @Test
    void theHunterAnswersThroughAnthropic() throws Exception {
        // For Anthropic the base URL is given without the /v1 suffix that the other providers use
        // here.
        voice(LlmProvider.ANTHROPIC, serve(100));
        game.command("/hunter hunt");
        game.chat("where are you");
        assertTrue(awaitLine("Hunter").startsWith("Hunter I heard \"Tester says: where are you\"."));
    }

    @Test
    void aProviderThatNeedsAKeyAndHasNoneLeavesTheWrittenLines() throws Exception {
        voice(LlmProvider.OPENAI, serve(100) + "/v1");
        // A key of only a space must count as no key for OpenAI, so the written lines are used.
        LlmConfig.COMMON.apiKey.set(" ");
        game.command("/stalker stalk");
        game.chat("who are you");
        assertFalse(awaitLine("Stalker").contains("I heard"));
    }

    @Test
    void aRateLimitFallsBackToWrittenLinesAndBacksOffUntilTheVoiceIsReset() throws Exception {
        // serve(0) refuses the first request, so the reply falls back to a written line.
        voice(LlmProvider.OLLAMA, serve(0) + "/v1");
        game.command("/stalker stalk");
        game.chat("who are you");
        assertFalse(awaitLine("Stalker").contains("I heard"));

        // A host that would answer: the window is still closed.
        LlmConfig.COMMON.baseUrl.set(serve(100) + "/v1");
        // The new host would answer, yet speak still yields null until invalidate clears the
        // back-off.
        assertNull(speak("hello"));
        LlmVoice.invalidate();
        assertTrue(speak("hello").startsWith("I heard"));
    }

    @Test
    void testConnectionSaysWhatHappened() throws Exception {
        String base = serve(100);
        voice(LlmProvider.OLLAMA, base + "/v1");
        // A host that answers gives Working plus its reply, and a host that refuses gives Failed
        // plus its error body.
        assertTrue(LlmVoice.testConnection().get().startsWith("Working. It said: I heard \"A player says: who are you\""));

        LlmConfig.COMMON.baseUrl.set(serve(0) + "/v1");
        assertTrue(LlmVoice.testConnection().get().startsWith("Failed: {\"error\":{\"message\":\"Rate limit reached"));

        // Stopping the first server leaves its address unreachable, which must still be reported
        // as Failed.
        servers.get(0).stop();
        LlmConfig.COMMON.baseUrl.set(base + "/v1");
        assertTrue(LlmVoice.testConnection().get().startsWith("Failed: "));
    }

    @Test
    void aLongRaggedReplyIsCollapsedAndClippedAtASentence() throws Exception {
        voice(LlmProvider.OLLAMA, serve(100) + "/v1");
        // Forty repeats of a line with runs of spaces and blank lines. The reply must come back at
        // most 220 characters long, with whitespace collapsed to single spaces and cut at the end
        // of a sentence.
        String reply = speak("Run.   Run.\n\n".repeat(40));
        assertTrue(reply.length() <= 220, reply);
        assertFalse(reply.contains("  ") || reply.contains("\n"), reply);
        assertTrue(reply.endsWith("Run."), reply);
    }
}
