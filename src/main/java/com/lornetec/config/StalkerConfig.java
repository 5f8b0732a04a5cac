/*
 * Declares the mod's tuning as two Forge config specs, one for server behaviour and one for client
 * presentation. Each spec is built once in the static initializer, where a fresh builder is handed
 * to a nested holder whose constructor defines every entry under named sections. Callers read
 * values through the public handle fields, and a few static helpers combine a raw value with the
 * multipliers carried by the selected Difficulty constant and, for detection and hunt chance, the
 * night and storm multipliers. Every helper calls get() on each use, so it always reflects
 * whatever the loaded spec currently holds and never caches a number.
 */
package com.lornetec.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * All of the mod's tuning, in two specs: server (behaviour) and client (presentation).
 *
 * <p>{@link Difficulty} scaling is resolved through the helper methods below instead of being
 * applied separately by every caller.
 */
public final class StalkerConfig {

    /**
     * Holder of the server-side value handles. Callers read a field with get() at the point of
     * use, for example SERVER.chaseSpeed.get(), rather than keeping the number, so they see the
     * value currently loaded into SERVER_SPEC.
     */
    public static final Server SERVER;
    /**
     * The finished server spec. It is the object to register as the server config, and every
     * handle in SERVER reads through it.
     */
    public static final ForgeConfigSpec SERVER_SPEC;

    /**
     * Holder of the client-side handles, filled from its own builder so no client entry can land
     * in the server tree.
     */
    public static final Client CLIENT;
    /**
     * The finished client spec, paired with CLIENT in the same way that SERVER_SPEC is paired with
     * SERVER.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        // configure passes a fresh builder to the Server constructor, which defines every entry,
        // and then builds the spec from that builder. The returned Pair carries both the populated
        // holder and the built spec. Both must come from the same call, because the handles belong
        // to that spec.
        final Pair<Server, ForgeConfigSpec> server = new ForgeConfigSpec.Builder().configure(Server::new);
        SERVER = server.getLeft();
        SERVER_SPEC = server.getRight();

        // A second, separate builder keeps the client tree independent, so a section name such as
        // jumpscare can appear in both specs without clashing.
        final Pair<Client, ForgeConfigSpec> client = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
    }

    /**
     * The constructor is private, so the class carries only static state and nested holders and is
     * never instantiated.
     */
    private StalkerConfig() {}

    /* ----------------------------------------------------------------------- */
    /* Multiplier helpers                                                      */
    /* ----------------------------------------------------------------------- */

    public static Difficulty difficulty() {
        // Read fresh on every call, so each helper below uses whichever difficulty is loaded at
        // that moment.
        return SERVER.difficulty.get();
    }

    /** Base chase speed after difficulty scaling. */
    public static double effectiveChaseSpeed() {
        // Multiplies the configured pathfinding multiplier by the difficulty's speed factor. For
        // example, the default 1.68 with a factor of 1.2 gives 2.016. The product is not clamped,
        // so it can exceed the 4.0 ceiling that chaseSpeed itself is held to.
        return SERVER.chaseSpeed.get() * difficulty().speedMultiplier;
    }

    public static double effectiveStalkSpeed() {
        // Uses the same difficulty factor as the chase speed, so the ratio between stalk and chase
        // stays fixed at every difficulty: 0.75 / 1.68 stays about 0.45 however the factor moves.
        return SERVER.stalkSpeed.get() * difficulty().speedMultiplier;
    }

    public static double effectiveLearningRate() {
        // Scales the network's base step size. For example, 0.02 with a factor of 0.5 gives 0.01.
        // The product is not re-checked against the 0.0001 to 1.0 range of the raw entry.
        return SERVER.learningRate.get() * difficulty().learningRateMultiplier;
    }

    /**
     * Detection radius after difficulty, night and weather scaling.
     *
     * @param night whether the night multiplier applies
     * @param storming whether the storm multiplier applies
     */
    public static double effectiveDetectionRadius(final boolean night, final boolean storming) {
        // Difficulty scaling is applied first, then each environmental factor is applied on its
        // own. When night and storm coincide, the two factors stack multiplicatively.
        double radius = SERVER.detectionRadius.get() * difficulty().detectionMultiplier;
        if (night) {
            // With the defaults and a difficulty factor of 1.0, the radius of 48 becomes 76.8 at
            // night, and 107.52 at night during a storm (48 × 1.6 × 1.4).
            radius *= SERVER.nightAggressionMultiplier.get();
        }
        if (storming) {
            radius *= SERVER.stormAggressionMultiplier.get();
        }
        // No clamp is applied here, so the result can go past the 256-block upper bound of
        // detectionRadius itself. A multiplier configured as 0 collapses the radius to 0.
        return radius;
    }

    /** Per-check hunt chance after all scaling, clamped to a probability. */
    public static double effectiveHuntChance(final boolean night, final boolean storming) {
        // Uses the same stacking order as the detection radius, but with the hunt-frequency factor
        // in place of the detection factor.
        double chance = SERVER.huntChancePerCheck.get() * difficulty().huntFrequencyMultiplier;
        if (night) {
            chance *= SERVER.nightAggressionMultiplier.get();
        }
        if (storming) {
            // With the defaults and a factor of 1.0, a stormy night gives 0.06 × 1.6 × 1.4 =
            // 0.1344 per check.
            chance *= SERVER.stormAggressionMultiplier.get();
        }
        // Only the upper bound is clamped. For example, a raw chance of 0.9 at night gives 1.44,
        // which is returned as 1.0. The config ranges keep every configured factor at zero or
        // above, so no lower clamp is applied.
        return Math.min(1.0D, chance);
    }

    /**
     * Divides rather than multiplies, so a larger frequency factor shortens the cooldown. For
     * example, 3600 ticks with a factor of 1.5 gives 2400 ticks, or two minutes at 20 ticks per
     * second.
     */
    public static int effectiveJumpscareCooldown() {
        // The cast truncates the double toward zero: 3600 / 1.3 = 2769.23 becomes 2769.
        // Floating-point division by a zero factor does not throw; it yields Infinity, which the
        // int cast turns into Integer.MAX_VALUE.
        return (int) (SERVER.jumpscareCooldownTicks.get() / difficulty().jumpscareFrequencyMultiplier);
    }

