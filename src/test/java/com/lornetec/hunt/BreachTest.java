/*
 * Tests that a hunting Hunter breaks into cover where the player hides, and breaks only weak
 * blocks. Each test builds an enclosure, calls huntedUpClose to start a hunt with the Hunter
 * close, then uses tickUntil to wait up to 600 ticks for a block to turn to air. broken lists
 * which of the given positions are now air.
 */
package com.lornetec.hunt;

import static com.lornetec.config.HunterConfig.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.StandInTerrain;

import org.junit.jupiter.api.Test;

class BreachTest extends HuntGameTest {

    private List<BlockPos> broken(List<BlockPos> blocks) {
        return blocks.stream().filter(pos -> game.server().overworld().getBlockState(pos).isAir()).toList();
    }

    private void huntedUpClose() {
        // Cover close to the player, so that it comes within breaching reach.
        SERVER.idealObserveDistance.set(6.0);
        game.command("/hunter hunt");
        // The hunt is started first; the close command then brings it in.
        game.command("/hunter close 30");
    }

    @Test
    void itBreaksIntoTheHutWhereThePlayerHides() {
        // The hut is 5 × 5 and four blocks high: the three wall layers have 16 blocks each, and
        // the roof has 25 blocks, giving 48 + 25 = 73 positions. The player is moved to the centre
        // of the 3 × 3 room inside.
        int x0 = StandInTerrain.HUT_X0, z0 = StandInTerrain.HUT_Z0, y0 = StandInTerrain.SURFACE;
        List<BlockPos> shell = new ArrayList<>();
        for (int x = x0; x < x0 + 5; x++) {
            for (int y = y0 + 1; y <= y0 + 4; y++) {
                for (int z = z0; z < z0 + 5; z++) {
                    if (x == x0 || x == x0 + 4 || z == z0 || z == z0 + 4 || y == y0 + 4) shell.add(new BlockPos(x, y, z));
                }
            }
        }
        game.teleport(x0 + 2.5, y0 + 1, z0 + 2.5);
        huntedUpClose();

        // Any block of the shell broken counts as a breach, and a breach sound must be playing.
        assertTrue(tickUntil(600, () -> !broken(shell).isEmpty()));
        assertTrue(game.client().getSoundManager().describePlaying().stream()
                .anyMatch(sound -> sound.startsWith("stalker:breach_")));
    }

    @Test
    void aDoorGoesWholeWhileStoneStands() {
        // A stone corridor two blocks deep, shut by a door: only the door is weak.
        BlockPos feet = game.player().blockPosition(), door = feet.south().south();
        // Stone sits two blocks above the player and the next block south, roofing the corridor at
        // head height plus one.
        List<BlockPos> walls = new ArrayList<>(List.of(feet.above(2), feet.south().above(2)));
        for (BlockPos pos : List.of(feet.north(), feet.east(), feet.west(), feet.south().east(), feet.south().west(),
                door.east(), door.west())) {
            walls.addAll(List.of(pos, pos.above()));
        }
        walls.forEach(pos -> set(pos, Blocks.STONE));
        set(door, Blocks.OAK_DOOR);
        set(door.above(), Blocks.OAK_DOOR);
        // From the wall tops it can reach the player; it must not kill them before it comes through.
        SERVER.attackDamage.set(0.0);
        SERVER.jumpscareDamage.set(0.0);
        huntedUpClose();

        assertTrue(tickUntil(600, () -> !broken(List.of(door)).isEmpty()));
        // Breaking the lower door half must take the upper half too.
        assertEquals(List.of(door.above()), broken(List.of(door.above())), "its other half goes with it");
        // No stone position may be air, so only the door was weak.
        assertEquals(List.of(), broken(walls));
    }

    private void set(BlockPos pos, Block block) {
        // Flag 3 both updates neighbours and sends the change to clients.
        game.server().overworld().setBlock(pos, block.defaultBlockState(), 3);
    }
}
