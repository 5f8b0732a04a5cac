/*
 * Tests the hunt HUD and hunt sounds by reading the frame as text lines and the sound manager's
 * list of playing sounds. sync sends a HuntSyncPacket directly with a chosen state, distance and
 * tension, so the client can be tested without a real Hunter approaching. shows and sounds only
 * look at text: frame fragments and playing-sound descriptions.
 */
package com.lornetec.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.config.HunterConfig;
import com.lornetec.hunt.HuntState;
import com.lornetec.network.HuntSyncPacket;
import com.lornetec.network.ModNetwork;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The hunt HUD (tension bar, RUN, vignette), the hunt music, heartbeat and proximity alert. */
class HuntHudTest extends GameTest {

    private static final String LAYER = "  layer stalker:hunt:";
    /**
     * The bar's track is 90 px wide; the fill drawn over it is scaled by tension.
     */
    private static final String BAR_TRACK = "  fill 195,18 90x1 ";

    private boolean shows(String fragment) {
        return game.frame().stream().anyMatch(line -> line.contains(fragment));
    }

    private List<String> sounds(String name) {
        // The trailing space keeps a name from matching a longer sound name that starts with it.
        return game.client().getSoundManager().describePlaying().stream().filter(s -> s.startsWith(name + " ")).toList();
    }

    private void sync(HuntState state, float distance, float tension) {
        ModNetwork.sendToPlayer(new HuntSyncPacket(state, distance, tension, -1), game.player());
        game.tick(1);
    }

    @Test
    void theHuntIsShownAndScoredUntilLogout() {
        game.command("/hunter hunt");
        game.tick(20);
        assertTrue(shows(LAYER) && shows(BAR_TRACK), "the tension bar");
        // Both music tracks are started once per hunt; terror plays at zero volume until tension
        // is high enough.
        assertEquals(1, sounds("stalker:music_dread").size());
        assertEquals(1, sounds("stalker:music_terror").size());

        game.command("/hunter close 10");
        // Waits up to 200 ticks for the Hunter to come close enough for RUN.
        for (int i = 0; i < 200 && !shows("text \"RUN\""); i++) game.tick(1);
        assertTrue(shows("text \"RUN\""));
        assertFalse(sounds("stalker:heartbeat").isEmpty());
        assertFalse(sounds("stalker:proximity_alert").isEmpty());
        assertFalse(sounds("stalker:music_proximity").isEmpty());

        // A restart counts as a logout: HUD and every sound must be gone.
        game.restart();
        assertFalse(shows(LAYER), "the HUD is cleared on logout");
        assertEquals(List.of(), game.client().getSoundManager().describePlaying());
    }

    @Test
    void closeRangeWarnsOnceAndTheHudFadesAfterTheHunt() {
        // With no alert cooldown, the single alert checked below must come from the
        // one-per-approach rule, not from a timer.
        HunterConfig.CLIENT.proximityAlertCooldownTicks.set(0);
        sync(HuntState.HUNTING, 40.0F, 0.2F);
        game.tick(5);
        // Tension 0.2 on the 90 px track gives a fill 18 px wide (0.2 × 90 = 18).
        assertTrue(shows("  fill 195,18 18x1 #") && shows("e8e8ec"), "a short calm bar");
        assertFalse(shows("text \"RUN\"") || !sounds("stalker:heartbeat").isEmpty() || !sounds("stalker:proximity_alert").isEmpty());
        assertTrue(sounds("stalker:music_terror").get(0).contains("volume 0.00"), "no terror below the engage tension");

        // Distance 5 at tension 0.95 is close range: RUN, red bar, heartbeat and a single alert.
        sync(HuntState.HUNTING, 5.0F, 0.95F);
        game.tick(30);
        assertTrue(shows("text \"RUN\"") && shows("ff2b2b"), "RUN and a red bar");
        assertFalse(sounds("stalker:heartbeat").isEmpty());
        assertFalse(sounds("stalker:music_terror").get(0).contains("volume 0.00"));
        assertEquals(1, sounds("stalker:proximity_alert").size());
        game.tick(40);
        assertEquals(0, sounds("stalker:proximity_alert").size(), "one alert per approach");

        // DORMANT stops the music at once, yet the HUD layer is still drawn after one tick and
        // only gone 30 ticks later.
        sync(HuntState.DORMANT, 0.0F, 0.0F);
        game.tick(1);
        assertTrue(sounds("stalker:music_dread").isEmpty() && sounds("stalker:music_terror").isEmpty(), "music stops at once");
        assertTrue(shows(LAYER), "the HUD fades out");
        game.tick(30);
        assertFalse(shows(LAYER));
    }
}
