/*
 * Drives /stalker subcommands through chat and checks the replies, the player's max health and the
 * Stalker entity. run empties the chat first, so it returns only the replies to one command. A
 * heart is 2 health points: one charge takes max health from 20 to 18.
 */
package com.lornetec.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.ai.StalkerManager;
import com.lornetec.entity.StalkerAnimState;
import com.lornetec.entity.StalkerEntity;

import java.util.List;

import org.junit.jupiter.api.Test;

class StalkerCommandTest extends GameTest {

    private List<String> run(String command) {
        game.newChat();
        game.command(command);
        return game.newChat();
    }

    @Test
    void theSixCommandsDriveAnEvent() {
        assertEquals(List.of("It is stalking Tester."), run("/stalker stalk Tester"));
        assertTrue(run("/stalker stalk").get(0).startsWith("Could not start"));
        StalkerEntity stalker = StalkerManager.get().entityFor(game.player());
        assertNotNull(stalker);
        assertTrue(run("/stalker status").stream().anyMatch(l -> l.startsWith("  Present: yes")));

        // Brought within reach, it charges and takes a heart.
        assertEquals(List.of("Moved it into view."), run("/stalker here"));
        // Waits up to 60 ticks for the charge to take its heart.
        for (int i = 0; i < 60 && game.player().getMaxHealth() == 20; i++) game.tick(1);
        assertEquals(18.0F, game.player().getMaxHealth());
        assertEquals(StalkerAnimState.JUMPSCARE, stalker.getAnimState());

        assertEquals(List.of("Stalker and Hunter exchanged what they know about Tester."), run("/stalker exchange"));

        // The second heart of an event is its last: it leaves.
        assertTrue(run("/stalker takeheart").get(0).startsWith("No heart taken"));
        game.tick(200);
        assertEquals(List.of("Took a heart from Tester."), run("/stalker takeheart"));
        assertEquals(16.0F, game.player().getMaxHealth());
        // Taking the event's second heart removes the Stalker, so /stalker end finds no event.
        assertTrue(stalker.isRemoved());
        assertEquals(List.of("No active stalker event."), run("/stalker end"));

        run("/stalker stalk");
        // Ending an event that is still running exchanges intel and clears the player's entity.
        assertEquals(List.of("Stalker event ended. Intel exchanged."), run("/stalker end"));
        assertNull(StalkerManager.get().entityFor(game.player()));
    }

    @Test
    void heartsAreTakenUntilOneRemains() {
        List<String> reply = run("/stalker takeheart");
        // Takes a heart every 200 ticks until one is refused; the floor is one heart, so max
        // health and health both end at 2.0.
        while (reply.get(0).startsWith("Took a heart")) {
            game.tick(200);
            reply = run("/stalker takeheart");
        }
        assertEquals(2.0F, game.player().getMaxHealth());
        assertEquals(2.0F, game.player().getHealth());
        assertTrue(reply.get(0).startsWith("No heart taken"));
    }
}
