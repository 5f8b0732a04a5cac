/*
 * Checks that learned player models outlive a world restart under each persistence mode. With the
 * world's configured mode, both the Hunter's profile and the Stalker's model come back. OFF keeps
 * neither. GLOBAL restores a player from the game-folder file even after the world's own profile
 * file is deleted. The data comes from real play driven by commands and ticks, so the counts
 * compared are whatever that run produced.
 */
package com.lornetec.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.config.HunterConfig;
import com.lornetec.config.PersistMode;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class PersistenceTest extends GameTest {

    private UUID id() {
        return game.player().getUUID();
    }

    private ProfileManager profiles() {
        return ProfileManager.get(game.server().overworld());
    }

    /** A Stalker event: the Stalker learns the player, then hands its intel to the Hunter. */
    private long watchThenExchange() {
        game.command("/stalker stalk");
        // Two hundred ticks of stalking let the Stalker observe the player; the first test needs
        // the resulting count to be above zero.
        game.tick(200);
        game.command("/stalker end");
        // The Stalker model's sample count is read before any restart, so callers can compare it
        // with the reloaded value.
        return StalkerManager.get().modelFor(game.player()).sampleCount();
    }

    @Test
    void whatTheStalkerAndTheHunterLearnedSurvivesARestart() {
        long watched = watchThenExchange();
        // peek returns the stored model without creating one, so a null later means nothing was
        // loaded.
        PlayerModel hunter = profiles().peek(id());
        long trained = hunter.getSamplesSeen();
        assertTrue(watched > 0 && trained > 0);
        assertTrue(hunter.getProfile().hasAttentionIntel());

        // Both counts and the attention intel must match after the restart, proving they were
        // saved and read back rather than rebuilt.
        game.restart();
        PlayerModel loaded = profiles().peek(id());
        assertEquals(trained, loaded.getSamplesSeen());
        assertTrue(loaded.getProfile().hasAttentionIntel());
        assertEquals(watched, StalkerManager.get().modelFor(game.player()).sampleCount());
    }

    @Test
    void offModeSavesNothing() {
        HunterConfig.SERVER.persistMode.set(PersistMode.OFF);
        watchThenExchange();

        // The world's own config says WORLD again, so anything saved would be read back now.
        game.restart();
        // Neither store has anything for this player: the Hunter's model is absent and the
        // Stalker's count is back to zero.
        assertNull(profiles().peek(id()));
        assertEquals(0, StalkerManager.get().modelFor(game.player()).sampleCount());
    }

    @Test
    void globalModeRestoresAPlayerFromTheSharedFileInAWorldThatNeverSawThem() throws Exception {
        HunterConfig.SERVER.persistMode.set(PersistMode.GLOBAL);
        // Saving the spec writes GLOBAL into the world's server config, so, unlike in the OFF
        // test, the mode survives the stop and start below.
        HunterConfig.SERVER_SPEC.save();
        // Ticking alone must give the Hunter's model samples; the trained > 0 check confirms it.
        game.tick(100);
        long trained = profiles().peek(id()).getSamplesSeen();
        assertTrue(trained > 0);
        // Another world has stored a player this one never saw.
        UUID other = UUID.randomUUID();
        // A hand-built file holding one fresh model for a random UUID, in the Models list layout
        // the store reads.
        CompoundTag stored = new CompoundTag();
        stored.put("Models", new ListTag());
        stored.getList("Models", Tag.TAG_COMPOUND).add(new PlayerModel(other).save());
        NbtIo.writeCompressed(stored, dir.resolve("stalker_global_profiles.dat"));

        game.stopWorld();
        // Two entries after the stop, the hand-written player and this one, show that saving
        // merges with the existing file rather than replacing it.
        assertEquals(2, NbtIo.readCompressed(dir.resolve("stalker_global_profiles.dat"), NbtAccounter.unlimitedHeap())
                .getList("Models", Tag.TAG_COMPOUND).size(), "the other world's player is kept");
        // Deleting the world's own profile file leaves the global file as the only source for this
        // player.
        Files.delete(game.worldDir().resolve("data").resolve("stalker_profiles.dat"));
        game.startWorld();
        // peek is null because nothing came from the world file. getOrCreate then pulls the player
        // from the global file, with the sample count trained before the stop.
        assertNull(profiles().peek(id()));
        assertEquals(trained, profiles().getOrCreate(id(), game.server()).getSamplesSeen());
    }
}
