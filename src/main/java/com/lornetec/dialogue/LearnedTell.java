package com.lornetec.dialogue;

import com.lornetec.ai.PlayerProfile;

/**
 * Something the Stalker claims to know about a particular player.
 *
 * <p>Each tell is a checkable statement about the model's profile, so a taunt
 * is only ever spoken when it is true of this player.
 */
public enum LearnedTell {

    FLEE_DIRECTION {
        @Override
        public boolean holdsFor(PlayerProfile profile) {
            // A negative direction is the profile's "no preference", the same value the status
            // command shows.
            return profile.favouredFleeDirection() >= 0;
        }
    },

    SAFEHOUSE {
        @Override
        public boolean holdsFor(PlayerProfile profile) {
            return profile.favouredSafehouse() != null;
        }
    },

    NEVER_LOOKS_BACK {
        @Override
        public boolean holdsFor(PlayerProfile profile) {
            // 20 * 60 * 20 is 24,000 ticks, 20 minutes, of watching before a low look-back rate
            // counts.
            return profile.getTicksObserved() > 20 * 60 * 20
                    && profile.getLookBackRate() < 0.05f;
        }
    },

    /** The opposite habit. */
    ALWAYS_LOOKS_BACK {
        @Override
        public boolean holdsFor(PlayerProfile profile) {
            // Unlike NEVER_LOOKS_BACK, this needs no minimum observation time.
            return profile.getLookBackRate() > 0.4f;
        }
    },

    SLOW_TO_NOTICE {
        @Override
        public boolean holdsFor(PlayerProfile profile) {
            // 400 ticks is 20 seconds.
            return profile.getNoticeDelayTicks() > 400f;
        }
    },

    FREQUENT_DEATHS {
        @Override
        public boolean holdsFor(PlayerProfile profile) {
            return profile.getDeaths() >= 3;
        }
    };

    /** Truth of this observation against the player's own profile. */
    public abstract boolean holdsFor(PlayerProfile profile);
}
