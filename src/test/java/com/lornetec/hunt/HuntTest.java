/*
 * Game tests for the hunt's life cycle on the server and what the client sees of it. They cover a
 * rolled hunt passing through its states, queued hunts in scheduled mode, the cooldown between
 * hunts, losing the trail, an ambush from a flank the player never watches, and a chase falling
 * back when it loses the player. Each test sets HunterConfig.SERVER values, drives the game tick
 * by tick, and reads the hunt's state from HuntManager and the client's from ClientHuntState.
 */
package com.lornetec.hunt;

import static com.lornetec.config.HunterConfig.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.ai.ProfileManager;
import com.lornetec.client.ClientHuntState;
import com.lornetec.entity.goal.HunterChaseGoal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class HuntTest extends HuntGameTest {

    @Test
    void aRolledHuntApproachesChasesStrikesAndWithdraws() {
        // Random rolls instead of scheduling, a spawn 100 to 128 blocks off, a fast approach, a
        // 200-tick cap and no trail loss keep the whole cycle short. That lets it fit the
        // 1500-tick loop below.
        SERVER.scheduledHunts.set(false);
        SERVER.hardcoreHunted.set(true);
        SERVER.huntCheckIntervalTicks.set(20);
        SERVER.minSpawnDistance.set(100);
        SERVER.maxSpawnDistance.set(128);
        SERVER.approachBlocksPerSecond.set(100.0);
        SERVER.materializeDistance.set(16);
        SERVER.maxHuntDurationTicks.set(200);
        SERVER.attackDamage.set(1.0);
        SERVER.jumpscareDamage.set(0.0);
        SERVER.loseTrailChance.set(0.0);

        // seen gathers the server's states and clientSaw the client's, so the later containsAll
        // check proves every server state reached the client.
        Set<HuntState> seen = EnumSet.noneOf(HuntState.class), clientSaw = EnumSet.noneOf(HuntState.class);
        List<String> bar = new ArrayList<>();
        boolean darkness = false;
        float lowest = game.player().getHealth();
        // Runs until a hunt has been seen and has then ended, or until 1500 ticks pass. After each
        // tick it samples the state, darkness, the lowest health and every distinct action-bar
        // line.
        for (int t = 0; t < 1500 && (seen.isEmpty() || hunt() != null); t++) {
            game.tick(1);
            if (hunt() != null) seen.add(hunt().state);
            clientSaw.add(ClientHuntState.getState());
            darkness |= game.player().hasEffect(MobEffects.DARKNESS);
            lowest = Math.min(lowest, game.player().getHealth());
            if (game.actionBar() != null && !bar.contains(game.actionBar())) bar.add(game.actionBar());
        }

        // The equality demands exactly these four states, so reaching any other state, such as
        // LOST or AMBUSHING, fails the test.
        assertEquals(EnumSet.of(HuntState.APPROACHING, HuntState.STALKING, HuntState.HUNTING, HuntState.WITHDRAWING), seen);
        assertNull(hunt(), "the hunt ends once it has vanished");
        assertNull(hunter());
        assertTrue(lowest < game.player().getMaxHealth(), "it struck");
        assertTrue(darkness);
        assertTrue(game.newChat().contains("It has found you. Run."));
        assertTrue(bar.stream().anyMatch(line -> line.endsWith("blocks. RUN.")), bar::toString);
        assertTrue(clientSaw.containsAll(seen), clientSaw::toString);
        // One more tick lets the client learn that the hunt is over and fall back to DORMANT.
        game.tick(1);
        assertEquals(HuntState.DORMANT, ClientHuntState.getState());
    }

    @Test
    void scheduledModeStartsOnlyAQueuedHuntThatHasNotExpired() {
        SERVER.hardcoreHunted.set(true);
        SERVER.huntCheckIntervalTicks.set(20);
        game.tick(40);
        assertNull(hunt(), "no roll in scheduled mode");

        HuntManager.get().queueHunt(game.player().getUUID());
        // Moving game time on by 24,001 ticks, one more than a Minecraft day, makes the queued
        // hunt expire before the next check.
        game.server().overworld().setGameTime(game.server().overworld().getGameTime() + 24_001);
        game.tick(40);
        assertNull(hunt(), "a queued hunt expires after a day");

        HuntManager.get().queueHunt(game.player().getUUID());
        // A fresh queue is picked up at the next check, within the 20-tick interval.
        game.tick(20);
        assertEquals(HuntState.APPROACHING, hunt().state);
    }

    @Test
    void noHuntBeginsBeforeTheCooldownAfterTheLast() {
        SERVER.scheduledHunts.set(false);
        SERVER.hardcoreHunted.set(true);
        SERVER.huntCheckIntervalTicks.set(20);
        // The 300-tick cooldown counts from when /hunter end ran. A new hunt can only start at a
        // 20-tick check after that, so the wait lands between 300 and 320 ticks.
        SERVER.minTicksBetweenHunts.set(300);
        game.command("/hunter hunt");
        game.command("/hunter end");
        long ended = game.server().overworld().getGameTime();

        assertTrue(tickUntil(400, () -> hunt() != null));
        long waited = game.server().overworld().getGameTime() - ended;
        assertTrue(waited >= 300 && waited <= 320, "began " + waited + " ticks after the last");
    }

    @Test
    void farAwayItLosesTheTrailAndFakesItsSounds() {
        // Chances of 1.0 make trail loss and fake-outs happen without depending on a roll.
        SERVER.loseTrailChance.set(1.0);
        SERVER.loseTrailDurationTicks.set(40);
        SERVER.fakeOutChance.set(1.0);
        game.command("/hunter hunt");

        assertTrue(tickUntil(100, () -> hunt().state == HuntState.LOST));
        assertEquals("It has lost your trail. For now.", game.actionBar());
        // With the chance back at 0, the hunt returns to APPROACHING once the 40 ticks run out
        // instead of losing the trail again.
        SERVER.loseTrailChance.set(0.0);
        assertTrue(tickUntil(60, () -> hunt().state == HuntState.APPROACHING));

        // Fake-out sounds are found by their id prefix among the sounds playing on the client. The
        // null check after it shows they play while no hunter entity exists.
        assertTrue(tickUntil(100, () -> game.client().getSoundManager().describePlaying().stream()
                .anyMatch(sound -> sound.startsWith("stalker:fake_out"))));
        assertNull(hunter(), "it is nowhere near");
    }

    @Test
    void aPlayerWhoNeverWatchesAFlankIsAmbushedFromIt() {
        SERVER.learningEnabled.set(false);
        // The eight values give the first direction 0 and the rest 1, so one flank stands apart
        // from all others. Learning is off, so play cannot change this preset.
        ProfileManager.get(game.server().overworld()).getOrCreate(game.player().getUUID(), game.server())
                .getProfile().learnAttention(new double[] {0, 1, 1, 1, 1, 1, 1, 1}, 0.0, 1.0);
        game.command("/hunter hunt");
        game.command("/hunter close 40");

        assertTrue(tickUntil(400, () -> hunt().state == HuntState.AMBUSHING));
    }

    @Test
    void aChaseThatLosesSightOfThePlayerFallsBackToStalking() {
        game.command("/hunter hunt");
        game.command("/hunter close 20");
        assertTrue(tickUntil(100, () -> hunter() != null));
        // Forces HUNTING at the current game time and moves the player to y 40 on the same column.
        // The chase goal is then created and ticked by hand, apart from the entity's own AI.
        hunt().setState(HuntState.HUNTING, game.server().overworld().getGameTime());
        game.teleport(game.player().getX(), 40, game.player().getZ());

        HunterChaseGoal chase = new HunterChaseGoal(hunter());
        chase.start();
        // After 150 goal ticks the hunt must sit in STALKING even if the goal repaths on the tick
        // it gives up.
        for (int i = 0; i < 150; i++) chase.tick();
        assertEquals(HuntState.STALKING, hunt().state, "a repath on the same tick does not undo it");
    }
}
