/*
 * Tests jumpscares end to end: JumpscareDirector decides on the server, and the client shows a
 * face, a greeting text, a sting and an impact sound, and narrows the camera's field of view. One
 * test drives a real hunt into a catch, one triggers the Stalker's scare by command, and one calls
 * the director's triggers directly. The directly called triggers share a Hunt, so the order of
 * calls matters there: failed triggers first, then one that fires, then one that falls inside the
 * cooldown.
 */
package com.lornetec.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.client.hud.OperatingSystemName;
import com.lornetec.config.HunterConfig;
import com.lornetec.entity.HunterEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntManager;
import com.lornetec.jumpscare.JumpscareDirector;
import com.lornetec.registry.ModEntities;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Jumpscares: JumpscareDirector's triggers and cooldown, the packet, and what the client shows and plays. */
class JumpscareTest extends GameTest {

    /**
     * Both faces are drawn as blits, so frames are matched by line prefix.
     */
    private static final String FACE = "  blit stalker:textures/gui/hunter_face.png";

    private boolean shows(String prefix) {
        return game.frame().stream().anyMatch(line -> line.startsWith(prefix));
    }

    private boolean hears(String sound) {
        return game.client().getSoundManager().describePlaying().stream().anyMatch(s -> s.startsWith(sound + " "));
    }

    @Test
    void aCaughtPlayerSeesTheFaceAndHearsTheSting() {
        // No minimum chase and no damage, so the caught player lives to see the scare as soon as
        // the Hunter reaches them.
        HunterConfig.SERVER.minChaseTicksBeforeScare.set(0);
        HunterConfig.SERVER.attackDamage.set(0.0);
        HunterConfig.SERVER.jumpscareDamage.set(0.0);
        game.command("/hunter hunt");
        game.tick(20);
        game.command("/hunter close 6");
        Hunt hunt = HuntManager.get().getHunt(game.player().getUUID());
        // Every 40 ticks, if the Hunter is still more than 4 blocks off, the player is moved 1.5
        // blocks east of it; the loop ends as soon as the face is drawn, or after 400 ticks.
        for (int i = 1; i <= 400 && !shows(FACE); i++) {
            game.tick(1);
            Entity hunter = game.server().overworld().getEntity(hunt.entityId);
            if (i % 40 == 0 && hunter != null && hunter.distanceTo(game.player()) > 4) {
                game.teleport(hunter.getX() + 1.5, hunter.getY(), hunter.getZ()); // it lurks in cover: run into it
            }
        }

        List<String> frame = game.frame();
        assertTrue(frame.stream().anyMatch(line -> line.startsWith(FACE)), frame.toString());
        assertNotNull(OperatingSystemName.get());
        // The greeting shows whatever OperatingSystemName reports, so it must not be null.
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("  text \"Hello " + OperatingSystemName.get() + "\"")));
        assertTrue(hears("stalker:jumpscare_sting") && hears("stalker:jumpscare_impact"));
        String camera = frame.stream().filter(line -> line.startsWith("camera ")).findFirst().orElseThrow();
        // A field of view other than 70.0 shows the camera was punched in.
        assertFalse(camera.endsWith("fov 70.0"), "the view is punched in: " + camera);
    }

    @Test
    void theStalkersScareShowsItsOwnFace() {
        game.command("/stalker stalk");
        game.tick(5);
        game.command("/stalker takeheart");
        // A scare from /stalker takeheart draws the Stalker's face and never the Hunter's.
        assertTrue(shows("  blit stalker:textures/gui/stalker_face.png") && !shows(FACE));
    }

    @Test
    void aScareNeedsItsTriggerThenWaitsOutTheSilenceAndTheCooldown() {
        // A 10-tick silence beat must pass before a scare is shown.
        HunterConfig.SERVER.jumpscareSilenceBeatTicks.set(10);
        HunterEntity hunter = ModEntities.HUNTER.get().create(game.server().overworld());
        hunter.setPos(game.player().getX(), game.player().getY(), game.player().getZ() + 3);
        hunter.setTargetPlayerId(game.player().getUUID());
        HunterEntity far = ModEntities.HUNTER.get().create(game.server().overworld());
        far.setPos(game.player().getX(), game.player().getY(), game.player().getZ() + 8);
        // A fresh Hunt has had no chase time, so tryCatchPlayer below cannot fire.
        Hunt hunt = new Hunt(game.player().getUUID());

        JumpscareDirector.tryCatchPlayer(hunter, game.player(), hunt);
        // The far Hunter stands 8 blocks away, too far for a breach scare.
        JumpscareDirector.tryBreachScare(far, game.player(), hunt);
        JumpscareDirector.tryCornerTurn(hunter, game.player(), hunt, true);
        // Facing north, the Hunter 3 blocks south is behind the player, so the corner turn is not
        // looked at.
        game.turn(180, 0);
        JumpscareDirector.tryCornerTurn(hunter, game.player(), hunt, false);
        // 15 ticks is longer than the silence beat, so an empty screen here means none of the four
        // calls fired.
        game.tick(15);
        assertFalse(shows(FACE) || hears("stalker:jumpscare_sting"),
                "no scare: too short a chase, too far a breach, already in sight, not looked at");

        // Facing south, the player now looks straight at the Hunter, and the turn fires.
        game.turn(0, 0);
        JumpscareDirector.tryCornerTurn(hunter, game.player(), hunt, false);
        game.tick(5);
        assertFalse(shows(FACE) || hears("stalker:jumpscare_sting"), "the silence beat comes first");
        // Five plus five ticks equal the 10-tick silence beat.
        game.tick(5);
        assertTrue(shows(FACE) && hears("stalker:jumpscare_sting"));

        // The face is still up one tick later, so this breach did not start a fresh silence beat.
        JumpscareDirector.tryBreachScare(hunter, game.player(), hunt);
        game.tick(1);
        assertTrue(shows(FACE), "a scare within the cooldown does not restart the silence");
        game.tick(30);
        assertFalse(shows(FACE), "the face is gone once the scare has decayed");
    }
}
