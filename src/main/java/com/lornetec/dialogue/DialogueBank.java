/*
 * Holds the hunter's spoken lines as weighted string keys in two tables filled once by the static
 * initialiser: general lines by DialogueCategory and taunts by LearnedTell. select rolls within
 * one category's pool. selectTaunt first picks evenly among the tells that hold for the profile,
 * then rolls within that tell's pool. Both use the same weighted roll, which skips the key passed
 * as avoid so the previous line is not picked again straight away.
 */
package com.lornetec.dialogue;

import com.lornetec.ai.PlayerProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Everything the hunter can say, stored as language keys with weights.
 */
public final class DialogueBank {

    /**
     * Weight is relative: in a pool weighted 3, 3, 2, 2, 3, a weight-3 line is picked 3 times in
     * 13 when nothing is avoided.
     */
    private record Line(String key, int weight) {}

    /**
     * LEARNED_TAUNT gets no entry here, so select for it finds no pool and returns null; taunts
     * come only through selectTaunt.
     */
    private static final Map<DialogueCategory, List<Line>> LINES = new EnumMap<>(DialogueCategory.class);

    /** Kept apart from LINES because these name something specific about the player. */
    private static final Map<LearnedTell, List<Line>> TAUNTS = new EnumMap<>(LearnedTell.class);

    static {
        put(DialogueCategory.FIRST_DETECTION,
                line("first_detection.there_you_are", 3),
                line("first_detection.been_looking", 3),
                line("first_detection.walked_past", 2),
                line("first_detection.dont_stop", 2),
                line("first_detection.found", 3));

        put(DialogueCategory.STALKING,
                line("stalking.still_moving", 3),
                line("stalking.not_yet", 3),
                line("stalking.closer", 2),
                line("stalking.slower_today", 2),
                line("stalking.i_can_wait", 3),
                line("stalking.watching", 2));

        put(DialogueCategory.PROXIMITY,
                line("proximity.almost", 3),
                line("proximity.breathing", 2),
                line("proximity.nowhere_left", 2),
                line("proximity.right_here", 3),
                line("proximity.stop_running", 2));

        put(DialogueCategory.PLAYER_HID,
                line("player_hid.clever", 3),
                line("player_hid.thats_new", 2),
                line("player_hid.hold_that", 2),
                line("player_hid.ill_find_it", 3),
                line("player_hid.take_your_time", 2));

        put(DialogueCategory.PRE_STRIKE,
                line("pre_strike.now", 3),
                line("pre_strike.got_you", 3),
                line("pre_strike.done", 2));

        put(DialogueCategory.WITHDRAW,
                line("withdraw.later", 3),
                line("withdraw.sleep_well", 2),
                line("withdraw.know_where", 2));

        putTaunt(LearnedTell.FLEE_DIRECTION,
                line("taunt.flee_direction.same_way", 3),
                line("taunt.flee_direction.always_that_way", 2));
        putTaunt(LearnedTell.SAFEHOUSE,
                line("taunt.safehouse.same_house", 3),
                line("taunt.safehouse.waiting_inside", 3),
                line("taunt.safehouse.never_was_safe", 2));
        putTaunt(LearnedTell.NEVER_LOOKS_BACK,
                line("taunt.never_looks_back.never_look", 3),
                line("taunt.never_looks_back.right_behind", 2));
        putTaunt(LearnedTell.ALWAYS_LOOKS_BACK,
                line("taunt.always_looks_back.keep_checking", 3),
                line("taunt.always_looks_back.good", 2));
        putTaunt(LearnedTell.SLOW_TO_NOTICE,
                line("taunt.slow_to_notice.took_so_long", 3),
                line("taunt.slow_to_notice.watched_you", 2));
        putTaunt(LearnedTell.FREQUENT_DEATHS,
                line("taunt.frequent_deaths.always_stop_here", 3),
                line("taunt.frequent_deaths.again", 2));
    }

    private DialogueBank() {
    }

    private static Line line(String suffix, int weight) {
        return new Line(suffix, weight);
    }

    private static void put(DialogueCategory category, Line... lines) {
        LINES.put(category, Collections.unmodifiableList(List.of(lines)));
    }

    private static void putTaunt(LearnedTell tell, Line... lines) {
        TAUNTS.put(tell, Collections.unmodifiableList(List.of(lines)));
    }

    /**
     * Rolls a non-taunt line, avoiding the last one spoken.
     *
     * @return a language key, or null when the category has no lines
     */
    public static String select(DialogueCategory category, RandomSource r, String avoid) {
        return selectFrom(LINES.get(category), r, avoid);
    }

    /**
     * A sentence about something specific this player does, or null when none
     * of the tells hold for the profile yet. Callers must accept null.
     */
    public static String selectTaunt(PlayerProfile p, RandomSource r, String avoid) {
        // Every tell that holds counts equally, however many lines it has: with two tells holding,
        // each is picked half the time before its own weighted roll.
        List<LearnedTell> applicable = new ArrayList<>(LearnedTell.values().length);
        for (LearnedTell tell : LearnedTell.values()) {
            if (tell.holdsFor(p)) {
                applicable.add(tell);
            }
        }
        if (applicable.isEmpty()) {
            return null;
        }
        LearnedTell chosen = applicable.get(r.nextInt(applicable.size()));
        // If the chosen tell has no pool in TAUNTS, selectFrom returns null for it as well.
        return selectFrom(TAUNTS.get(chosen), r, avoid);
    }

    private static String selectFrom(List<Line> pool, RandomSource r, String avoid) {
        if (pool == null || pool.isEmpty()) {
            return null;
        }
        // The total leaves out the avoided line, so the roll is spread over the remaining weights
        // only.
        int total = 0;
        for (Line l : pool) {
            if (!l.key.equals(avoid)) {
                total += l.weight;
            }
        }
        // A total of zero means nothing is left once the avoided line is removed, as with a
        // one-line pool; the first line is then returned even though it matches avoid.
        if (total <= 0) {
            return pool.get(0).key;
        }
        // Subtracts weights until the roll goes negative. For FIRST_DETECTION with
        // "first_detection.found" avoided, the total is 10; a roll of 4 becomes 1 after the first
        // line and -2 after the second, selecting "first_detection.been_looking".
        int roll = r.nextInt(total);
        for (Line l : pool) {
            if (l.key.equals(avoid)) {
                continue;
            }
            roll -= l.weight;
            if (roll < 0) {
                return l.key;
            }
        }
        return pool.get(0).key;
    }
}
