/*
 * Checks that a Hunter's voice line travels from DialogueDirector on the server, through the
 * network, to the caption the client draws, by reading the rendered frame as text. hunterAt sends
 * a HUNTING sync so the client draws the hunt HUD, then builds a Hunter that never ticks by
 * itself. speak asks a director for a line, advances one tick and reads the caption back. Each
 * test sets dialogueChance and cooldowns on the shared server config first, because the director's
 * roll and timers read them.
 */
package com.lornetec.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.ai.PlayerProfile;
import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.DialogueBank;
import com.lornetec.dialogue.DialogueCategory;
import com.lornetec.dialogue.DialogueDirector;
import com.lornetec.entity.HunterEntity;
import com.lornetec.hunt.HuntState;
import com.lornetec.network.HuntSyncPacket;
import com.lornetec.network.ModNetwork;
import com.lornetec.registry.ModEntities;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** Voice lines: DialogueDirector's rules, the packet, and the caption the client draws. */
class DialogueCaptionTest extends GameTest {

    /** The caption line of the hunt HUD: pale text 58 px above the bottom of the 270 px GUI. */
    private static final Pattern CAPTION = Pattern.compile("  text \"(.*)\" at [-\\d.]+,212 #[0-9a-f]{2}dcdce4");

    /**
     * The pattern must match the whole line, not just a part of it, so the indent, the fixed y of
     * 212 and the colour all have to agree; returns the quoted text of the first such line, or
     * null when no caption is drawn this frame.
     */
    private String caption() {
        for (String line : game.frame()) {
            Matcher m = CAPTION.matcher(line);
            if (m.matches()) return m.group(1);
        }
        return null;
    }

    /**
     * Keys are turned into the text the client would show, so assertions compare captions against
     * real lines rather than against translation keys.
     */
    private static List<String> lines(String... keys) {
        return Arrays.stream(keys).map(k -> Language.getInstance().getOrDefault("stalker.line." + k)).toList();
    }

    /**
     * A Hunter beside the player, not in the world: it speaks only when a test asks it to. The
     * client is told of a hunt, as captions belong to the hunt HUD.
     */
    private HunterEntity hunterAt(double east, double south) {
        // Without this sync the client has no hunt and draws no HUD, so no caption line could ever
        // appear.
        ModNetwork.sendToPlayer(new HuntSyncPacket(HuntState.HUNTING, 30.0F, 0.3F, -1), game.player());
        HunterEntity hunter = ModEntities.HUNTER.get().create(game.server().overworld());
        hunter.setPos(game.player().getX() + east, game.player().getY(), game.player().getZ() + south);
        // The target id ties the Hunter to the test player; LEARNED_TAUNT later reads this
        // player's profile through getTargetModel.
        hunter.setTargetPlayerId(game.player().getUUID());
        return hunter;
    }

    private String speak(DialogueDirector director, HunterEntity hunter, DialogueCategory category) {
        director.request(hunter, category);
        // One tick lets the packet reach the client and be drawn before the frame is read.
        game.tick(1);
        return caption();
    }

    @Test
    void aHuntLineReachesTheCaption() {
        // A chance of 1.0 makes every roll succeed; the live hunt still decides when to ask, hence
        // the wait of up to 300 ticks.
        HunterConfig.SERVER.dialogueChance.set(1.0);
        game.command("/hunter hunt");
        game.tick(20);
        game.command("/hunter close 10");
        String caption = null;
        for (int i = 0; i < 300 && caption == null; i++) {
            game.tick(1);
            caption = caption();
        }
        assertNotNull(caption, "the Hunter spoke and the client shows the line");
        // A blank caption or one still holding the key prefix means the line was never translated.
        assertFalse(caption.isBlank() || caption.contains("stalker.line."), caption);
    }

