/*
 * Game tests for the ways a hunt ends: the player is killed by the hunter, the hunter is killed,
 * the hunter falls into the void, or the player leaves the server. Each test starts a hunt through
 * the /hunter commands. It then checks that HuntManager no longer holds a hunt for the player.
 * Where relevant, it also checks the profile counters kept by ProfileManager or the profile store
 * written when the player leaves.
 */
package com.lornetec.hunt;

import static com.lornetec.config.HunterConfig.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.ai.ProfileManager;
import com.lornetec.config.PersistMode;
import com.lornetec.entity.HunterEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

class DeathAndLogoutTest extends HuntGameTest {

    /**
     * Starts a hunt and moves the hunter to 20 blocks. It then waits up to 100 ticks for a
     * HunterEntity to exist in the overworld, failing the test if none appears.
     */
    private HunterEntity huntedUpClose() {
        game.command("/hunter hunt");
        game.command("/hunter close 20");
        assertTrue(tickUntil(100, () -> hunter() != null));
        return hunter();
    }

    @Test
    void beingKilledEndsTheHunt() {
        // With 100 attack damage one strike kills the player. The hunt must therefore end within
        // 400 ticks, with one death and no escape in the profile.
        SERVER.attackDamage.set(100.0);
        huntedUpClose();

        assertTrue(tickUntil(400, () -> hunt() == null));
        assertTrue(game.newChat().contains("Tester was slain by Hunter"));
        assertEquals(1, ProfileManager.get(game.server().overworld()).peek(game.player().getUUID()).getProfile().getDeaths());
        assertEquals(0, ProfileManager.get(game.server().overworld()).peek(game.player().getUUID()).getProfile().getEscapes());
        assertNull(hunter(), "it leaves with the hunt");
    }

    @Test
    void killingTheHunterEndsTheHuntAndDropsTheQueuedNext() {
        // A zero cooldown and a 20-tick check interval would let the queued hunt start almost at
        // once. The later null checks therefore show that killing the hunter is what dropped it.
        SERVER.minTicksBetweenHunts.set(0);
        SERVER.huntCheckIntervalTicks.set(20);
        HunterEntity hunter = huntedUpClose();
        HuntManager.get().queueHunt(game.player().getUUID());

        // hurt returns true only if the damage was taken. 10,000 kills the hunter outright, and
        // the next line shows the hunt ended within that call, before any tick.
        assertTrue(hunter.hurt(game.player().damageSources().playerAttack(game.player()), 10_000.0F));
        assertNull(hunt());
        // Waits until either the dying body is gone or a hunt reappears, so the next assertion
        // catches a hunt that re-adopted the body.
        assertTrue(tickUntil(100, () -> hunt() != null || hunter() == null));
        assertNull(hunt(), "the dying body is not adopted");
        game.tick(40);
        assertNull(hunt(), "no hunt follows a kill");
        // The hunt that ended by the kill still counts as one encounter.
        assertEquals(1, ProfileManager.get(game.server().overworld()).peek(game.player().getUUID()).getProfile().getEncounters());
    }

    @Test
    void aHunterFallenOutOfTheWorldDies() {
        SERVER.maxHealth.set(4.0);
        HunterEntity hunter = huntedUpClose();
        // With max health set to 4, the void damage at y -200, far below the world's bottom, must
        // kill it within 5 ticks.
        hunter.teleportTo(hunter.getX(), -200, hunter.getZ());

        assertTrue(tickUntil(5, hunter::isDeadOrDying), "the void reaches it");
        assertNull(hunt());
    }

    @Test
    void leavingEndsTheHuntAndWritesTheSharedStoreInGlobalMode() throws Exception {
        // In GLOBAL mode profiles go to stalker_global_profiles.dat in the server directory. The
        // file must not exist before the player leaves, so the test proves the logout wrote it.
        SERVER.persistMode.set(PersistMode.GLOBAL);
        game.command("/hunter hunt");
        UUID id = game.player().getUUID();
        Path store = game.server().getServerDirectory().resolve("stalker_global_profiles.dat");
        assertFalse(Files.exists(store));

        // Removing the player from the player list logs them out. Nothing is ticked after it, so
        // ending the hunt and writing the store must both happen during this call.
        game.server().getPlayerList().remove(game.player());

        assertNull(HuntManager.get().getHunt(id));
        // The store is compressed NBT holding a Models list of compound tags (type 10). Its first
        // entry must carry the id of the player who left.
        CompoundTag saved = NbtIo.readCompressed(store, NbtAccounter.unlimitedHeap()).getList("Models", 10).getCompound(0);
        assertEquals(id, saved.getUUID("Player"));
    }
}
