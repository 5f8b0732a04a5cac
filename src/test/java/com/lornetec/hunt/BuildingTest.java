/*
 * Tests that a Hunter's pursuit stops the player from placing or breaking blocks, that creative
 * mode is exempt, and that two server settings widen or lift the lock. Actions go through
 * game.place and game.breakBlock, which return whether the action went through; the world is then
 * checked to confirm nothing changed.
 */
package com.lornetec.hunt;

import static com.lornetec.config.HunterConfig.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class BuildingTest extends HuntGameTest {

    /**
     * The block below this spot is grass, as the break test asserts.
     */
    private static final BlockPos BESIDE = new BlockPos(2, 64, 2);

    @Test
    void whileItHuntsNothingIsBuiltOrBrokenSaveInCreative() {
        SERVER.announceDistance.set(false); // its distance lines would take the action bar
        game.command("/hunter hunt");
        game.command("/hunter close 30");
        // Building is only locked once the hunt is in pursuit, so the test waits for it.
        assertTrue(tickUntil(200, () -> hunt().state.isPursuit()));

        assertFalse(game.place("stone", BESIDE));
        assertEquals("Not now. It is hunting you.", game.actionBar());
        assertFalse(game.breakBlock(BESIDE.below()));
        // The refused break leaves the grass and the refused placement leaves air.
        assertEquals(Blocks.GRASS_BLOCK, game.server().overworld().getBlockState(BESIDE.below()).getBlock());
        assertTrue(game.server().overworld().getBlockState(BESIDE).isAir());

        game.player().setGameMode(GameType.CREATIVE);
        assertTrue(game.place("stone", BESIDE));
    }

    @Test
    void onlyAPursuitLocksBuildingUnlessConfiguredOtherwise() {
        game.command("/hunter hunt");
        // A hunt with no pursuit yet does not lock building by default.
        assertTrue(game.place("stone", BESIDE), "it is still far away");

        SERVER.restrictOnlyDuringPursuit.set(false);
        // With restrictOnlyDuringPursuit off, any hunt locks building, so breaking the stone just
        // placed is refused.
        assertFalse(game.breakBlock(BESIDE));

        SERVER.restrictBuilding.set(false);
        // With restrictBuilding off, nothing is locked.
        assertTrue(game.breakBlock(BESIDE));
    }
}