    /* ----------------------------------------------------------------------- */
    /* Server-side behaviour                                                   */
    /* ----------------------------------------------------------------------- */

    public static final class Server {

        /**
         * Every handle in this class is final and assigned exactly once by the constructor below.
         * The literal passed to each define call is both the default written to a fresh file and
         * the value used when the entry is missing.
         */
        public final ForgeConfigSpec.BooleanValue enabled;
        /**
         * This is the value behind difficulty(), so every effective helper depends on it. It is
         * written to the file by constant name.
         */
        public final ForgeConfigSpec.EnumValue<Difficulty> difficulty;
        public final ForgeConfigSpec.BooleanValue hardcoreHunted;

        public final ForgeConfigSpec.BooleanValue scheduledHunts;

        public final ForgeConfigSpec.IntValue firstHuntDay;

        public final ForgeConfigSpec.IntValue huntIntervalDays;
        public final ForgeConfigSpec.BooleanValue escalatingCampaign;
        public final ForgeConfigSpec.IntValue campaignDaysToMax;

        public final ForgeConfigSpec.IntValue minSpawnDistance;
        public final ForgeConfigSpec.IntValue maxSpawnDistance;
        /**
         * This is the raw per-check value. Use effectiveHuntChance to get it with difficulty,
         * night and storm scaling plus the clamp at 1.0.
         */
        public final ForgeConfigSpec.DoubleValue huntChancePerCheck;
        public final ForgeConfigSpec.IntValue huntCheckIntervalTicks;
        public final ForgeConfigSpec.IntValue minTicksBetweenHunts;
        public final ForgeConfigSpec.IntValue maxHuntDurationTicks;
        public final ForgeConfigSpec.DoubleValue approachBlocksPerSecond;
        public final ForgeConfigSpec.IntValue materializeDistance;
        public final ForgeConfigSpec.IntValue despawnDistance;
        public final ForgeConfigSpec.IntValue closeRangeThreshold;

        /**
         * Stored under the key loseTrailChancePerSecond rather than the field name, so the entry
         * in the file carries that longer name.
         */
        public final ForgeConfigSpec.DoubleValue loseTrailChance;
        public final ForgeConfigSpec.DoubleValue swimSpeedMultiplier;
        public final ForgeConfigSpec.IntValue vanishMaxWaitTicks;
        public final ForgeConfigSpec.DoubleValue staggerDamageThreshold;
        public final ForgeConfigSpec.IntValue staggerDurationTicks;

        public final ForgeConfigSpec.IntValue loseTrailDurationTicks;

        /**
         * This is the raw base radius. effectiveDetectionRadius applies the difficulty, night and
         * storm factors to it.
         */
        public final ForgeConfigSpec.DoubleValue detectionRadius;
        public final ForgeConfigSpec.BooleanValue announceDistance;
        public final ForgeConfigSpec.IntValue announceIntervalTicks;
        public final ForgeConfigSpec.DoubleValue announceEventChance;
        public final ForgeConfigSpec.IntValue announceEventDurationTicks;

        public final ForgeConfigSpec.BooleanValue restrictBuilding;
        public final ForgeConfigSpec.BooleanValue restrictOnlyDuringPursuit;

        public final ForgeConfigSpec.BooleanValue darknessEnabled;
        public final ForgeConfigSpec.DoubleValue darknessTensionThreshold;
        public final ForgeConfigSpec.DoubleValue darknessRadius;

        public final ForgeConfigSpec.BooleanValue chatEnabled;
        public final ForgeConfigSpec.IntValue chatReplyDelayTicks;
        public final ForgeConfigSpec.IntValue chatCooldownTicks;

        /**
         * This and chaseSpeed are raw multipliers. effectiveStalkSpeed and effectiveChaseSpeed
         * scale them by the difficulty speed factor.
         */
        public final ForgeConfigSpec.DoubleValue stalkSpeed;
        public final ForgeConfigSpec.DoubleValue chaseSpeed;
        public final ForgeConfigSpec.DoubleValue burstSpeedMultiplier;
        public final ForgeConfigSpec.IntValue burstDurationTicks;
        public final ForgeConfigSpec.IntValue burstCooldownTicks;
        public final ForgeConfigSpec.DoubleValue baitPauseChance;
        public final ForgeConfigSpec.IntValue baitPauseDurationTicks;
        public final ForgeConfigSpec.DoubleValue maxHealth;
        public final ForgeConfigSpec.DoubleValue attackDamage;

        public final ForgeConfigSpec.BooleanValue stealthEnabled;
        public final ForgeConfigSpec.IntValue coverScanRadius;
        public final ForgeConfigSpec.IntValue coverScanIntervalTicks;
        public final ForgeConfigSpec.IntValue coverRaycastBudgetPerTick;
        public final ForgeConfigSpec.IntValue lightAvoidThreshold;
        public final ForgeConfigSpec.IntValue peekIntervalTicks;
        public final ForgeConfigSpec.IntValue peekDurationTicks;
        public final ForgeConfigSpec.DoubleValue idealObserveDistance;

        public final ForgeConfigSpec.BooleanValue breachEnabled;
        public final ForgeConfigSpec.BooleanValue breakGlass;
        public final ForgeConfigSpec.BooleanValue breakDoors;
        public final ForgeConfigSpec.BooleanValue breakWeakWood;
        public final ForgeConfigSpec.IntValue breachCooldownTicks;
        public final ForgeConfigSpec.IntValue breachChargeTicks;
        public final ForgeConfigSpec.IntValue breachSearchRadius;

