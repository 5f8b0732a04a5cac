/*
 * Builds a scripted two-speaker chat exchange as a list of Components. Lines are chosen from the
 * StalkerModel's sweep rate and from the PlayerProfile's neglected bearing, safehouse, death and
 * escape counts, and preferred tactic. Each entry is formatted by Speaker.line. Apart from the
 * empty result for missing inputs, the list always holds the opening, one or two sweep lines and
 * the closing line, in that order.
 */
package com.lornetec.dialogue;

import com.lornetec.ai.HunterTactic;
import com.lornetec.ai.PlayerProfile;
import com.lornetec.ai.StalkerModel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The scripted exchange between the Stalker and the Hunter, which reads the
 * player's profile back as dialogue. Each speaker has its own colour.
 */
public final class HandoverDialogue {

    private enum Speaker {
        STALKER("entity.stalker.stalker", ChatFormatting.DARK_PURPLE),
        HUNTER("entity.stalker.hunter", ChatFormatting.DARK_RED);

        final String key;
        final ChatFormatting colour;

        Speaker(String key, ChatFormatting colour) {
            this.key = key;
            this.colour = colour;
        }

        /**
         * Builds a bold, coloured, translated speaker name, a dark grey space and the grey text.
         * Only the name is translated; the text is inserted literally, so the sentences stay in
         * English whatever the client language.
         */
        Component line(String text) {
            return Component.empty()
                    .append(Component.translatable(key).withStyle(colour, ChatFormatting.BOLD))
                    .append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(text).withStyle(ChatFormatting.GRAY));
        }
    }

    private HandoverDialogue() {
    }

    /**
     * @param stalker the model that was watching; when it or the profile is
     *                null the returned list is empty.
     */
    public static List<Component> build(PlayerProfile profile, StalkerModel stalker, String playerName) {
        // Up to ten lines are possible, so the list may grow past its starting capacity of eight.
        List<Component> lines = new ArrayList<>(8);
        if (profile == null || stalker == null) {
            return lines;
        }

        // The opening. Said by the Hunter, to the Stalker, about the player.
        lines.add(Speaker.HUNTER.line("Well?"));

        // Things it learned, read back.
        double sweep = stalker.sweepRate();
        // Below 0.25 and above 0.6 each add two lines, while anything from 0.25 to 0.6 adds one.
        if (sweep < 0.25) {
            lines.add(Speaker.STALKER.line("They walk like nothing is behind them. I stood in the open. Twice."));
            lines.add(Speaker.STALKER.line("The second time I waved."));
        } else if (sweep > 0.6) {
            lines.add(Speaker.STALKER.line("They check constantly. I have spent ten minutes behind a birch tree."));
            lines.add(Speaker.HUNTER.line("You chose this work."));
        } else {
            lines.add(Speaker.STALKER.line("They look around sometimes. Not usefully."));
        }

        double neglected = profile.neglectedBearing();
        // NaN stands for no known bearing, and then both lines are skipped.
        if (!Double.isNaN(neglected)) {
            lines.add(Speaker.STALKER.line("They never look " + describeBearing(neglected) + "."));
            lines.add(Speaker.HUNTER.line("Then that is where I will be. That was almost helpful of you."));
        }

        if (profile.favouredSafehouse() != null) {
            lines.add(Speaker.STALKER.line("They run to the same building every time. Every single time."));
            lines.add(Speaker.HUNTER.line("Predictability is a kind of courtesy. I will be inside it before they are."));
        }

        int deaths = profile.getDeaths();
        int escapes = profile.getEscapes();
        // Deaths win ties: 3 deaths and 3 escapes gives the death lines, 1 death and 4 escapes
        // gives the escape lines, and 0 deaths with 2 escapes adds nothing.
        if (deaths > 0 && deaths >= escapes) {
            lines.add(Speaker.HUNTER.line("I have had them " + deaths + " times now. They do not learn."));
            lines.add(Speaker.STALKER.line("Perhaps you are not being clear enough."));
        } else if (escapes > 2) {
            lines.add(Speaker.STALKER.line("They have got away from you. More than once, I hear."));
            lines.add(Speaker.HUNTER.line("Not with what you have just given me."));
        }

        // The Hunter's closing line, chosen by the preferred tactic.
        HunterTactic tactic = profile.preferredTactic();
        // The switch has no default branch, so a null tactic throws NullPointerException here.
        lines.add(switch (tactic) {
            case FLANK -> Speaker.HUNTER.line("Go and rest. " + playerName
                    + " will not see me coming. Evidently they see very little.");
            case PREDICT -> Speaker.HUNTER.line("Go and rest. I know where " + playerName
                    + " will be before they do.");
            case INTERCEPT -> Speaker.HUNTER.line("Go and rest. I will let myself into "
                    + playerName + "'s house and wait.");
            case RUSH -> Speaker.HUNTER.line("Go and rest. You have watched " + playerName
                    + " long enough. I am going to go and be less subtle about it.");
        });

        return lines;
    }

    private static String describeBearing(double degrees) {
        // Brings any angle into [0, 360), so -90 becomes 270 and 400 becomes 40. It then splits
        // the circle into four 90-degree sectors centred on 0, 90, 180 and 270, giving ahead,
        // right, behind and left.
        double d = ((degrees % 360) + 360) % 360;
        if (d < 45 || d >= 315) {
            return "ahead of themselves";
        }
        if (d < 135) {
            return "to their right";
        }
        if (d < 225) {
            return "behind themselves";
        }
        return "to their left";
    }
}
