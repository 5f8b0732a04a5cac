/*
 * Drives Stalker events through the integrated game with time jumps, commands and ticks, and
 * checks their course. It covers arrival from day two out of view, hiding behind a trunk with the
 * canopy stripped and later restored, darkness, a chat handover and a hunt. It also checks the
 * spacing of events in days, holding still while watched, a wave kept until reposition, leaves
 * returned when the entity is discarded, and attention read by bearing.
 */
package com.lornetec.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.config.HunterConfig;
import com.lornetec.entity.StalkerAnimState;
import com.lornetec.entity.StalkerEntity;
import com.lornetec.hunt.HuntManager;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StalkerEventTest extends GameTest {

    private ServerPlayer player;
    private StalkerManager stalkers;

    @BeforeEach
    void coverOnly() {
        player = game.player();
        stalkers = StalkerManager.get();
        // Open-ground and peek chances start at zero, so the Stalker goes only to cover and never
        // leans out unless a test raises them.
        HunterConfig.SERVER.stalkerOpenChance.set(0.0);
        HunterConfig.SERVER.stalkerPeekChance.set(0.0);
    }

    /**
     * Ticks one at a time until the condition holds, testing it before each tick. A condition that
     * is already true costs no ticks, and the assertion fails once cap ticks pass without it.
     */
    private void tickUntil(BooleanSupplier done, int cap) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < cap, "not reached in " + cap + " ticks");
            game.tick(1);
        }
    }

    /**
     * Counts leaf blocks in a square of side 2 × radius + 1, from the centre's level up 12 blocks.
     * A radius of 40 scans 81 × 81 × 13 = 85,293 positions.
     */
    private int leavesAround(BlockPos centre, int radius) {
        int n = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = 0; y <= 12; y++) {
                    if (game.server().overworld().getBlockState(centre.offset(x, y, z)).is(BlockTags.LEAVES)) n++;
                }
            }
        }
        return n;
    }

    @Test
    void fromDayTwoItArrivesOutOfViewHidesBehindATrunkAndHandsOverToTheHunter() {
        HunterConfig.SERVER.stalkerEventDurationTicks.set(400);
        HunterConfig.SERVER.huntCheckIntervalTicks.set(20);
        BlockPos spawn = player.blockPosition().below();
        // The leaf count around spawn before any event is the baseline that every stripped canopy
        // must be returned to.
        int leaves = leavesAround(spawn, 40);

        // At 24,000 ticks per day, time 24,000 is day 1 and 48,000 is day 2. The Stalker must
        // appear only from day 2.
        game.time(24_000);
        game.tick(100);
        assertNull(stalkers.entityFor(player), "nothing on day 1");

        game.time(48_000);
        tickUntil(() -> stalkers.entityFor(player) != null, 80);
        StalkerEntity stalker = stalkers.entityFor(player);
        // Builds a unit vector from the eyes to one block above the centre of the Stalker's block.
        // A dot product of at most 0.4 with the look vector means at least about 66 degrees off
        // the line of sight.
        Vec3 toIt = Vec3.atCenterOf(stalker.blockPosition()).add(0, 1, 0).subtract(player.getEyePosition()).normalize();
        assertTrue(player.getLookAngle().dot(toIt) <= 0.4, "arrives outside the player's view");

        tickUntil(() -> stalker.getAnimState() == StalkerAnimState.HIDDEN && stalker.isConcealedFrom(player), 400);
        // The area within 4 blocks around the block below it, up 12 blocks, must hold no leaves at
        // all.
        assertEquals(0, leavesAround(stalker.blockPosition().below(), 4), "the canopy over it is stripped");
        tickUntil(() -> player.hasEffect(MobEffects.DARKNESS), 40);

        // Reads the chat gathered so far and drops it, so the polling below looks only at lines
        // that arrive after this point.
        game.newChat();
        tickUntil(() -> stalker.isRemoved(), 400);
        assertNull(stalkers.entityFor(player));
        // Once the Stalker is removed, the full 40-block count must equal the baseline, not merely
        // the small area around it.
        assertEquals(leaves, leavesAround(spawn, 40), "every leaf is given back");
        tickUntil(() -> game.newChat().stream().anyMatch(l -> l.startsWith("Hunter ")), 200);
        // The hunt must begin within 100 ticks, which is five checks at the 20-tick interval set
        // above.
        tickUntil(() -> HuntManager.get().getHunt(player.getUUID()) != null, 100);
    }

    @Test
    void theNextEventWaitsOutTheIntervalInDays() {
        game.time(2 * 24_000);
        tickUntil(() -> stalkers.entityFor(player) != null, 80);
        game.command("/stalker end");

        // The first event falls on day 2. With an interval of N days, day 1 + N must stay quiet
        // and day 2 + N may bring the next one. For example, N = 3 leaves day 4 empty and allows
        // an event on day 5.
        game.time((1 + HunterConfig.SERVER.stalkerEventIntervalDays.get()) * 24_000L);
        // 120 ticks is longer than the 80 that arrival took, so the absence here is not just a
        // slow start.
        game.tick(120);
        assertNull(stalkers.entityFor(player));
        game.time((2 + HunterConfig.SERVER.stalkerEventIntervalDays.get()) * 24_000L);
        tickUntil(() -> stalkers.entityFor(player) != null, 80);
    }

    @Test
    void watchedFromBehindItsTrunkItHoldsStill() {
        game.command("/stalker stalk");
        StalkerEntity stalker = stalkers.entityFor(player);
        tickUntil(() -> stalker.getAnimState() == StalkerAnimState.HIDDEN && stalker.isConcealedFrom(player), 400);
        Vec3 at = stalker.position();

        // Looks straight at a point 3 blocks above the Stalker, so its hiding spot is in the
        // player's view.
        game.face(stalker.getX(), stalker.getY() + 3, stalker.getZ());
        // Any move now would lean out of cover.
        HunterConfig.SERVER.stalkerPeekChance.set(1.0);
        // Three reposition intervals give it three chances to move, and it must take none of them
        // while watched.
        game.tick(3 * HunterConfig.SERVER.stalkerRepositionIntervalTicks.get());
        assertEquals(StalkerAnimState.HIDDEN, stalker.getAnimState());
        assertEquals(at, stalker.position());

        // Turning 180 degrees takes the Stalker out of view, and within two intervals it must
        // leave HIDDEN.
        game.turn(player.getYRot() + 180, 0);
        tickUntil(() -> stalker.getAnimState() != StalkerAnimState.HIDDEN, 2 * HunterConfig.SERVER.stalkerRepositionIntervalTicks.get());
    }

    @Test
    void aWaveChosenInTheOpenHoldsUntilTheNextReposition() {
        // With both chances at 1, the Stalker is placed in the open and is already waving when the
        // command returns.
        HunterConfig.SERVER.stalkerOpenChance.set(1.0);
        HunterConfig.SERVER.stalkerWaveChance.set(1.0);
        game.command("/stalker stalk");
        StalkerEntity stalker = stalkers.entityFor(player);
        assertNotNull(stalker);
        assertEquals(StalkerAnimState.WAVE, stalker.getAnimState());
        Vec3 at = stalker.position();

        // Stopping 5 ticks short of the reposition interval checks that the wave and position hold
        // right up to the point where a reposition is due.
        game.tick(HunterConfig.SERVER.stalkerRepositionIntervalTicks.get() - 5);
        assertEquals(StalkerAnimState.WAVE, stalker.getAnimState());
        assertEquals(at, stalker.position());
    }

    @Test
    void aStalkerGoneWithoutAnEndingStillGivesBackItsLeaves() {
        BlockPos spawn = player.blockPosition().below();
        int leaves = leavesAround(spawn, 40);
        game.command("/stalker stalk");
        StalkerEntity stalker = stalkers.entityFor(player);
        tickUntil(() -> stalker.getAnimState() == StalkerAnimState.HIDDEN && stalker.isConcealedFrom(player), 400);
        assertEquals(0, leavesAround(stalker.blockPosition().below(), 4));

        // discard removes the entity without the event's ending, yet the leaves must still come
        // back within 40 ticks.
        stalker.discard();
        game.tick(40);
        assertNull(stalkers.entityFor(player));
        assertEquals(leaves, leavesAround(spawn, 40));
    }

    @Test
    void attentionIsReadAtTheBearingFromWhereThePlayerFaces() {
        // A fresh model is fed 300 observations while the player faces yaw -90. Bearings are taken
        // from the facing, so 0 is ahead and 180 is behind.
        StalkerModel model = new StalkerModel(player.getUUID());
        game.turn(-90, 0);
        for (int i = 0; i < 300; i++) model.observe(player, null);
        assertTrue(model.attentionAt(0) > 0.5f, "straight ahead is watched");
        assertTrue(model.attentionAt(180) < 0.5f, "behind is not");
    }
}
