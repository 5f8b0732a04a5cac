/*
 * Game tests that a hunt clears ordinary monsters around the hunted player. Zombies present at
 * night are removed within 10 ticks of the hunt starting, and none appear for the next 400 ticks.
 * Named zombies, persistence-required zombies and zombies beyond isolationRadius are left in
 * place. The helpers count zombies in the overworld and spawn one at a given x and z at y 64.
 */
package com.lornetec.hunt;

import static com.lornetec.config.HunterConfig.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class IsolationTest extends HuntGameTest {

    private long zombies() {
        return game.server().overworld().getAllEntities().stream().filter(Zombie.class::isInstance).count();
    }

    private Zombie zombie(double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(game.server().overworld());
        zombie.moveTo(x, 64, z, 0, 0);
        game.server().overworld().addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void noMonsterAppearsAroundAHuntedPlayerAtNight() {
        SERVER.approachBlocksPerSecond.set(0.1);
        // Time 13000 is night, so natural spawning should bring zombies within 400 ticks before
        // any hunt starts. That shows there is something to clear.
        game.time(13000);
        assertTrue(tickUntil(400, () -> zombies() > 0), "monsters come at night");

        game.command("/hunter hunt");
        game.tick(10);
        assertEquals(0, zombies(), "the ones around are gone");

        // Spawn attempts (every 100 ticks) fall between the hunt's passes (every 10), so a spawn that
        // was let through would be seen before the next pass clears it.
        ServerLevel level = game.server().overworld();
        // The extra 5 ticks shift the game clock so that spawn attempts and the hunt's passes do
        // not fall on the same tick.
        level.setGameTime(level.getGameTime() + 5);
        for (int t = 0; t < 400; t++) {
            game.tick(1);
            assertEquals(0, zombies(), "tick " + t);
        }
    }

    @Test
    void namedPersistentAndFarMobsAreLeftAlone() {
        // Of the four zombies only this plain one, 10 blocks out on each axis, is both inside the
        // radius and free of a name or persistence, so only it must go.
        Zombie plain = zombie(10, 10);
        Zombie named = zombie(-10, 10);
        named.setCustomName(Component.literal("Bob"));
        Zombie kept = zombie(10, -10);
        kept.setPersistenceRequired();
        // isolationRadius plus 10 puts this zombie just outside the cleared area, showing the
        // clearing stops at that radius.
        Zombie far = zombie(SERVER.isolationRadius.get() + 10, 0);

        game.command("/hunter hunt");
        game.tick(10);

        assertTrue(plain.isRemoved());
        assertFalse(named.isRemoved());
        assertFalse(kept.isRemoved());
        assertFalse(far.isRemoved());
    }
}
