/*
 * Turns a chat message into a hunter reply in two steps. classify lowercases the text and maps it
 * to an Intent by looking for fixed substrings. respond then picks a Reply for that Intent from
 * the hunt's state and distance and from the PlayerModel's counters. Neither method keeps state,
 * and all randomness comes from the RandomSource passed in.
 */
package com.lornetec.dialogue;

import com.lornetec.ai.PlayerModel;
import com.lornetec.ai.PlayerProfile;
import com.lornetec.config.HunterConfig;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntState;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * The hunter answers when spoken to, using the model to pick replies that
 * reflect what it has seen of the player.
 *
 * Matching is a plain check for a fixed set of phrases.
 *
 * Replies are expressed as translation keys rather than finished strings.
 *
 * UNKNOWN can answer with null, which means "give no reply".
 */
public final class ChatResponder {

    public enum Intent {
        GREETING,
        LOCATION,
        IDENTITY,
        PURPOSE,
        THREAT,
        PLEA,
        INSULT,
        /** "You'll never catch me" and its relatives. */
        DEFIANCE,
        UNKNOWN
    }

    /**
     * A reply, as a translation key plus an optional argument for the line.
     *
     * @param key language key to show
     * @param argument value for the line, or null when there is none
     */
    public record Reply(String key, Object argument) {}

    private ChatResponder() {
    }

    /** The first matching classification wins. */
    public static Intent classify(String raw) {
        // Locale.ROOT keeps the lowercasing independent of the server's default locale, so phrase
        // matching behaves the same everywhere.
        String t = raw.toLowerCase(Locale.ROOT);

        // Groups are tested in order and a message that matches several takes the earliest. So
        // "please, where are you" is LOCATION, and "stop being stupid" is PLEA because the plea
        // group runs before the insult group.
        if (t.contains("where are you") || t.contains("where r u")
                || t.contains("where you") || t.contains("wheres") || t.contains("where is")) {
            return Intent.LOCATION;
        }
        if (t.contains("who are you") || t.contains("what are you")
                || t.contains("who r u") || t.contains("your name") || t.contains("whats your name")) {
            return Intent.IDENTITY;
        }
        if (t.contains("what do you want") || t.contains("why me") || t.contains("why are you")
                || t.contains("what do u want") || t.contains("leave me")) {
            return Intent.PURPOSE;
        }
        if (t.contains("kill you") || t.contains("i'll kill") || t.contains("ill kill")
                || t.contains("fight me") || t.contains("come at me") || t.contains("kill u")) {
            return Intent.THREAT;
        }
        if (t.contains("please") || t.contains("stop") || t.contains("sorry")
                || t.contains("help") || t.contains("no no") || t.contains("spare")) {
            return Intent.PLEA;
        }
        if (t.contains("stupid") || t.contains("ugly") || t.contains("trash")
                || t.contains("weak") || t.contains("loser") || t.contains("dumb")
                || t.contains("bad")) {
            return Intent.INSULT;
        }
        if (t.contains("not scared") || t.contains("cant catch") || t.contains("can't catch")
                || t.contains("never get me") || t.contains("won't get me")
                || t.contains("wont get me") || t.contains("too slow")) {
            return Intent.DEFIANCE;
        }
        // Greetings are checked last. "hi" and "yo" count only alone or followed by a space, so
        // "hi there" is a greeting while "hi!" falls through to UNKNOWN; the other words match
        // anywhere in the text.
        if (t.contains("hello") || t.contains("hi ") || t.equals("hi")
                || t.contains("hey") || t.contains("yo ") || t.equals("yo")
                || t.contains("sup")) {
            return Intent.GREETING;
        }
        return Intent.UNKNOWN;
    }

    public static Reply respond(Intent intent, Hunt hunt, PlayerModel model,
                                ServerPlayer player, RandomSource r) {
        // p is null whenever model is null, so each branch that reads p or model checks for null
        // first and falls back to the plain key.
        PlayerProfile p = model == null ? null : model.getProfile();
        // Rounded up, so a reported 12.1 blocks becomes 13; hunt must not be null because this
        // runs before any intent is looked at.
        int dist = (int) Math.ceil(hunt.reportedDistance);

        return switch (intent) {
            case GREETING -> key("greeting.plain");
            case LOCATION -> {
                // A LOST hunt gives the lost line even at short range. Otherwise a rounded
                // distance at or below the configured close range gives the close line, and
                // anything beyond names the distance: with a threshold of 16, 16.4 blocks becomes
                // 17 and yields the far line with argument 17.
                if (hunt.state == HuntState.LOST) {
                    yield key("location.lost");
                }
                if (dist <= HunterConfig.SERVER.closeRangeThreshold.get()) {
                    yield key("location.close");
                }
                yield arg("location.far", dist);
            }
            case IDENTITY -> (model != null && model.getSamplesSeen() > 500)
                    ? arg("identity.studied", model.getSamplesSeen())
                    : key("identity.plain");
            case PURPOSE -> (p != null && p.getDeaths() > 0)
                    ? arg("purpose.again", p.getDeaths())
                    : key("purpose.plain");
            // Threat needs at least two deaths while purpose needs only one, so with a single
            // death PURPOSE mentions it and THREAT stays plain.
            case THREAT -> (p != null && p.getDeaths() >= 2)
                    ? arg("threat.deaths", p.getDeaths())
                    : key("threat.plain");
            case PLEA -> (p != null && p.getEscapes() > 0)
                    ? key("plea.escaped_before")
                    : key("plea.plain");
            case INSULT -> key("insult.plain");
            // Ambush readiness takes precedence over a known safehouse; only when neither holds is
            // the plain defiance line used.
            case DEFIANCE -> (model != null && model.canAmbush())
                    ? key("defiance.predicted")
                    : (p != null && p.favouredSafehouse() != null)
                            ? key("defiance.safehouse")
                            : key("defiance.plain");
            // nextFloat lies in [0, 1), so about 65% of unrecognised messages get null, meaning no
            // reply; the rest get unknown.1, unknown.2 or unknown.3 with equal chance.
            case UNKNOWN -> r.nextFloat() > 0.35f
                    ? null
                    : key("unknown." + (1 + r.nextInt(3)));
        };
    }

    /**
     * key and arg store the given string unchanged as the Reply key; key leaves the argument null.
     */
    private static Reply key(String suffix) {
        return new Reply(suffix, null);
    }

    private static Reply arg(String suffix, Object argument) {
        return new Reply(suffix, argument);
    }
}