        public final ForgeConfigSpec.BooleanValue learningEnabled;
        public final ForgeConfigSpec.IntValue hiddenNeurons;
        /**
         * This is the raw rate, which effectiveLearningRate scales by the difficulty's
         * learning-rate factor.
         */
        public final ForgeConfigSpec.DoubleValue learningRate;
        public final ForgeConfigSpec.DoubleValue momentum;
        public final ForgeConfigSpec.IntValue updateIntervalTicks;
        public final ForgeConfigSpec.IntValue predictionHorizonTicks;
        public final ForgeConfigSpec.IntValue historyWindowTicks;
        public final ForgeConfigSpec.IntValue maxTrainStepsPerUpdate;
        public final ForgeConfigSpec.EnumValue<PersistMode> persistMode;
        public final ForgeConfigSpec.DoubleValue ambushConfidenceThreshold;
        public final ForgeConfigSpec.BooleanValue showLearningTells;
        public final ForgeConfigSpec.IntValue minSamplesBeforeAmbush;

        public final ForgeConfigSpec.BooleanValue jumpscareEnabled;
        /**
         * This is the raw cooldown, which effectiveJumpscareCooldown divides by the difficulty's
         * jumpscare-frequency factor.
         */
        public final ForgeConfigSpec.IntValue jumpscareCooldownTicks;
        public final ForgeConfigSpec.IntValue minChaseTicksBeforeScare;
        public final ForgeConfigSpec.DoubleValue jumpscareDamage;
        public final ForgeConfigSpec.IntValue jumpscareSilenceBeatTicks;

        /**
         * Read by both effectiveDetectionRadius and effectiveHuntChance, so changing it moves
         * detection range and hunt frequency together.
         */
        public final ForgeConfigSpec.DoubleValue nightAggressionMultiplier;
        /**
         * Like the night multiplier, this feeds both the detection-radius helper and the
         * hunt-chance helper.
         */
        public final ForgeConfigSpec.DoubleValue stormAggressionMultiplier;
        public final ForgeConfigSpec.BooleanValue burnInDaylight;

        public final ForgeConfigSpec.EnumValue<TargetSelection> targetSelection;
        public final ForgeConfigSpec.IntValue maxSimultaneousTargets;

        public final ForgeConfigSpec.BooleanValue counterplayEnabled;
        public final ForgeConfigSpec.IntValue flareDeterDurationTicks;
        public final ForgeConfigSpec.IntValue empDisruptDurationTicks;
        public final ForgeConfigSpec.IntValue safeZoneLightLevel;
        public final ForgeConfigSpec.IntValue safeZoneRadius;

        public final ForgeConfigSpec.BooleanValue dialogueEnabled;
        public final ForgeConfigSpec.IntValue dialogueCooldownTicks;
        public final ForgeConfigSpec.DoubleValue dialogueChance;

        public final ForgeConfigSpec.BooleanValue fakeOutsEnabled;
        public final ForgeConfigSpec.DoubleValue fakeOutChance;
        public final ForgeConfigSpec.BooleanValue environmentalTracesEnabled;