    @Test
    void cooldownsHoldEvenForcedLinesAndForcingLastsUntilSpoken() {
        // A chance of 0.0 makes every unforced roll fail, so any line that appears later came from
        // force.
        HunterConfig.SERVER.dialogueChance.set(0.0);
        HunterConfig.SERVER.dialogueCooldownTicks.set(20);
        HunterEntity hunter = hunterAt(0, 5);
        DialogueDirector director = new DialogueDirector();

        assertNull(speak(director, hunter, DialogueCategory.STALKING), "a failed roll says nothing");

        director.force(DialogueCategory.WITHDRAW);
        String withdraw = speak(director, hunter, DialogueCategory.WITHDRAW);
        assertTrue(lines("withdraw.later", "withdraw.sleep_well", "withdraw.know_where").contains(withdraw), withdraw);
        assertTrue(game.client().getSoundManager().describePlaying().stream()
                .anyMatch(s -> s.startsWith("stalker:voice_withdraw hostile")), "the line is heard too");

        director.force(DialogueCategory.PRE_STRIKE);
        // The WITHDRAW caption is still on screen, so seeing it unchanged proves no new line was
        // spoken during the 20-tick shared cooldown.
        assertEquals(withdraw, speak(director, hunter, DialogueCategory.PRE_STRIKE), "the shared cooldown holds a forced line");
        // These 20 ticks clear the shared cooldown; PRE_STRIKE was never spoken, so its force is
        // still pending.
        game.tick(20);
        String strike = speak(director, hunter, DialogueCategory.PRE_STRIKE);
        assertTrue(lines("pre_strike.now", "pre_strike.got_you", "pre_strike.done").contains(strike), "still forced: " + strike);

        // After 180 ticks the last caption, shown for 70 ticks, has faded, so null means nothing
        // new was spoken: the spent force no longer overrides the zero chance.
        game.tick(180);
        assertNull(speak(director, hunter, DialogueCategory.PRE_STRIKE), "spoken, the line is no longer forced");
        director.force(DialogueCategory.WITHDRAW);
        // WITHDRAW last spoke about 200 ticks ago, so its own cooldown must be longer than that.
        assertNull(speak(director, hunter, DialogueCategory.WITHDRAW), "WITHDRAW waits out its own cooldown");
    }

    @Test
    void learnedTauntsSayOnlyWhatIsTrueOfThePlayer() {
        HunterConfig.SERVER.dialogueChance.set(1.0);
        HunterEntity hunter = hunterAt(0, 5);
        DialogueDirector director = new DialogueDirector();

        // An empty profile gives the director nothing true to taunt with.
        assertNull(speak(director, hunter, DialogueCategory.LEARNED_TAUNT), "nothing is known of the player yet");
        PlayerProfile profile = hunter.getTargetModel().getProfile();
        for (int i = 0; i < 3; i++) profile.recordDeath();
        // The 30 s hold starts from the empty attempt above, so even three recorded deaths give no
        // taunt yet.
        assertNull(speak(director, hunter, DialogueCategory.LEARNED_TAUNT), "taunts are held off 30 s after finding nothing");

        // 600 ticks is 30 s at 20 ticks a second, just enough to end the hold.
        game.tick(600);
        String taunt = speak(director, hunter, DialogueCategory.LEARNED_TAUNT);
        assertTrue(lines("taunt.frequent_deaths.always_stop_here", "taunt.frequent_deaths.again").contains(taunt), taunt);
    }

    @Test
    void noLineIsPickedTwiceRunning() {
        // A fixed seed makes the 100 picks repeatable; each pick is passed the previous one and
        // must differ from it.
        RandomSource random = RandomSource.create(3);
        String last = "";
        for (int i = 0; i < 100; i++) {
            String next = DialogueBank.select(DialogueCategory.PRE_STRIKE, random, last);
            assertNotEquals(last, next);
            last = next;
        }
    }

    @Test
    void theCaptionPointsToTheSpeakerAndFades() {
        HunterConfig.SERVER.dialogueChance.set(1.0);
        game.turn(0, 0); // facing south: east is on the left

        // A fresh director for each call keeps one line's cooldown from silencing the next. A
        // Hunter 5 blocks east sits on the left, so the arrow leads the text; 5 blocks west puts
        // the arrow after it.
        assertTrue(speak(new DialogueDirector(), hunterAt(5, 0), DialogueCategory.FIRST_DETECTION).startsWith("◀ "));
        assertTrue(speak(new DialogueDirector(), hunterAt(-5, 0), DialogueCategory.FIRST_DETECTION).endsWith(" ▶"));
        String ahead = speak(new DialogueDirector(), hunterAt(0, 5), DialogueCategory.FIRST_DETECTION);
        assertFalse(ahead.contains("◀") || ahead.contains("▶"), ahead);

        // 70 ticks is 3.5 s, counted from the last speak.
        game.tick(70);
        assertNull(caption(), "a line is shown for 3.5 s");
    }
}
