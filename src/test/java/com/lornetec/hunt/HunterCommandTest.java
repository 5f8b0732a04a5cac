/*
 * Game tests for the /hunter operator command. They cover starting, moving in, inspecting and
 * ending a hunt, the permission level it needs, and its replies when no hunt exists or the
 * distance is out of range. The run helper reads away pending chat before sending the command, so
 * the list it returns holds only that command's replies.
 */
package com.lornetec.hunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HunterCommandTest extends HuntGameTest {

    private List<String> run(String command) {
        game.newChat();
        game.command(command);
        return game.newChat();
    }

    @Test
    void anOperatorBeginsBringsInInspectsAndEndsAHunt() {
        assertTrue(run("/hunter hunt").get(0).startsWith("Hunt begun on Tester from "));
        assertEquals(HuntState.APPROACHING, hunt().state);

        assertEquals(List.of("Moved it to 30 blocks, behind you."), run("/hunter close 30"));
        Vec3 it = hunt().virtualPos;
        assertEquals(game.player().getX(), it.x, 1.0E-3);
        // Behind means the same x and a lower z. With close 30 the position must lie more than 26
        // and at most 30 blocks back along z.
        assertTrue(it.z < game.player().getZ() - 26 && it.z >= game.player().getZ() - 30, "behind: " + it);

        // status prints a padded line starting with the word hunt and the state, and just
        // "dormant" once no hunt exists.
        assertTrue(run("/hunter status").get(0).startsWith("hunt       APPROACHING  "));
        assertEquals(List.of("Tester is already being hunted. Use /hunter close to bring it in."),
                run("/hunter hunt Tester"));

        assertEquals(List.of("Hunt ended."), run("/hunter end"));
        assertNull(hunt());
        assertEquals("hunt       dormant", run("/hunter status").get(0));
    }

    @Test
    void onlyPermissionLevelTwoMayUseIt() {
        game.player().setPermissionLevel(1);
        // Below level 2 the hunter literal is refused as if unknown. The reply names the word
        // hunter, and no hunt begins.
        assertEquals(List.of("Unknown or incomplete command: hunter"), run("/hunter hunt"));
        assertNull(hunt());

        game.player().setPermissionLevel(2);
        run("/hunter hunt");
        assertNotNull(hunt());
    }

    @Test
    void refusesWithoutAHuntAndOutsideTwoToTwoThousandBlocks() {
        assertEquals(List.of("No active hunt."), run("/hunter end"));
        assertEquals(List.of("No active hunt. Run /hunter hunt first."), run("/hunter close"));

        run("/hunter hunt");
        // close takes an integer from 2 to 2000. Values outside that range are refused by the
        // argument parser with its own message before the command runs, and with no number the
        // command uses 40.
        assertEquals(List.of("Integer must not be less than 2, found 1"), run("/hunter close 1"));
        assertEquals(List.of("Integer must not be more than 2000, found 2001"), run("/hunter close 2001"));
        assertEquals(List.of("Moved it to 40 blocks, behind you."), run("/hunter close"));
    }
}