        /**
         * Package-private constructor, called through Builder.configure in the static initializer.
         * Each push below is closed by a pop before the next section opens. A missing pop would
         * nest every later entry under the wrong path in the file.
         */
        Server(final ForgeConfigSpec.Builder b) {
            // A comment given before push attaches to the section itself. Every entry defined
            // until the matching pop is stored under general.
            b.comment(
                            "The Stalker — server-side behaviour.",
                            "Everything the entity does is driven from here.")
                    .push("general");

            // define with a boolean default produces a BooleanValue handle.
            enabled = b.comment("Master switch. False means the Stalker never activates at all.")
                    .define("enabled", true);
            difficulty = b.comment("Scales detection range, speed, learning rate and strike frequency.")
                    .defineEnum("difficulty", Difficulty.STALKED);
            hardcoreHunted = b.comment("Active from the moment the world is created, with no grace period.")
                    .define("hardcoreHunted", false);
            scheduledHunts = b.comment(
                            "Hunt on a fixed calendar instead of a random chance. On by default:",
                            "a known cadence is its own kind of dread, because the player can count",
                            "the days. Turning this off restores the random roll driven by huntChance,",
                            "in which case a player can go a long time without ever being hunted.")
                    .define("scheduledHunts", true);
            // defineInRange takes a key, a default, a minimum and a maximum. Here the lower bound
            // of 0 allows a hunt on the very first day. The spec checks each value against its own
            // bounds only.
            firstHuntDay = b.comment("In-game day of the first hunt. The grace period before anything happens.")
                    .defineInRange("firstHuntDay", 3, 0, 1_000);
            // The lower bound of 1 prevents the interval from being configured as zero.
            huntIntervalDays = b.comment("Days between hunts once they have started.")
                    .defineInRange("huntIntervalDays", 3, 1, 1_000);
            escalatingCampaign = b.comment(
                            "The Stalker gets measurably more aggressive the longer a world is played.",
                            "Scales with in-game days elapsed, on top of the difficulty tier.")
                    .define("escalatingCampaign", true);
            // The lower bound of 1 keeps this value non-zero.
            campaignDaysToMax = b.comment("In-game days until the escalating campaign reaches full aggression.")
                    .defineInRange("campaignDaysToMax", 20, 1, 1_000);
            // Closes general, so the hunt section that follows starts again from the root of the
            // server tree.
            b.pop();

            b.comment("The long approach, and when it gives up.").push("hunt");
            // The two spawn distances share the same 16 to 4096 bounds and are validated
            // independently; the spec does not relate one to the other.
            minSpawnDistance = b.comment("Closest it will ever begin a hunt from, in blocks.")
                    .defineInRange("minSpawnDistance", 200, 16, 4_096);
            maxSpawnDistance = b.comment("Furthest it will begin a hunt from, in blocks.")
                    .defineInRange("maxSpawnDistance", 1_000, 16, 4_096);
            huntChancePerCheck = b.comment("Chance a hunt begins on each check, before difficulty/weather scaling.")
                    .defineInRange("huntChancePerCheck", 0.06D, 0.0D, 1.0D);
            // At 20 ticks per second, the 20-tick lower bound allows at most one roll per second,
            // and the 72000-tick upper bound is one roll per hour.
            huntCheckIntervalTicks = b.comment("Ticks between hunt-start rolls. 1200 = once a minute.")
                    .defineInRange("huntCheckIntervalTicks", 1_200, 20, 72_000);
            // 720000 ticks is ten hours at 20 ticks per second, and a value of 0 removes the quiet
            // period.
            minTicksBetweenHunts = b.comment("Enforced quiet period after a hunt ends. 6000 = five minutes.")
                    .defineInRange("minTicksBetweenHunts", 6_000, 0, 720_000);
            // The lower bound of 200 ticks is ten seconds.
            maxHuntDurationTicks = b.comment("A hunt is abandoned after this long without a kill. 12000 = ten minutes.")
                    .defineInRange("maxHuntDurationTicks", 12_000, 200, 720_000);
            // At the default 6.5 blocks per second, closing 600 blocks takes about 92 seconds.
            // Covering only the 528 blocks down to the default materializeDistance of 72 takes
            // about 81 seconds.
            approachBlocksPerSecond = b.comment(
                            "How fast it closes during the virtual long-range approach.",
                            "Roughly sprinting pace: slow enough that the approach is dread rather",
                            "than threat, fast enough that a 600-block hunt does not take ten minutes",
                            "to arrive.")
                    .defineInRange("approachBlocksPerSecond", 6.5D, 0.1D, 100.0D);
            // With the defaults, this value of 72 sits below despawnDistance's 140, which leaves a
            // 68-block band between the distance where it materialises and the distance where it
            // dematerialises.
            materializeDistance = b.comment(
                            "Distance at which the virtual approach becomes a real entity.",
                            "Must stay inside the server's loaded-chunk radius or it cannot tick.")
                    .defineInRange("materializeDistance", 72, 16, 200);
            despawnDistance = b.comment(
                            "If the real entity ends up further than this from its target, it dematerialises",
                            "back into a virtual approach rather than standing in an unloaded chunk.")
                    .defineInRange("despawnDistance", 140, 32, 512);
            closeRangeThreshold = b.comment("Distance at which the HUD turns red and RUN appears.")
                    .defineInRange("closeRangeThreshold", 24, 2, 128);
            loseTrailChance = b.comment(
                            "Chance PER SECOND that it loses the trail, easing the music and resetting tension.",
                            "Meant to be a rare breather in a long hunt, not a regular occurrence: at this",
                            "value it is roughly a one-in-ten chance across a full minute of being hunted.",
                            "It cannot fire at all during an active pursuit or at close range — losing the",
                            "trail while it is bearing down on you reads as the mod giving up, not as relief.",
                            "Set to 0 to make it never lose you.")
                    .defineInRange("loseTrailChancePerSecond", 0.002D, 0.0D, 1.0D);

            // 200 ticks is ten seconds, and the 12000-tick cap is ten minutes.
            loseTrailDurationTicks = b.comment("How long a lost trail lasts before it reacquires.")
                    .defineInRange("loseTrailDurationTicks", 200, 20, 12_000);

            swimSpeedMultiplier = b.comment(
                            "Propulsion multiplier while swimming. Vanilla water drag is punishing enough",
                            "that an unmodified mob is far slower in water than on land, which turns any",
                            "river into an escape. Above 1 so water is not a safe direction to run.")
                    .defineInRange("swimSpeedMultiplier", 2.6D, 0.1D, 10.0D);
            // A value of 0 removes the wait entirely, and the 2400-tick cap is two minutes.
            vanishMaxWaitTicks = b.comment(
                            "How long it will keep trying to break line of sight before vanishing anyway.",
                            "It never dissolves in front of a player who is looking at it if it can help",
                            "it — that is the single thing that most makes it read as a spawned entity",
                            "rather than a presence. This is only the escape hatch for open ground.")
                    .defineInRange("vanishMaxWaitTicks", 200, 0, 2_400);
            staggerDamageThreshold = b.comment(
                            "Cumulative damage that interrupts it. Damage carries over between staggers",
                            "rather than resetting, so chip damage counts as much as one heavy hit —",
                            "otherwise the mechanic would belong to the player's weapon, not their nerve.",
                            "Set to 0 to make it unstaggerable.")
                    .defineInRange("staggerDamageThreshold", 30.0D, 0.0D, 1_000.0D);
            staggerDurationTicks = b.comment("How long it reels before resuming. 120 ticks = 6 seconds.")
                    .defineInRange("staggerDurationTicks", 120, 0, 1_200);

            detectionRadius = b.comment(
                            "Base radius within which it commits to open pursuit once it has",
                            "line of sight, before difficulty and weather scaling.")
                    .defineInRange("detectionRadius", 48.0D, 4.0D, 256.0D);
            announceDistance = b.comment(
                            "Print the live distance to the hunted player's action bar,",
                            "in addition to the HUD readout.")
                    .define("announceDistance", true);
            // The 5-tick lower bound caps the refresh rate at four times a second.
            announceIntervalTicks = b.comment("How often the action bar readout refreshes while it is showing.")
                    .defineInRange("announceIntervalTicks", 10, 5, 200);
            // At 0.02 per second, the chance of at least one event during a minute is 1 − 0.98^60,
            // about 70 percent.
            announceEventChance = b.comment(
                            "Chance PER SECOND that the distance readout switches itself on for a while.",
                            "The readout is an event rather than a permanent fixture, because a number",
                            "that is always on screen is one the player stops reading. Inside the close-range",
                            "threshold it ignores this and stays on regardless.")
                    .defineInRange("announceEventChance", 0.02D, 0.0D, 1.0D);
            // The default of 200 ticks keeps the readout up for ten seconds per event.
            announceEventDurationTicks = b.comment("How long the readout stays up once an event starts.")
                    .defineInRange("announceEventDurationTicks", 200, 20, 6_000);
            // Closes the hunt section before the restrictions section opens.
            b.pop();

            b.comment(
                            "What the player is not allowed to do while being hunted.",
                            "The point is to remove the escape hatches: walling yourself into a",
                            "one-block hole trivially defeats a pursuer, and being unable to do it",
                            "is most of what makes a chase a chase.")
                    .push("restrictions");
            restrictBuilding = b.comment("Block placing and breaking during a hunt.")
                    .define("restrictBuilding", true);
            restrictOnlyDuringPursuit = b.comment(
                            "True restricts building only once it is actively chasing,",
                            "leaving the long approach free. False restricts for the whole hunt.")
                    .define("restrictOnlyDuringPursuit", true);
            b.pop();

            b.comment("Atmosphere and interaction.").push("atmosphere");

            darknessEnabled = b.comment(
                            "Apply the vanilla Darkness effect as tension rises. It pulses, which",
                            "means the player's sight closes and reopens rather than simply dimming —",
                            "the same cue the Warden uses, and it works for the same reason.")
                    .define("darknessEnabled", true);
            darknessTensionThreshold = b.comment("Tension above which Darkness starts being applied.")
                    .defineInRange("darknessTensionThreshold", 0.45D, 0.0D, 1.0D);
            darknessRadius = b.comment(
                            "Darkness is only applied once it is this close. Tension alone is not enough:",
                            "it stays high for long stretches of a hunt, and going blind while the thing",
                            "is still hundreds of blocks away is a penalty with nothing behind it.")
                    .defineInRange("darknessRadius", 30.0D, 0.0D, 512.0D);

            chatEnabled = b.comment(
                            "Let the Stalker answer when a hunted player types in chat.",
                            "See ChatResponder for exactly what 'answer' means here — it selects and",
                            "conditions written lines, it does not generate language.")
                    .define("chatEnabled", true);
            // 35 ticks is 1.75 seconds, and the 400-tick cap is 20 seconds.
            chatReplyDelayTicks = b.comment(
                            "Pause before it replies. Instant answers read as a chatbot; a few",
                            "seconds of nothing reads as something deciding whether to bother.")
                    .defineInRange("chatReplyDelayTicks", 35, 0, 400);
            // 60 ticks is three seconds.
            chatCooldownTicks = b.comment("Minimum ticks between replies, so it cannot be spammed into a conversation.")
                    .defineInRange("chatCooldownTicks", 60, 0, 12_000);
            b.pop();

            // With the stated movementSpeed of 0.32, the default chaseSpeed of 1.68 gives 0.5376
            // and the default stalkSpeed of 0.75 gives 0.24, before any difficulty scaling.
            b.comment(
                            "Movement. The chase is not a flat speed boost.",
                            "",
                            "IMPORTANT — these are pathfinding speed MULTIPLIERS, not blocks per tick.",
                            "The entity's actual speed is this value times its movementSpeed attribute",
                            "(0.32). Vanilla hostiles use multipliers around 1.0; a value below 1.0 means",
                            "SLOWER than a normal mob, not slower than some absolute scale. Setting these",
                            "to 0.22 and 0.42 is what made it crawl.")
                    .push("movement");
            stalkSpeed = b.comment(
                            "While stalking out of line of sight. Below 1.0 on purpose —",
                            "this should read as deliberate, and slower than a walking player.")
                    .defineInRange("stalkSpeed", 0.75D, 0.01D, 4.0D);
            chaseSpeed = b.comment(
                            "During an active chase. Well above 1.0 so it clearly outruns a sprinting",
                            "player — a pursuer you can walk away from is not a threat.")
                    .defineInRange("chaseSpeed", 1.68D, 0.01D, 4.0D);
            // At the defaults, a burst gives 1.68 × 1.9 = 3.192, which is about 1.02 after the
            // 0.32 attribute. The lower bound of 1.0 means this factor can never reduce speed by
            // itself.
            burstSpeedMultiplier = b.comment(
                            "Multiplier applied during a burst, on top of chaseSpeed.",
                            "This is the 'it should not be able to do that' moment.")
                    .defineInRange("burstSpeedMultiplier", 1.9D, 1.0D, 6.0D);
            // This entry and the next have no file comment. 40 ticks of burst is two seconds, and
            // the default cooldown of 90 ticks is 4.5 seconds.
            burstDurationTicks = b.defineInRange("burstDurationTicks", 40, 1, 400);
            burstCooldownTicks = b.defineInRange("burstCooldownTicks", 90, 0, 12_000);
            // At 0.025 per second, the chance of at least one pause over a 30-second chase is 1 −
            // 0.975^30, roughly 53 percent.
            baitPauseChance = b.comment(
                            "Chance per second during a chase that it stops dead, to bait the player",
                            "into believing they have lost it. Kept low — every pause is time the",
                            "player gains, and it should read as a taunt, not as hesitation.")
                    .defineInRange("baitPauseChance", 0.025D, 0.0D, 1.0D);
            // 35 ticks is 1.75 seconds of standing still.
            baitPauseDurationTicks = b.defineInRange("baitPauseDurationTicks", 35, 1, 400);
            // 120 health is 60 hearts, at two health per heart.
            maxHealth = b.comment("It is not meant to be fought, but it is not invulnerable either.")
                    .defineInRange("maxHealth", 120.0D, 1.0D, 1_024.0D);
            // 8 damage is four hearts before any armour reduction.
            attackDamage = b.defineInRange("attackDamage", 8.0D, 0.0D, 1_024.0D);
            b.pop();

            b.comment("Environmental stealth: choosing cover, avoiding light, peeking.").push("stealth");
            stealthEnabled = b.define("stealthEnabled", true);
            coverScanRadius = b.comment("Radius searched for hiding spots.")
                    .defineInRange("coverScanRadius", 24, 4, 64);
            coverScanIntervalTicks = b.comment("Minimum ticks between full cover rescans.")
                    .defineInRange("coverScanIntervalTicks", 20, 1, 400);
            // At the default of 8 raycasts per tick, a scan that tests 160 candidate spots spreads
            // over 20 ticks, the same as the default coverScanIntervalTicks.
            coverRaycastBudgetPerTick = b.comment(
                            "Hard cap on line-of-sight raycasts per tick during a cover scan.",
                            "The scan is resumable and spreads itself across ticks to respect this.",
                            "Raising it makes cover choices sharper and the server slower.")
                    .defineInRange("coverRaycastBudgetPerTick", 8, 1, 128);
            // The range 0 to 15 matches Minecraft's block-light scale. At the default of 8, light
            // levels 8 through 15 all count as exposed.
            lightAvoidThreshold = b.comment("Block light level at or above which a position is considered exposed.")
                    .defineInRange("lightAvoidThreshold", 8, 0, 15);
            peekIntervalTicks = b.comment(
                            "How often it exposes itself at the edge of cover. Hiding perfectly still",
                            "reads as absence; peeking reads as being watched.")
                    .defineInRange("peekIntervalTicks", 70, 10, 1_200);
            // The defaults of 70 and 28 ticks mean 3.5 seconds between peeks and 1.4 seconds in
            // view each time.
            peekDurationTicks = b.defineInRange("peekDurationTicks", 28, 5, 400);
            idealObserveDistance = b.comment(
                            "Preferred distance to hold while stalking — close enough to intercept,",
                            "far enough not to be obvious.")
                    .defineInRange("idealObserveDistance", 14.0D, 2.0D, 64.0D);
            b.pop();

            b.comment("Breaking in. Glass is the signature moment — keep it rare.").push("breach");
            breachEnabled = b.define("breachEnabled", true);
            breakGlass = b.comment("Glass panes and blocks are treated as the preferred weak point.")
                    .define("breakGlass", true);
            breakDoors = b.define("breakDoors", true);
            breakWeakWood = b.comment("Planks, fences and trapdoors. Slower than glass and much louder.")
                    .define("breakWeakWood", true);
            // 200 ticks is ten seconds between breaches.
            breachCooldownTicks = b.comment("Minimum ticks between breaches, so it cannot chew through a base.")
                    .defineInRange("breachCooldownTicks", 200, 0, 12_000);
            // 25 ticks is 1.25 seconds, and 0 removes the wind-up entirely.
            breachChargeTicks = b.comment(
                            "Wind-up before it comes through. This pause is the warning the player gets.")
                    .defineInRange("breachChargeTicks", 25, 0, 200);
            breachSearchRadius = b.comment("How far around itself it looks for a weak point.")
                    .defineInRange("breachSearchRadius", 6, 1, 24);
            b.pop();

            b.comment("The learning AI. A small feed-forward network, trained online, per player.")
                    .push("learning");
            learningEnabled = b.comment("False falls back to straight-line pursuit with no prediction.")
                    .define("learningEnabled", true);
            // In a dense layer, the per-pass cost grows in proportion to this width times the
            // input size plus the output size. The bounds of 4 and 64 therefore bound the training
            // cost.
            hiddenNeurons = b.comment(
                            "Hidden layer width. Larger is not better here — this needs to retrain",
                            "every few ticks inside a 50ms budget.")
                    .defineInRange("hiddenNeurons", 12, 4, 64);
            // This entry has no file comment. It is the raw rate that effectiveLearningRate
            // scales.
            learningRate = b.defineInRange("learningRate", 0.02D, 0.0001D, 1.0D);
            // The upper bound of 0.999 stays below 1, the point at which momentum would stop
            // decaying old updates.
            momentum = b.comment("SGD momentum. Smooths the very noisy per-step gradients from live play.")
                    .defineInRange("momentum", 0.85D, 0.0D, 0.999D);
            // At the default of 6 ticks, passes run a little over three times a second (20 / 6 ≈
            // 3.3).
            updateIntervalTicks = b.comment("Ticks between inference/training passes. Never set this to 1.")
                    .defineInRange("updateIntervalTicks", 6, 1, 200);
            predictionHorizonTicks = b.comment("How far ahead it predicts. 20 ticks = one second of lead.")
                    .defineInRange("predictionHorizonTicks", 20, 2, 200);
            // The default of 160 ticks is eight seconds of player state.
            historyWindowTicks = b.comment("Rolling window of player state retained for training.")
                    .defineInRange("historyWindowTicks", 160, 20, 2_000);
            // With the defaults of 4 steps every 6 ticks, that is at most about 13 backprop steps
            // per second.
            maxTrainStepsPerUpdate = b.comment("Backprop steps per update. The hard ceiling on learning cost per tick.")
                    .defineInRange("maxTrainStepsPerUpdate", 4, 1, 64);
            // Each option is stored in the file by its PersistMode constant name.
            persistMode = b.comment(
                            "WORLD: it learns you per world.",
                            "GLOBAL: it remembers you across every world on this install.",
                            "OFF: it relearns you from scratch each session.")
                    .defineEnum("persistMode", PersistMode.WORLD);
            ambushConfidenceThreshold = b.comment(
                            "Prediction confidence required before it commits to an ambush route",
                            "instead of simply chasing. Low values make it guess wrong and look stupid.")
                    .defineInRange("ambushConfidenceThreshold", 0.55D, 0.0D, 1.0D);
            showLearningTells = b.comment(
                            "Let it visibly act on what it has learned — waiting at your usual exit,",
                            "turning up at your safe house. Without this the learning is invisible",
                            "and the whole system is wasted.")
                    .define("showLearningTells", true);
            // A value of 0 removes the sample requirement entirely.
            minSamplesBeforeAmbush = b.comment("Training samples required before it will attempt prediction-led play.")
                    .defineInRange("minSamplesBeforeAmbush", 200, 0, 100_000);
            b.pop();

            b.comment("Jumpscares. Rare, earned, loud.").push("jumpscare");
            jumpscareEnabled = b.define("jumpscareEnabled", true);
            // For example, a difficulty frequency factor of 2 makes the effective cooldown 1800
            // ticks, or 90 seconds.
            jumpscareCooldownTicks = b.comment("Minimum ticks between scares. 3600 = three minutes.")
                    .defineInRange("jumpscareCooldownTicks", 3_600, 0, 720_000);
            // The default of 200 ticks is ten seconds of chasing.
            minChaseTicksBeforeScare = b.comment("A scare must be earned by a sustained chase first.")
                    .defineInRange("minChaseTicksBeforeScare", 200, 0, 12_000);
            // The default of 12 damage is six hearts.
            jumpscareDamage = b.comment("Damage dealt by the grab. Zero makes scares purely psychological.")
                    .defineInRange("jumpscareDamage", 12.0D, 0.0D, 1_024.0D);
            // 12 ticks is 0.6 seconds, and the 100-tick cap is five seconds.
            jumpscareSilenceBeatTicks = b.comment(
                            "Beat of total silence immediately before the sting.",
                            "This pause is what makes it land. Do not set it to zero.")
                    .defineInRange("jumpscareSilenceBeatTicks", 12, 0, 100);
            b.pop();

            b.comment("Time of day and weather.").push("world");
            // This entry has no file comment. Its value of 1.6 reaches both detection radius and
            // hunt chance through the helpers above.
            nightAggressionMultiplier = b.defineInRange("nightAggressionMultiplier", 1.6D, 0.0D, 10.0D);
            // The default of 1.4 is applied after the night factor when both apply, as traced in
            // the helpers above.
            stormAggressionMultiplier = b.comment("Thunderstorms mask its approach, so it presses harder.")
                    .defineInRange("stormAggressionMultiplier", 1.4D, 0.0D, 10.0D);
            burnInDaylight = b.comment("False by default — daylight should make it cautious, not safe.")
                    .define("burnInDaylight", false);
            b.pop();

            b.comment("Multiplayer.").push("multiplayer");
            // Stored in the file as a TargetSelection constant name.
            targetSelection = b.comment("How it picks whom to hunt.")
                    .defineEnum("targetSelection", TargetSelection.MOST_ISOLATED);
            // The floor of 1 always allows at least one hunt.
            maxSimultaneousTargets = b.comment(
                            "Independent hunts, each with its own learned profile.",
                            "Raising this multiplies the whole AI cost per extra target.")
                    .defineInRange("maxSimultaneousTargets", 1, 1, 16);
            b.pop();

            b.comment("Player counterplay. Horror lands better when the player has agency.").push("counterplay");
            counterplayEnabled = b.define("counterplayEnabled", true);
            // 300 ticks is 15 seconds.
            flareDeterDurationTicks = b.comment("How long a flare keeps it back.")
                    .defineInRange("flareDeterDurationTicks", 300, 0, 12_000);
            // 400 ticks is 20 seconds.
            empDisruptDurationTicks = b.comment(
                            "How long an EMP blinds its tracking. While disrupted it loses",
                            "your position entirely and must search.")
                    .defineInRange("empDisruptDurationTicks", 400, 0, 12_000);
            // This uses the same 0 to 15 light scale as lightAvoidThreshold. The default of 12
            // sits above that threshold's default of 8.
            safeZoneLightLevel = b.comment("Light level at which a warded area becomes a place it will not enter.")
                    .defineInRange("safeZoneLightLevel", 12, 0, 15);
            safeZoneRadius = b.defineInRange("safeZoneRadius", 8, 1, 64);
            b.pop();

            b.comment("Voice lines.").push("dialogue");
            dialogueEnabled = b.define("dialogueEnabled", true);
            // 240 ticks is twelve seconds.
            dialogueCooldownTicks = b.comment("Minimum ticks between any two lines.")
                    .defineInRange("dialogueCooldownTicks", 240, 0, 12_000);
            // At the default of 0.5, about half of all fired triggers produce a line.
            dialogueChance = b.comment("Chance a line actually plays when a trigger fires. Silence is a tool.")
                    .defineInRange("dialogueChance", 0.5D, 0.0D, 1.0D);
            b.pop();

            b.comment("The things that are not really there.").push("ambience");
            fakeOutsEnabled = b.comment(
                            "Sounds and glimpses that are not the real Stalker, so the player cannot",
                            "fully trust their own cues once they have learned the real ones.")
                    .define("fakeOutsEnabled", true);
            fakeOutChance = b.defineInRange("fakeOutChance", 0.02D, 0.0D, 1.0D);
            environmentalTracesEnabled = b.comment(
                            "Claw marks and disturbed blocks left near a player's base while",
                            "they were away.")
                    .define("environmentalTracesEnabled", true);
            // This last pop returns the builder to the root of the server tree before configure
            // builds the spec.
            b.pop();
        }
    }

