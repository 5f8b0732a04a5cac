/*
 * Starts a world, confirms that the hunt and stalker managers exist, switches persistence to
 * GLOBAL and creates one player profile. It then stops the world and expects both managers to be
 * gone and the shared profile file to exist in the game folder.
 */
package com.lornetec;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.ai.ProfileManager;
import com.lornetec.ai.StalkerManager;
import com.lornetec.config.HunterConfig;
import com.lornetec.config.PersistMode;
import com.lornetec.hunt.HuntManager;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 3: server start starts both managers; stopping flushes the global store and stops them. */
class ServerLifecycleTest extends GameTest {

    @Test
    void managersLiveWithTheServerAndStoppingFlushesTheGlobalStore() {
        assertNotNull(HuntManager.get());
        assertNotNull(StalkerManager.get());
        HunterConfig.SERVER.persistMode.set(PersistMode.GLOBAL);
        // Creating a profile while the mode is GLOBAL gives the global store an entry before
        // shutdown.
        ProfileManager.get(game.player().serverLevel()).getOrCreate(game.player().getUUID(), game.server());

        game.stopWorld();
        assertNull(HuntManager.get());
        assertNull(StalkerManager.get());
        // The file is looked for in the game folder, not the world folder.
        assertTrue(Files.exists(dir.resolve("stalker_global_profiles.dat")));
    }
}
