/*
 * Tests answers to player chat: during a Stalker event a player's line is hidden and answered with
 * one written line, a chat cooldown swallows further lines, and during a hunt the Hunter answers
 * by intent after a configured delay. chatOver collects the chat the client receives tick by tick,
 * so a test can say how many replies arrive within a window.
 */
package com.lornetec.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.config.HunterConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ChatTest extends GameTest {

    /**
     * Every Stalker reply must be one of these lines.
     */
    private static final Set<String> WRITTEN = Set.of("I see you.", "Still here.", "Closer than you think.",
            "Look behind you.", "It's nothing. Keep going.", "I counted your steps.");

    /** The chat lines the client shows over the next ticks. */
    private List<String> chatOver(int ticks) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            lines.addAll(game.newChat());
        }
        return lines;
    }

    @Test
    void duringAStalkerEventAPlayersLineIsAnsweredAndReachesNoOne() {
        game.chat("hello");
        assertEquals(List.of("<Tester> hello"), game.newChat());
        // Outside any event, a chat line is broadcast and nothing answers it for 100 ticks.
        assertEquals(List.of(), chatOver(100), "ordinary chat gets no answer");

        game.command("/stalker stalk");
        game.newChat();
        game.chat("who are you");
        // During a Stalker event the player's own line is not shown to anyone.
        assertEquals(List.of(), game.newChat(), "the line is not broadcast");
        List<String> replies = chatOver(80);
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).startsWith("Stalker "));
        assertTrue(WRITTEN.contains(replies.get(0).substring("Stalker ".length())), replies.get(0));
    }

    @Test
    void withinTheCooldownALineIsSwallowedUnanswered() {
        // With a 400-tick cooldown, the second line arrives 80 ticks after the first and is not
        // answered. After 80 + 200 + 120 = 400 ticks the cooldown is over and the third line is
        // answered.
        HunterConfig.SERVER.chatCooldownTicks.set(400);
        game.command("/stalker stalk");
        game.newChat();
        game.chat("who are you");
        assertEquals(1, chatOver(80).size());

        game.chat("answer me");
        assertEquals(List.of(), chatOver(200));
        game.tick(120);
        game.chat("answer me");
        assertEquals(1, chatOver(80).size());
    }

    @Test
    void theFirstMatchingIntentWins() {
        // The question could also read as a plea; LOCATION still wins, in line with the test's
        // name: the first matching intent wins.
        assertEquals(ChatResponder.Intent.LOCATION, ChatResponder.classify("Please, where are you?"));
        assertEquals(ChatResponder.Intent.PLEA, ChatResponder.classify("sorry, you're not weak"));
        assertEquals(ChatResponder.Intent.GREETING, ChatResponder.classify("Hi"));
        assertEquals(ChatResponder.Intent.UNKNOWN, ChatResponder.classify("this is fine"));
    }

    @Test
    void duringAHuntTheHunterAnswersByIntentAfterTheReplyDelay() {
        game.command("/hunter hunt");
        game.tick(20);
        game.newChat();
        game.chat("where are you");
        assertEquals(List.of("<Tester> where are you"), game.newChat());
        int delay = HunterConfig.SERVER.chatReplyDelayTicks.get();
        // Nothing in the first delay − 10 ticks and one reply in the next 20, so the reply comes
        // within 10 ticks of the configured delay.
        assertEquals(List.of(), chatOver(delay - 10));
        List<String> replies = chatOver(20);
        assertEquals(1, replies.size());
        // During a hunt the player's line is broadcast, and the location reply states a block
        // count.
        assertTrue(replies.get(0).matches("Hunter \\d+ blocks\\. Fewer every time you ask\\."), replies.get(0));
    }
}