    /* ----------------------------------------------------------------------- */
    /* Client-side presentation                                                */
    /* ----------------------------------------------------------------------- */

    public static final class Client {

        /**
         * Uses the same pattern as Server: final handles, each assigned once by the constructor
         * and read with get().
         */
        public final ForgeConfigSpec.BooleanValue hudEnabled;
        public final ForgeConfigSpec.BooleanValue showTensionMeter;
        public final ForgeConfigSpec.BooleanValue showRunWarning;
        public final ForgeConfigSpec.DoubleValue hudOpacity;
        public final ForgeConfigSpec.DoubleValue hudScale;
        /**
         * Negative values are allowed, which move the HUD upward from its default position.
         */
        public final ForgeConfigSpec.IntValue hudOffsetY;
        public final ForgeConfigSpec.IntValue hudFadeTicks;

        public final ForgeConfigSpec.BooleanValue musicEnabled;
        public final ForgeConfigSpec.DoubleValue musicVolume;
        public final ForgeConfigSpec.DoubleValue ambientLayerVolume;
        public final ForgeConfigSpec.DoubleValue terrorLayerVolume;
        public final ForgeConfigSpec.DoubleValue proximityMusicRadius;
        public final ForgeConfigSpec.DoubleValue proximityMusicVolume;
        public final ForgeConfigSpec.DoubleValue proximityMusicDucking;
        public final ForgeConfigSpec.BooleanValue heartbeatEnabled;
        public final ForgeConfigSpec.BooleanValue proximityAlertEnabled;
        public final ForgeConfigSpec.DoubleValue proximityAlertVolume;
        public final ForgeConfigSpec.IntValue proximityAlertCooldownTicks;
        public final ForgeConfigSpec.DoubleValue dialogueVolume;
        public final ForgeConfigSpec.BooleanValue subtitlesEnabled;

        public final ForgeConfigSpec.DoubleValue screenShakeIntensity;
        public final ForgeConfigSpec.DoubleValue fovPunchIntensity;
        public final ForgeConfigSpec.DoubleValue vignetteIntensity;
        public final ForgeConfigSpec.DoubleValue chromaticAberration;
        public final ForgeConfigSpec.DoubleValue stingerVolume;

        /**
         * Called through the client builder's configure in the static initializer. Its push and
         * pop pairs mirror the server constructor's.
         */
        Client(final ForgeConfigSpec.Builder b) {
            b.comment("HUD. Minimal by design — distance, tension, and the warning. Nothing else.")
                    .push("hud");
            hudEnabled = b.define("hudEnabled", true);
            showTensionMeter = b.define("showTensionMeter", true);
            showRunWarning = b.define("showRunWarning", true);
            hudOpacity = b.comment("Base opacity while tension is low. It should be almost invisible until it matters.")
                    .defineInRange("hudOpacity", 0.55D, 0.0D, 1.0D);
            // The range runs from a quarter of normal size up to four times normal size.
            hudScale = b.defineInRange("hudScale", 1.0D, 0.25D, 4.0D);
            hudOffsetY = b.comment("Vertical offset from the top of the screen, in pixels.")
                    .defineInRange("hudOffsetY", 18, -400, 400);
            // The default of 30 ticks is 1.5 seconds.
            hudFadeTicks = b.comment("Fade in/out duration when a hunt starts and ends.")
                    .defineInRange("hudFadeTicks", 30, 0, 200);
            b.pop();

            b.comment("Adaptive music stems, mixed by proximity rather than swapped.").push("audio");
            musicEnabled = b.define("musicEnabled", true);
            musicVolume = b.comment("Master volume for the whole hunt music bed.")
                    .defineInRange("musicVolume", 0.8D, 0.0D, 1.0D);
            ambientLayerVolume = b.comment("Dread layer. Present for the entire hunt.")
                    .defineInRange("ambientLayerVolume", 0.9D, 0.0D, 1.0D);
            terrorLayerVolume = b.comment(
                            "Close-range accent layered over the chase track. Kept low on purpose —",
                            "it is there to thicken the mix at the RUN threshold, not to compete",
                            "with the music. Raise it if you want the older warden-drone sound back.")
                    .defineInRange("terrorLayerVolume", 0.35D, 0.0D, 1.0D);
            proximityMusicRadius = b.comment(
                            "Distance at which the proximity track starts playing, and repeats",
                            "for as long as it stays inside. 0 disables the layer entirely.")
                    .defineInRange("proximityMusicRadius", 100.0D, 0.0D, 512.0D);
            proximityMusicVolume = b.defineInRange("proximityMusicVolume", 1.0D, 0.0D, 1.0D);
            // Per the comment, this is a multiplier on the beds: the default of 0.4 leaves a
            // full-volume bed at 40 percent while the proximity track plays.
            proximityMusicDucking = b.comment(
                            "How far the dread/tension/terror beds drop while the proximity track",
                            "plays. They occupy the same range, and at full volume the two pile up",
                            "into mud exactly when the mix should be getting clearer.",
                            "1.0 disables ducking; 0.0 silences the beds completely.")
                    .defineInRange("proximityMusicDucking", 0.4D, 0.0D, 1.0D);
            heartbeatEnabled = b.define("heartbeatEnabled", true);
            proximityAlertEnabled = b.comment("One-shot alarm the moment it crosses into close range.")
                    .define("proximityAlertEnabled", true);
            proximityAlertVolume = b.defineInRange("proximityAlertVolume", 1.0D, 0.0D, 1.0D);
            // The default of 200 ticks is ten seconds.
            proximityAlertCooldownTicks = b.comment(
                            "Minimum gap between alarms. Stops it retriggering over and over",
                            "while the player hovers either side of the close-range threshold,",
                            "which would turn the one moment that should be alarming into noise.")
                    .defineInRange("proximityAlertCooldownTicks", 200, 0, 12_000);
            dialogueVolume = b.defineInRange("dialogueVolume", 1.0D, 0.0D, 1.0D);
            subtitlesEnabled = b.comment("Closed captions for every voice line.")
                    .define("subtitlesEnabled", true);
            b.pop();

            b.comment("Jumpscare intensity. Turn these down freely — the design does not depend on them.")
                    .push("jumpscare");
            // The intensity entries share a 0 to 2 range with a default of 1.0, so each can be
            // doubled as well as reduced.
            screenShakeIntensity = b.comment("0 disables camera shake entirely.")
                    .defineInRange("screenShakeIntensity", 1.0D, 0.0D, 2.0D);
            fovPunchIntensity = b.defineInRange("fovPunchIntensity", 1.0D, 0.0D, 2.0D);
            vignetteIntensity = b.defineInRange("vignetteIntensity", 1.0D, 0.0D, 2.0D);
            chromaticAberration = b.defineInRange("chromaticAberration", 1.0D, 0.0D, 2.0D);
            // Unlike the intensities above, this entry is capped at 1.0 in the spec itself.
            stingerVolume = b.comment(
                            "Relative volume of the sting. Mixed above ambient by design, but capped",
                            "in code so it cannot clip.")
                    .defineInRange("stingerVolume", 1.0D, 0.0D, 1.0D);
            // Closes the client jumpscare section. The server spec has a section of the same name,
            // but the two trees are separate.
            b.pop();
        }
    }
}
