/*
 * Defines the mod's two configuration specs with NeoForge's ModConfigSpec: a server set that
 * drives the creature's behaviour and a client set for the HUD, audio and screen effects. A static
 * initializer hands each holder class's constructor to a fresh Builder. The constructor assigns
 * every field by defining keys inside pushed and popped sections, and configure then returns the
 * holder paired with the finished spec. The static helpers combine raw server values with the
 * selected Difficulty's multipliers and, where asked, the night and storm multipliers. They read
 * every value live on each call, so nothing is cached here.
 */
package com.lornetec.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Two specs: SERVER governs the entity itself; CLIENT governs only presentation.
 */
public final class HunterConfig {

    /**
     * Holder of every server-side value. Each field is a ConfigValue handle whose get() returns
     * the currently loaded setting, so callers read through it at use time rather than keeping a
     * copy taken once.
     */
    public static final Server SERVER;
    /**
     * Spec produced by the same builder run as SERVER. The two are a matched pair: the handles in
     * SERVER reflect data loaded through this spec and no other.
     */
    public static final ModConfigSpec SERVER_SPEC;

    /**
     * Client counterpart of SERVER. It is built by its own Builder, so its keys and sections never
     * mix with the server spec's.
     */
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // configure calls Server::new with the builder, letting the constructor define every key,
        // then builds the spec and returns both as a Pair. The four static fields are final, so
        // this class initialization is the one place they are assigned.
        Pair<Server, ModConfigSpec> server = new ModConfigSpec.Builder().configure(Server::new);
        SERVER = server.getLeft();
        SERVER_SPEC = server.getRight();

        // A fresh Builder keeps the client keys in their own spec, separate from everything
        // defined for the server above.
        Pair<Client, ModConfigSpec> client = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();
    }

    /**
     * Private constructor: the class serves only as a namespace for the static specs and helpers.
     */
    private HunterConfig() {}

    /* --- derived values: difficulty is a multiplier over the raw fields ------------- */

    public static Difficulty difficulty() {
        // Reads the enum on every call, so a changed tier in the loaded config is seen by the next
        // call. Each effective* helper below calls this once per computation.
        return SERVER.difficulty.get();
    }

    /**
     * Scales the raw chase multiplier by the tier's speedMultiplier with no clamping. The result
     * can therefore exceed the 4.0 upper bound, which applies only to the raw field; for example,
     * 1.68 with a multiplier of 1.25 gives 2.1.
     */
    public static double effectiveChaseSpeed() {
        return SERVER.chaseSpeed.get() * difficulty().speedMultiplier;
    }

    /**
     * Uses the same speedMultiplier as effectiveChaseSpeed, so the ratio between stalking and
     * chasing stays fixed across tiers. At the defaults it is 0.75 to 1.68, about 0.45, whatever
     * tier is chosen.
     */
    public static double effectiveStalkSpeed() {
        return SERVER.stalkSpeed.get() * difficulty().speedMultiplier;
    }

    /**
     * Multiplies the raw rate by the tier's learningRateMultiplier. The raw field is held between
     * 0.0001 and 1.0, but the product is not bounded here; for example, 0.02 with a multiplier of
     * 2 gives 0.04.
     */
    public static double effectiveLearningRate() {
        return SERVER.learningRate.get() * difficulty().learningRateMultiplier;
    }

    /**
     * Both environmental factors stack multiplicatively on the tier-scaled base. Trace at the
     * defaults with a tier multiplier of 1: 48 by day in clear weather, 48 × 1.6 = 76.8 at night,
     * and 76.8 × 1.4 = 107.52 at night in a storm. No cap is applied, and a night or storm
     * multiplier configured to 0 collapses the radius to 0 whenever that condition holds.
     */
    public static double effectiveDetectionRadius(boolean night, boolean storming) {
        double radius = SERVER.detectionRadius.get() * difficulty().detectionMultiplier;
        if (night) {
            radius *= SERVER.nightAggressionMultiplier.get();
        }
        if (storming) {
            radius *= SERVER.stormAggressionMultiplier.get();
        }
        return radius;
    }

    /** Probability that a hunt begins on a single check, capped at 1. */
    public static double effectiveHuntChance(boolean night, boolean storming) {
        // Same stacking as the detection radius, applied to the per-check probability. With a tier
        // multiplier of 1, the defaults give 0.06 in clear daytime weather, 0.096 at night and
        // 0.1344 at night in a storm.
        double chance = SERVER.huntChancePerCheck.get() * difficulty().huntFrequencyMultiplier;
        if (night) {
            chance *= SERVER.nightAggressionMultiplier.get();
        }
        if (storming) {
            chance *= SERVER.stormAggressionMultiplier.get();
        }
        // Only the upper end is clamped. Night and storm multipliers may each go up to 10, so the
        // product can pass 1, and the min keeps it a usable probability; for example, 0.5 × 1.6 ×
        // 1.4 = 1.12 becomes 1.0.
        return Math.min(1.0, chance);
    }

    public static int effectiveJumpscareCooldown() {
        // Divides rather than multiplies, so a higher jumpscareFrequencyMultiplier shortens the
        // cooldown: 3600 / 1.5 = 2400 ticks. The int cast truncates toward zero, so 3600 / 1.3 =
        // 2769.23 becomes 2769. A zero multiplier would make the double quotient infinite, which
        // the cast turns into Integer.MAX_VALUE.
        return (int) (SERVER.jumpscareCooldownTicks.get() / difficulty().jumpscareFrequencyMultiplier);
    }

    /* --- server ----------------------------------------------------------------------- */

    public static final class Server {

        // General
        public final ModConfigSpec.BooleanValue enabled;
        /**
         * Tier read by difficulty() and, through it, by every effective* helper above. The file
         * stores it by enum constant name, with STALKED as the default.
         */
        public final ModConfigSpec.EnumValue<Difficulty> difficulty;
        public final ModConfigSpec.BooleanValue hardcoreHunted;
        public final ModConfigSpec.BooleanValue scheduledHunts;
        public final ModConfigSpec.IntValue firstHuntDay;
        public final ModConfigSpec.IntValue huntIntervalDays;
        public final ModConfigSpec.BooleanValue escalatingCampaign;
        public final ModConfigSpec.IntValue campaignDaysToMax;

        // Hunt lifecycle
        public final ModConfigSpec.IntValue minSpawnDistance;
        public final ModConfigSpec.IntValue maxSpawnDistance;
        /**
         * Raw per-check probability; effectiveHuntChance scales it by tier, night and storm, and
         * caps the result at 1.
         */
        public final ModConfigSpec.DoubleValue huntChancePerCheck;
        public final ModConfigSpec.IntValue huntCheckIntervalTicks;
        public final ModConfigSpec.IntValue minTicksBetweenHunts;
        public final ModConfigSpec.IntValue maxHuntDurationTicks;
        public final ModConfigSpec.DoubleValue approachBlocksPerSecond;
        public final ModConfigSpec.IntValue materializeDistance;
        public final ModConfigSpec.IntValue despawnDistance;
        public final ModConfigSpec.IntValue closeRangeThreshold;
        /**
         * The Java field name differs from the stored key: this handle is written to and read from
         * the file as loseTrailChancePerSecond.
         */
        public final ModConfigSpec.DoubleValue loseTrailChance;
        public final ModConfigSpec.DoubleValue swimSpeedMultiplier;
        public final ModConfigSpec.IntValue vanishMaxWaitTicks;
        public final ModConfigSpec.DoubleValue staggerDamageThreshold;
        public final ModConfigSpec.IntValue staggerDurationTicks;
        public final ModConfigSpec.IntValue loseTrailDurationTicks;
        /**
         * Base value for effectiveDetectionRadius, before the tier and environmental multipliers.
         */
        public final ModConfigSpec.DoubleValue detectionRadius;
        public final ModConfigSpec.BooleanValue announceDistance;
        public final ModConfigSpec.IntValue announceIntervalTicks;
        public final ModConfigSpec.DoubleValue announceEventChance;
        public final ModConfigSpec.IntValue announceEventDurationTicks;

        // Stalker
        public final ModConfigSpec.BooleanValue stalkerEnabled;
        public final ModConfigSpec.DoubleValue stalkerObserveDistance;
        public final ModConfigSpec.IntValue stalkerSearchRadius;
        public final ModConfigSpec.IntValue stalkerEventIntervalDays;
        public final ModConfigSpec.IntValue stalkerEventDurationTicks;
        public final ModConfigSpec.DoubleValue stalkerOpenChance;
        public final ModConfigSpec.DoubleValue stalkerPeekChance;
        public final ModConfigSpec.IntValue stalkerRepositionIntervalTicks;
        public final ModConfigSpec.DoubleValue stalkerChargeRadius;
        public final ModConfigSpec.DoubleValue stalkerChargeSpeed;
        public final ModConfigSpec.DoubleValue stalkerWaveChance;
        public final ModConfigSpec.DoubleValue stalkerDarknessRadius;
        public final ModConfigSpec.DoubleValue stalkerHeartLossRadius;
        public final ModConfigSpec.DoubleValue stalkerIntelShare;
        public final ModConfigSpec.BooleanValue stalkerStripLeaves;
        public final ModConfigSpec.BooleanValue isolateDuringEvents;
        public final ModConfigSpec.DoubleValue isolationRadius;

        // What the player is not allowed to do while hunted
        public final ModConfigSpec.BooleanValue restrictBuilding;
        public final ModConfigSpec.BooleanValue restrictOnlyDuringPursuit;

        public final ModConfigSpec.BooleanValue darknessEnabled;
        public final ModConfigSpec.DoubleValue darknessTensionThreshold;
        public final ModConfigSpec.DoubleValue darknessRadius;
        public final ModConfigSpec.BooleanValue giveDiaryOnFirstJoin;
        public final ModConfigSpec.BooleanValue chatEnabled;
        public final ModConfigSpec.IntValue chatReplyDelayTicks;
        public final ModConfigSpec.IntValue chatCooldownTicks;

        // Movement
        public final ModConfigSpec.DoubleValue stalkSpeed;
        /**
         * Raw multiplier, exposed scaled by tier through effectiveChaseSpeed; stalkSpeed is paired
         * with effectiveStalkSpeed in the same way.
         */
        public final ModConfigSpec.DoubleValue chaseSpeed;
        public final ModConfigSpec.DoubleValue burstSpeedMultiplier;
        public final ModConfigSpec.IntValue burstDurationTicks;
        public final ModConfigSpec.IntValue burstCooldownTicks;
        public final ModConfigSpec.DoubleValue baitPauseChance;
        public final ModConfigSpec.IntValue baitPauseDurationTicks;
        public final ModConfigSpec.DoubleValue maxHealth;
        public final ModConfigSpec.DoubleValue attackDamage;

        // Stealth
        public final ModConfigSpec.BooleanValue stealthEnabled;
        public final ModConfigSpec.IntValue coverScanRadius;
        public final ModConfigSpec.IntValue coverScanIntervalTicks;
        public final ModConfigSpec.IntValue coverRaycastBudgetPerTick;
        public final ModConfigSpec.IntValue lightAvoidThreshold;
        public final ModConfigSpec.IntValue peekIntervalTicks;
        public final ModConfigSpec.IntValue peekDurationTicks;
        public final ModConfigSpec.DoubleValue idealObserveDistance;

        // Breaching
        public final ModConfigSpec.BooleanValue breachEnabled;
        public final ModConfigSpec.BooleanValue breakGlass;
        public final ModConfigSpec.BooleanValue breakDoors;
        public final ModConfigSpec.BooleanValue breakWeakWood;
        public final ModConfigSpec.IntValue breachCooldownTicks;
        public final ModConfigSpec.IntValue breachChargeTicks;
        public final ModConfigSpec.IntValue breachSearchRadius;

        // Learning
        public final ModConfigSpec.BooleanValue learningEnabled;
        public final ModConfigSpec.IntValue hiddenNeurons;
        /**
         * Raw rate, which effectiveLearningRate multiplies by the tier's learningRateMultiplier.
         */
        public final ModConfigSpec.DoubleValue learningRate;
        public final ModConfigSpec.DoubleValue momentum;
        public final ModConfigSpec.IntValue updateIntervalTicks;
        public final ModConfigSpec.IntValue predictionHorizonTicks;
        public final ModConfigSpec.IntValue historyWindowTicks;
        public final ModConfigSpec.IntValue maxTrainStepsPerUpdate;
        /**
         * Enum stored in the file by constant name; the constructor's description lists what
         * WORLD, GLOBAL and OFF are meant to do.
         */
        public final ModConfigSpec.EnumValue<PersistMode> persistMode;
        public final ModConfigSpec.DoubleValue ambushConfidenceThreshold;
        public final ModConfigSpec.BooleanValue showLearningTells;
        public final ModConfigSpec.IntValue minSamplesBeforeAmbush;

        // Jumpscare
        public final ModConfigSpec.BooleanValue jumpscareEnabled;
        /**
         * Raw cooldown, which effectiveJumpscareCooldown divides by the tier's
         * jumpscareFrequencyMultiplier.
         */
        public final ModConfigSpec.IntValue jumpscareCooldownTicks;
        public final ModConfigSpec.IntValue minChaseTicksBeforeScare;
        public final ModConfigSpec.DoubleValue jumpscareDamage;
        public final ModConfigSpec.IntValue jumpscareSilenceBeatTicks;

        // Environment
        public final ModConfigSpec.DoubleValue nightAggressionMultiplier;
        /**
         * Together with nightAggressionMultiplier, scales both the detection radius and the hunt
         * chance in the helpers above.
         */
        public final ModConfigSpec.DoubleValue stormAggressionMultiplier;
        public final ModConfigSpec.BooleanValue burnInDaylight;

        // Targeting
        public final ModConfigSpec.EnumValue<TargetSelection> targetSelection;
        /**
         * Bounded 1..16 by the constructor, so at least one target is always allowed.
         */
        public final ModConfigSpec.IntValue maxSimultaneousTargets;

        // Counterplay
        public final ModConfigSpec.BooleanValue counterplayEnabled;
        public final ModConfigSpec.IntValue flareDeterDurationTicks;
        public final ModConfigSpec.IntValue empDisruptDurationTicks;
        public final ModConfigSpec.IntValue safeZoneLightLevel;
        public final ModConfigSpec.IntValue safeZoneRadius;

        // Dialogue
        public final ModConfigSpec.BooleanValue dialogueEnabled;
        public final ModConfigSpec.IntValue dialogueCooldownTicks;
        public final ModConfigSpec.DoubleValue dialogueChance;

        // Ambience
        public final ModConfigSpec.BooleanValue fakeOutsEnabled;
        public final ModConfigSpec.DoubleValue fakeOutChance;
        public final ModConfigSpec.BooleanValue environmentalTracesEnabled;

        /**
         * Package-private constructor, reached here through the Server::new reference passed to
         * configure. Each b.comment attaches to the next push or define, and each push opens a
         * section that the matching pop closes. Every final field must be assigned exactly once in
         * this body or compilation fails. The order of the calls is the order in which keys and
         * sections appear in the generated file.
         */
        Server(ModConfigSpec.Builder b) {
            // This two-line header is attached to the general section opened by push at the end of
            // the chain, not to any single key.
            b.comment(
                    "The Hunter — server-side behaviour.",
                    "Everything the entity does is driven from here.").push("general");

            // define with a boolean default yields a BooleanValue. The key string, not the Java
            // field name, is what the file uses.
            enabled = b.comment("Master switch. False means the Hunter never activates at all.")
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

            // Ranged keys carry inclusive bounds alongside the default, and the spec treats a file
            // value outside them as invalid. Here the bounds admit 0 up to 1000.
            firstHuntDay = b.comment("In-game day of the first hunt. The grace period before anything happens.")
                    .defineInRange("firstHuntDay", 3, 0, 1000);

            huntIntervalDays = b.comment("Days between hunts once they have started.")
                    .defineInRange("huntIntervalDays", 3, 1, 1000);

            escalatingCampaign = b.comment(
                    "The Hunter gets measurably more aggressive the longer a world is played.",
                    "Scales with in-game days elapsed, on top of the difficulty tier.")
                    .define("escalatingCampaign", true);

            campaignDaysToMax = b.comment("In-game days until the escalating campaign reaches full aggression.")
                    .defineInRange("campaignDaysToMax", 20, 1, 1000);

            // Closes general. Every later push is paired with a pop before the next section opens,
            // so the sections sit side by side instead of nesting inside one another.
            b.pop();

            b.comment("The long approach, and when it gives up.").push("hunt");

            // minSpawnDistance and maxSpawnDistance are each checked only against 16..4096. The
            // spec alone does not keep the minimum below the maximum; the defaults 200 and 1000
            // are in order.
            minSpawnDistance = b.comment("Closest it will ever begin a hunt from, in blocks.")
                    .defineInRange("minSpawnDistance", 200, 16, 4096);

            maxSpawnDistance = b.comment("Furthest it will begin a hunt from, in blocks.")
                    .defineInRange("maxSpawnDistance", 1000, 16, 4096);

            huntChancePerCheck = b.comment("Chance a hunt begins on each check, before difficulty/weather scaling.")
                    .defineInRange("huntChancePerCheck", 0.06, 0.0, 1.0);

            // If one roll is made per interval, the 0.06 default without scaling gives 60 × 0.06 =
            // 3.6 expected successes per hour of checks.
            huntCheckIntervalTicks = b.comment("Ticks between hunt-start rolls. 1200 = once a minute.")
                    .defineInRange("huntCheckIntervalTicks", 1200, 20, 72000);

            // The lower bound of 0 permits no enforced quiet period at all.
            minTicksBetweenHunts = b.comment("Enforced quiet period after a hunt ends. 6000 = five minutes.")
                    .defineInRange("minTicksBetweenHunts", 6000, 0, 720000);

            maxHuntDurationTicks = b.comment("A hunt is abandoned after this long without a kill. 12000 = ten minutes.")
                    .defineInRange("maxHuntDurationTicks", 12_000, 200, 720_000);

            // At 6.5 blocks per second, closing 600 blocks takes about 92 seconds, roughly 1850
            // ticks. That is well inside the 12000-tick maxHuntDurationTicks default.
            approachBlocksPerSecond = b.comment(
                    "How fast it closes during the virtual long-range approach.",
                    "Roughly sprinting pace: slow enough that the approach is dread rather",
                    "than threat, fast enough that a 600-block hunt does not take ten minutes",
                    "to arrive.")
                    .defineInRange("approachBlocksPerSecond", 6.5, 0.1, 100.0);

            // materializeDistance (16..200) and despawnDistance (32..512) are validated
            // separately. With the defaults 72 and 140, there is a 68-block band between becoming
            // real and turning virtual again.
            materializeDistance = b.comment("Distance at which the virtual approach becomes a real entity.",
                    "Must stay inside the server's loaded-chunk radius or it cannot tick.")
                    .defineInRange("materializeDistance", 72, 16, 200);

            despawnDistance = b.comment("If the real entity ends up further than this from its target, it dematerialises",
                    "back into a virtual approach rather than standing in an unloaded chunk.")
                    .defineInRange("despawnDistance", 140, 32, 512);

            closeRangeThreshold = b.comment("Distance at which the HUD turns red and RUN appears.")
                    .defineInRange("closeRangeThreshold", 24, 2, 128);

            // A per-second chance compounds. At 0.002, the probability of at least one loss over
            // 60 seconds is 1 − 0.998^60, about 0.113, which is where the one-in-ten figure comes
            // from.
            loseTrailChance = b.comment(
                    "Chance PER SECOND that it loses the trail, easing the music and resetting tension.",
                    "Meant to be a rare breather in a long hunt, not a regular occurrence: at this",
                    "value it is roughly a one-in-ten chance across a full minute of being hunted.",
                    "It cannot fire at all during an active pursuit or at close range — losing the",
                    "trail while it is bearing down on you reads as the mod giving up, not as relief.",
                    "Set to 0 to make it never lose you.")
                    .defineInRange("loseTrailChancePerSecond", 0.002, 0.0, 1.0);

            // 200 ticks is 10 seconds at 20 ticks per second.
            loseTrailDurationTicks = b.comment("How long a lost trail lasts before it reacquires.")
                    .defineInRange("loseTrailDurationTicks", 200, 20, 12000);

            swimSpeedMultiplier = b.comment(
                    "Propulsion multiplier while swimming. Vanilla water drag is punishing enough",
                    "that an unmodified mob is far slower in water than on land, which turns any",
                    "river into an escape. Above 1 so water is not a safe direction to run.")
                    .defineInRange("swimSpeedMultiplier", 2.6, 0.1, 10.0);

            // The range runs from 0 to 2400 ticks, so the longest allowed wait is two minutes.
            vanishMaxWaitTicks = b.comment(
                    "How long it will keep trying to break line of sight before vanishing anyway.",
                    "It never dissolves in front of a player who is looking at it if it can help",
                    "it — that is the single thing that most makes it read as a spawned entity",
                    "rather than a presence. This is only the escape hatch for open ground.")
                    .defineInRange("vanishMaxWaitTicks", 200, 0, 2400);

            // A double range that includes 0, which the text describes as disabling stagger
            // entirely.
            staggerDamageThreshold = b.comment(
                    "Cumulative damage that interrupts it. Damage carries over between staggers",
                    "rather than resetting, so chip damage counts as much as one heavy hit —",
                    "otherwise the mechanic would belong to the player's weapon, not their nerve.",
                    "Set to 0 to make it unstaggerable.")
                    .defineInRange("staggerDamageThreshold", 30.0, 0.0, 1000.0);

            staggerDurationTicks = b.comment("How long it reels before resuming. 120 ticks = 6 seconds.")
                    .defineInRange("staggerDurationTicks", 120, 0, 1200);

            detectionRadius = b.comment(
                    "Base radius within which it commits to open pursuit once it has",
                    "line of sight, before difficulty and weather scaling.")
                    .defineInRange("detectionRadius", 48.0, 4.0, 256.0);

            announceDistance = b.comment(
                    "Print the live distance to the hunted player's action bar,",
                    "in addition to the HUD readout.")
                    .define("announceDistance", true);

            // At 10 ticks the readout refreshes twice a second. The floor of 5 caps it at four
            // refreshes a second.
            announceIntervalTicks = b.comment("How often the action bar readout refreshes while it is showing.")
                    .defineInRange("announceIntervalTicks", 10, 5, 200);

            // At 0.02 per second, the expected wait between events is 1 / 0.02 = 50 seconds. Each
            // event lasts announceEventDurationTicks, 200 ticks or 10 seconds by default.
            announceEventChance = b.comment(
                    "Chance PER SECOND that the distance readout switches itself on for a while.",
                    "The readout is an event rather than a permanent fixture, because a number",
                    "that is always on screen is one the player stops reading. Inside the close-range",
                    "threshold it ignores this and stays on regardless.")
                    .defineInRange("announceEventChance", 0.02, 0.0, 1.0);

            announceEventDurationTicks = b.comment("How long the readout stays up once an event starts.")
                    .defineInRange("announceEventDurationTicks", 200, 20, 6000);

            b.pop();

            b.comment(
                    "The Stalker. A second creature that does not chase at all — it watches from",
                    "cover, moves only while unobserved, and is dangerous purely by being near.")
                    .push("stalker");

            // No comment is chained, so this key appears in the file without a description.
            stalkerEnabled = b.define("stalkerEnabled", true);

            stalkerObserveDistance = b.comment("How far away it prefers to hold position.")
                    .defineInRange("stalkerObserveDistance", 22.0, 4.0, 128.0);

            // The text's 2500-column figure matches a circle: π × 28² ≈ 2463. Cost grows with the
            // square of the radius, so the 128 maximum covers about 21 times the default area.
            stalkerSearchRadius = b.comment(
                    "Radius searched for tree trunks to hide behind. Every column in range is",
                    "checked, so this is the main cost of the creature — 28 is about 2500",
                    "columns, read twice a reposition.")
                    .defineInRange("stalkerSearchRadius", 28, 8, 128);

            stalkerEventIntervalDays = b.comment(
                    "Days between stalker events. Offset from the Hunter's schedule so",
                    "the two rarely arrive together.")
                    .defineInRange("stalkerEventIntervalDays", 3, 1, 1000);

            // 12000 ticks at 20 per second is 600 seconds.
            stalkerEventDurationTicks = b.comment(
                    "How long it lingers before leaving. 12000 ticks = ten minutes — survive that",
                    "and it goes, the same as outlasting a hunt.")
                    .defineInRange("stalkerEventDurationTicks", 12_000, 200, 72_000);

            stalkerOpenChance = b.comment(
                    "Chance it takes a spot with no cover at all. Deliberately low — being",
                    "caught in the open is meant to be a rare, memorable event rather than",
                    "its normal behaviour.")
                    .defineInRange("stalkerOpenChance", 0.06, 0.0, 1.0);

            stalkerPeekChance = b.comment(
                    "Chance per reposition that it leans out from cover instead of staying",
                    "fully hidden.")
                    .defineInRange("stalkerPeekChance", 0.75, 0.0, 1.0);

            stalkerRepositionIntervalTicks = b.comment(
                    "Minimum ticks between moves. It only ever moves unobserved, so the",
                    "real interval is usually longer than this.")
                    .defineInRange("stalkerRepositionIntervalTicks", 120, 20, 6000);

            // At the defaults, the charge radius of 10 sits inside stalkerDarknessRadius (30) and
            // outside stalkerHeartLossRadius (4). Each of the three is validated on its own, so
            // that ordering holds only while the values are chosen to keep it.
            stalkerChargeRadius = b.comment(
                    "Get this close and it stops hiding and comes straight at you. Overrides",
                    "everything else, including the rule about only moving unobserved — this is",
                    "the one thing it is content to be watched doing.")
                    .defineInRange("stalkerChargeRadius", 10.0, 0.0, 64.0);

            stalkerChargeSpeed = b.comment(
                    "Pathfinding speed multiplier while charging. It walks everywhere else;",
                    "this is the only time it moves quickly.")
                    .defineInRange("stalkerChargeSpeed", 2.2, 0.1, 8.0);

            stalkerWaveChance = b.comment(
                    "Chance it waves rather than simply standing there, on the occasions it is",
                    "caught in the open. Only ever where it can be seen — waving from behind a",
                    "trunk is a joke told to nobody.")
                    .defineInRange("stalkerWaveChance", 0.25, 0.0, 1.0);

            stalkerDarknessRadius = b.comment(
                    "Darkness applies while it is this close. Distance only — there is no chase",
                    "to ramp with, so the effect simply states whether it is near.")
                    .defineInRange("stalkerDarknessRadius", 30.0, 0.0, 128.0);

            stalkerHeartLossRadius = b.comment(
                    "Get closer than this and you permanently lose a heart. Applies in both",
                    "directions — approaching it is exactly as bad as letting it approach you.")
                    .defineInRange("stalkerHeartLossRadius", 4.0, 0.0, 32.0);

            // Taken as the linear mix the text describes, a share of 0.5 would turn weights of 1.0
            // and 3.0 into 2.0 on both sides. A share of 0 leaves each unchanged.
            stalkerIntelShare = b.comment(
                    "Fraction of learned weights exchanged with the Hunter after each event.",
                    "0.5 means each keeps half of what it knew and takes half of the other's.")
                    .defineInRange("stalkerIntelShare", 0.5, 0.0, 1.0);

            stalkerStripLeaves = b.comment(
                    "Strip the canopy from whatever chunk it occupies, so it can hide behind",
                    "bare trunks. Leaves are put back when the event ends: it defoliates the",
                    "forest while it is standing there, not permanently. The one case that",
                    "cannot be undone is the server stopping mid-event, which leaves that",
                    "chunk bare until the trees regrow.")
                    .define("stalkerStripLeaves", true);

            // Consumed alongside isolationRadius below, which bounds the emptied area at 64 blocks
            // by default.
            isolateDuringEvents = b.comment(
                    "While something is hunting or stalking you, other mobs stop spawning nearby",
                    "and the ones already there quietly vanish. Not a difficulty change — it makes",
                    "hunts easier — but a world with sheep in it is a world with company.",
                    "Tamed animals, named mobs and villagers are never touched.")
                    .define("isolateDuringEvents", true);

            isolationRadius = b.comment("How far the emptiness reaches.")
                    .defineInRange("isolationRadius", 64.0, 0.0, 256.0);

            b.pop();

            // Opens restrictions, which holds the two switches that decide whether and when
            // building is blocked.
            b.comment(
                    "What the player is not allowed to do while being hunted.",
                    "The point is to remove the escape hatches: walling yourself into a",
                    "one-block hole trivially defeats a pursuer, and being unable to do it",
                    "is most of what makes a chase a chase.")
                    .push("restrictions");

            restrictBuilding = b.comment("Block placing and breaking during a hunt.")
                    .define("restrictBuilding", true);

            // Only meaningful while restrictBuilding is true; the text describes it as choosing
            // between the whole hunt and the pursuit phase alone.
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

            // Tension is on a 0..1 scale here, matching this key's range.
            darknessTensionThreshold = b.comment("Tension above which Darkness starts being applied.")
                    .defineInRange("darknessTensionThreshold", 0.45, 0.0, 1.0);

            // Per the text, both conditions must hold together: at the defaults, tension above
            // 0.45 and distance within 30 blocks.
            darknessRadius = b.comment(
                    "Darkness is only applied once it is this close. Tension alone is not enough:",
                    "it stays high for long stretches of a hunt, and going blind while the thing",
                    "is still hundreds of blocks away is a penalty with nothing behind it.")
                    .defineInRange("darknessRadius", 30.0, 0.0, 512.0);

            giveDiaryOnFirstJoin = b.comment(
                    "Hand every player the survivor's diary the first time they join.",
                    "It explains both creatures and how to survive them, none of which is",
                    "discoverable in play. Given once and remembered, so death and respawn",
                    "do not hand out another. Turn off for a blind first playthrough.")
                    .define("giveDiaryOnFirstJoin", true);

            chatEnabled = b.comment(
                    "Let the Hunter answer when a hunted player types in chat.",
                    "See ChatResponder for exactly what 'answer' means here — it selects and",
                    "conditions written lines, it does not generate language.")
                    .define("chatEnabled", true);

            // 35 ticks is 1.75 seconds of delay. The 60-tick cooldown below is 3 seconds.
            chatReplyDelayTicks = b.comment(
                    "Pause before it replies. Instant answers read as a chatbot; a few",
                    "seconds of nothing reads as something deciding whether to bother.")
                    .defineInRange("chatReplyDelayTicks", 35, 0, 400);

            chatCooldownTicks = b.comment("Minimum ticks between replies, so it cannot be spammed into a conversation.")
                    .defineInRange("chatCooldownTicks", 60, 0, 12000);

            b.pop();

            // By the formula in this description, the defaults give 0.75 × 0.32 = 0.24 and 1.68 ×
            // 0.32 = 0.5376. These come before the tier's speedMultiplier is applied in
            // effectiveStalkSpeed and effectiveChaseSpeed.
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
                    .defineInRange("stalkSpeed", 0.75, 0.01, 4.0);

            chaseSpeed = b.comment(
                    "During an active chase. Well above 1.0 so it clearly outruns a sprinting",
                    "player — a pursuer you can walk away from is not a threat.")
                    .defineInRange("chaseSpeed", 1.68, 0.01, 4.0);

            // The range starts at 1.0, so a burst is never configured slower than the chase
            // itself. With the defaults, 1.68 × 1.9 = 3.192 as a combined pathfinding multiplier.
            burstSpeedMultiplier = b.comment(
                    "Multiplier applied during a burst, on top of chaseSpeed.",
                    "This is the 'it should not be able to do that' moment.")
                    .defineInRange("burstSpeedMultiplier", 1.9, 1.0, 6.0);

            // Neither burst key has a description. 40 ticks is 2 seconds of burst, and the 90-tick
            // cooldown is 4.5 seconds.
            burstDurationTicks = b.defineInRange("burstDurationTicks", 40, 1, 400);
            burstCooldownTicks = b.defineInRange("burstCooldownTicks", 90, 0, 12_000);

            // At 0.025 per second, pauses come on average every 40 seconds of chase. Each lasts
            // baitPauseDurationTicks, 35 ticks or 1.75 seconds.
            baitPauseChance = b.comment(
                    "Chance per second during a chase that it stops dead, to bait the player",
                    "into believing they have lost it. Kept low — every pause is time the",
                    "player gains, and it should read as a taunt, not as hesitation.")
                    .defineInRange("baitPauseChance", 0.025, 0.0, 1.0);
            baitPauseDurationTicks = b.defineInRange("baitPauseDurationTicks", 35, 1, 400);

            maxHealth = b.comment("It is not meant to be fought, but it is not invulnerable either.")
                    .defineInRange("maxHealth", 120.0, 1.0, 1024.0);

            // Written without a description, and 0 is allowed.
            attackDamage = b.defineInRange("attackDamage", 8.0, 0.0, 1024.0);

            b.pop();

            b.comment("Environmental stealth: choosing cover, avoiding light, peeking.").push("stealth");

            stealthEnabled = b.define("stealthEnabled", true);

            coverScanRadius = b.comment("Radius searched for hiding spots.")
                    .defineInRange("coverScanRadius", 24, 4, 64);

            coverScanIntervalTicks = b.comment("Minimum ticks between full cover rescans.")
                    .defineInRange("coverScanIntervalTicks", 20, 1, 400);

            // At 8 casts per tick and 20 ticks per second, a scan can spend at most 160 casts a
            // second.
            coverRaycastBudgetPerTick = b.comment(
                    "Hard cap on line-of-sight raycasts per tick during a cover scan.",
                    "The scan is resumable and spreads itself across ticks to respect this.",
                    "Raising it makes cover choices sharper and the server slower.")
                    .defineInRange("coverRaycastBudgetPerTick", 8, 1, 128);

            // 0..15 is the game's block light scale, so 0 marks every position as exposed.
            lightAvoidThreshold = b.comment("Block light level at or above which a position is considered exposed.")
                    .defineInRange("lightAvoidThreshold", 8, 0, 15);

            // 70 ticks is 3.5 seconds. peekDurationTicks, 28 ticks or 1.4 seconds by default, is
            // validated separately, so the spec does not keep it shorter than this interval.
            peekIntervalTicks = b.comment(
                    "How often it exposes itself at the edge of cover. Hiding perfectly still",
                    "reads as absence; peeking reads as being watched.")
                    .defineInRange("peekIntervalTicks", 70, 10, 1200);

            peekDurationTicks = b.defineInRange("peekDurationTicks", 28, 5, 400);

            idealObserveDistance = b.comment(
                    "Preferred distance to hold while stalking — close enough to intercept,",
                    "far enough not to be obvious.")
                    .defineInRange("idealObserveDistance", 14.0, 2.0, 64.0);

            b.pop();

            b.comment("Breaking in. Glass is the signature moment — keep it rare.").push("breach");

            breachEnabled = b.define("breachEnabled", true);

            breakGlass = b.comment("Glass panes and blocks are treated as the preferred weak point.")
                    .define("breakGlass", true);

            breakDoors = b.define("breakDoors", true);

            breakWeakWood = b.comment("Planks, fences and trapdoors. Slower than glass and much louder.")
                    .define("breakWeakWood", true);

            breachCooldownTicks = b.comment("Minimum ticks between breaches, so it cannot chew through a base.")
                    .defineInRange("breachCooldownTicks", 200, 0, 12_000);

            breachChargeTicks = b.comment("Wind-up before it comes through. This pause is the warning the player gets.")
                    .defineInRange("breachChargeTicks", 25, 0, 200);

            breachSearchRadius = b.comment("How far around itself it looks for a weak point.")
                    .defineInRange("breachSearchRadius", 6, 1, 24);

            b.pop();

            b.comment("The learning AI. A small feed-forward network, trained online, per player.")
                    .push("learning");

            learningEnabled = b.comment("False falls back to straight-line pursuit with no prediction.")
                    .define("learningEnabled", true);

            hiddenNeurons = b.comment(
                    "Hidden layer width. Larger is not better here — this needs to retrain",
                    "every few ticks inside a 50ms budget.")
                    .defineInRange("hiddenNeurons", 12, 4, 64);

            // Raw rate with no description; the lower bound of 0.0001 keeps it above zero before
            // the tier scales it.
            learningRate = b.defineInRange("learningRate", 0.02, 0.0001, 1.0);

            // The upper bound of 0.999 keeps momentum strictly below 1.
            momentum = b.comment("SGD momentum. Smooths the very noisy per-step gradients from live play.")
                    .defineInRange("momentum", 0.85, 0.0, 0.999);

            // At 6 ticks there are about 3.3 passes per second. With maxTrainStepsPerUpdate at 4,
            // that is at most about 13 backprop steps per second.
            updateIntervalTicks = b.comment("Ticks between inference/training passes. Never set this to 1.")
                    .defineInRange("updateIntervalTicks", 6, 1, 200);

            predictionHorizonTicks = b.comment("How far ahead it predicts. 20 ticks = one second of lead.")
                    .defineInRange("predictionHorizonTicks", 20, 2, 200);

            // 160 ticks is 8 seconds, eight times the default 20-tick prediction horizon.
            historyWindowTicks = b.comment("Rolling window of player state retained for training.")
                    .defineInRange("historyWindowTicks", 160, 20, 2000);

            maxTrainStepsPerUpdate = b.comment("Backprop steps per update. The hard ceiling on learning cost per tick.")
                    .defineInRange("maxTrainStepsPerUpdate", 4, 1, 64);

            persistMode = b.comment(
                    "WORLD: it learns you per world.",
                    "GLOBAL: it remembers you across every world on this install.",
                    "OFF: it relearns you from scratch each session.")
                    .defineEnum("persistMode", PersistMode.WORLD);

            ambushConfidenceThreshold = b.comment(
                    "Prediction confidence required before it commits to an ambush route",
                    "instead of simply chasing. Low values make it guess wrong and look stupid.")
                    .defineInRange("ambushConfidenceThreshold", 0.55, 0.0, 1.0);

            showLearningTells = b.comment(
                    "Let it visibly act on what it has learned — waiting at your usual exit,",
                    "turning up at your safe house. Without this the learning is invisible",
                    "and the whole system is wasted.")
                    .define("showLearningTells", true);

            // Accepts 0, which removes the sample requirement; the upper bound is 100000.
            minSamplesBeforeAmbush = b.comment("Training samples required before it will attempt prediction-led play.")
                    .defineInRange("minSamplesBeforeAmbush", 200, 0, 100_000);

            b.pop();

            b.comment("Jumpscares. Rare, earned, loud.").push("jumpscare");

            jumpscareEnabled = b.define("jumpscareEnabled", true);

            // Raw value; the cooldown actually exposed is effectiveJumpscareCooldown, which
            // divides this by the tier's frequency multiplier.
            jumpscareCooldownTicks = b.comment("Minimum ticks between scares. 3600 = three minutes.")
                    .defineInRange("jumpscareCooldownTicks", 3600, 0, 720_000);

            minChaseTicksBeforeScare = b.comment("A scare must be earned by a sustained chase first.")
                    .defineInRange("minChaseTicksBeforeScare", 200, 0, 12_000);

            // 12.0 damage is six hearts at two health points per heart.
            jumpscareDamage = b.comment("Damage dealt by the grab. Zero makes scares purely psychological.")
                    .defineInRange("jumpscareDamage", 12.0, 0.0, 1024.0);

            jumpscareSilenceBeatTicks = b.comment(
                    "Beat of total silence immediately before the sting.",
                    "This pause is what makes it land. Do not set it to zero.")
                    .defineInRange("jumpscareSilenceBeatTicks", 12, 0, 100);

            b.pop();

            b.comment("Time of day and weather.").push("world");

            // Both aggression multipliers stack when night and storm coincide: 1.6 × 1.4 = 2.24 at
            // the defaults. A value of 1.0 makes a condition neutral, and values below 1 scale the
            // radius and chance down.
            nightAggressionMultiplier = b.defineInRange("nightAggressionMultiplier", 1.6, 0.0, 10.0);
            stormAggressionMultiplier = b.comment("Thunderstorms mask its approach, so it presses harder.")
                    .defineInRange("stormAggressionMultiplier", 1.4, 0.0, 10.0);

            burnInDaylight = b.comment("False by default — daylight should make it cautious, not safe.")
                    .define("burnInDaylight", false);

            b.pop();

            b.comment("Multiplayer.").push("multiplayer");

            targetSelection = b.comment("How it picks whom to hunt.")
                    .defineEnum("targetSelection", TargetSelection.MOST_ISOLATED);

            // The lower bound of 1 is fixed, so the spec never allows zero targets.
            maxSimultaneousTargets = b.comment(
                    "Independent hunts, each with its own learned profile.",
                    "Raising this multiplies the whole AI cost per extra target.")
                    .defineInRange("maxSimultaneousTargets", 1, 1, 16);

            b.pop();

            b.comment("Player counterplay. Horror lands better when the player has agency.")
                    .push("counterplay");

            counterplayEnabled = b.define("counterplayEnabled", true);

            flareDeterDurationTicks = b.comment("How long a flare keeps it back.")
                    .defineInRange("flareDeterDurationTicks", 300, 0, 12_000);

            empDisruptDurationTicks = b.comment(
                    "How long an EMP blinds its tracking. While disrupted it loses",
                    "your position entirely and must search.")
                    .defineInRange("empDisruptDurationTicks", 400, 0, 12_000);

            // On the 0..15 light scale, the default of 12 sits above lightAvoidThreshold's default
            // of 8.
            safeZoneLightLevel = b.comment("Light level at which a warded area becomes a place it will not enter.")
                    .defineInRange("safeZoneLightLevel", 12, 0, 15);

            safeZoneRadius = b.defineInRange("safeZoneRadius", 8, 1, 64);

            b.pop();

            b.comment("Voice lines.").push("dialogue");

            dialogueEnabled = b.define("dialogueEnabled", true);
            dialogueCooldownTicks = b.comment("Minimum ticks between any two lines.")
                    .defineInRange("dialogueCooldownTicks", 240, 0, 12_000);
            // At 0.5, about half of the triggers that pass the 240-tick (12-second) cooldown
            // produce a line.
            dialogueChance = b.comment("Chance a line actually plays when a trigger fires. Silence is a tool.")
                    .defineInRange("dialogueChance", 0.5, 0.0, 1.0);

            b.pop();

            b.comment("The things that are not really there.").push("ambience");

            fakeOutsEnabled = b.comment(
                    "Sounds and glimpses that are not the real Hunter, so the player cannot",
                    "fully trust their own cues once they have learned the real ones.")
                    .define("fakeOutsEnabled", true);

            fakeOutChance = b.defineInRange("fakeOutChance", 0.02, 0.0, 1.0);

            environmentalTracesEnabled = b.comment(
                    "Claw marks and disturbed blocks left near a player's base while",
                    "they were away.")
                    .define("environmentalTracesEnabled", true);

            // The final pop closes ambience, returning the builder to its root before configure
            // builds the spec.
            b.pop();
        }
    }

    /* --- client ----------------------------------------------------------------------- */

    public static final class Client {

        public final ModConfigSpec.BooleanValue hudEnabled;
        public final ModConfigSpec.BooleanValue showTensionMeter;
        public final ModConfigSpec.BooleanValue showRunWarning;
        public final ModConfigSpec.DoubleValue hudOpacity;
        public final ModConfigSpec.DoubleValue hudScale;
        public final ModConfigSpec.IntValue hudOffsetY;
        public final ModConfigSpec.IntValue hudFadeTicks;

        public final ModConfigSpec.BooleanValue musicEnabled;
        public final ModConfigSpec.DoubleValue musicVolume;
        public final ModConfigSpec.DoubleValue ambientLayerVolume;
        public final ModConfigSpec.DoubleValue terrorLayerVolume;
        public final ModConfigSpec.DoubleValue proximityMusicRadius;
        public final ModConfigSpec.DoubleValue proximityMusicVolume;
        public final ModConfigSpec.DoubleValue proximityMusicDucking;
        public final ModConfigSpec.BooleanValue heartbeatEnabled;

        public final ModConfigSpec.BooleanValue proximityAlertEnabled;
        public final ModConfigSpec.DoubleValue proximityAlertVolume;
        public final ModConfigSpec.IntValue proximityAlertCooldownTicks;

        public final ModConfigSpec.DoubleValue dialogueVolume;
        public final ModConfigSpec.BooleanValue subtitlesEnabled;

        public final ModConfigSpec.DoubleValue screenShakeIntensity;
        public final ModConfigSpec.DoubleValue fovPunchIntensity;
        public final ModConfigSpec.DoubleValue vignetteIntensity;
        public final ModConfigSpec.DoubleValue chromaticAberration;
        public final ModConfigSpec.DoubleValue stingerVolume;

        /**
         * Same builder rules as Server: a comment attaches to the next push or define, and hud,
         * audio and jumpscare are each closed before the next opens. The jumpscare section name
         * repeats one in the server spec, but the two specs are built by separate builders.
         */
        Client(ModConfigSpec.Builder b) {
            b.comment("HUD. Minimal by design — distance, tension, and the warning. Nothing else.")
                    .push("hud");

            hudEnabled = b.define("hudEnabled", true);
            showTensionMeter = b.define("showTensionMeter", true);
            showRunWarning = b.define("showRunWarning", true);
            hudOpacity = b.comment("Base opacity while tension is low. It should be almost invisible until it matters.")
                    .defineInRange("hudOpacity", 0.55, 0.0, 1.0);
            hudScale = b.defineInRange("hudScale", 1.0, 0.25, 4.0);
            // The range spans negative values, so the HUD can be shifted up past the top offset as
            // well as down.
            hudOffsetY = b.comment("Vertical offset from the top of the screen, in pixels.")
                    .defineInRange("hudOffsetY", 18, -400, 400);
            hudFadeTicks = b.comment("Fade in/out duration when a hunt starts and ends.")
                    .defineInRange("hudFadeTicks", 30, 0, 200);

            b.pop();

            b.comment("Adaptive music stems, mixed by proximity rather than swapped.")
                    .push("audio");

            musicEnabled = b.define("musicEnabled", true);
            musicVolume = b.comment("Master volume for the whole hunt music bed.")
                    .defineInRange("musicVolume", 0.8, 0.0, 1.0);
            ambientLayerVolume = b.comment("Dread layer. Present for the entire hunt.")
                    .defineInRange("ambientLayerVolume", 0.9, 0.0, 1.0);
            terrorLayerVolume = b.comment(
                    "Close-range accent layered over the chase track. Kept low on purpose —",
                    "it is there to thicken the mix at the RUN threshold, not to compete",
                    "with the music. Raise it if you want the older warden-drone sound back.")
                    .defineInRange("terrorLayerVolume", 0.35, 0.0, 1.0);
            // 0.0 lies inside the range, and the text treats it as switching the layer off.
            proximityMusicRadius = b.comment(
                    "Distance at which the proximity track starts playing, and repeats",
                    "for as long as it stays inside. 0 disables the layer entirely.")
                    .defineInRange("proximityMusicRadius", 100.0, 0.0, 512.0);
            proximityMusicVolume = b.defineInRange("proximityMusicVolume", 1.0, 0.0, 1.0);
            // If applied as a simple volume factor, 0.4 would bring an ambient bed at 0.9 down to
            // 0.36 while the proximity track plays.
            proximityMusicDucking = b.comment(
                    "How far the dread/tension/terror beds drop while the proximity track",
                    "plays. They occupy the same range, and at full volume the two pile up",
                    "into mud exactly when the mix should be getting clearer.",
                    "1.0 disables ducking; 0.0 silences the beds completely.")
                    .defineInRange("proximityMusicDucking", 0.4, 0.0, 1.0);
            heartbeatEnabled = b.define("heartbeatEnabled", true);
            proximityAlertEnabled = b.comment("One-shot alarm the moment it crosses into close range.")
                    .define("proximityAlertEnabled", true);
            proximityAlertVolume = b.defineInRange("proximityAlertVolume", 1.0, 0.0, 1.0);

            // 200 ticks is 10 seconds between alarms.
            proximityAlertCooldownTicks = b.comment(
                    "Minimum gap between alarms. Stops it retriggering over and over",
                    "while the player hovers either side of the close-range threshold,",
                    "which would turn the one moment that should be alarming into noise.")
                    .defineInRange("proximityAlertCooldownTicks", 200, 0, 12_000);
            dialogueVolume = b.defineInRange("dialogueVolume", 1.0, 0.0, 1.0);
            subtitlesEnabled = b.comment("Closed captions for every voice line.")
                    .define("subtitlesEnabled", true);

            b.pop();

            b.comment("Jumpscare intensity. Turn these down freely — the design does not depend on them.")
                    .push("jumpscare");

            // These intensities accept up to 2.0, twice the default.
            screenShakeIntensity = b.comment("0 disables camera shake entirely.")
                    .defineInRange("screenShakeIntensity", 1.0, 0.0, 2.0);
            fovPunchIntensity = b.defineInRange("fovPunchIntensity", 1.0, 0.0, 2.0);
            vignetteIntensity = b.defineInRange("vignetteIntensity", 1.0, 0.0, 2.0);
            chromaticAberration = b.defineInRange("chromaticAberration", 1.0, 0.0, 2.0);
            // Bounded to 1.0, unlike the 0..2 intensities above it.
            stingerVolume = b.comment(
                    "Relative volume of the sting. Mixed above ambient by design, but capped",
                    "in code so it cannot clip.")
                    .defineInRange("stingerVolume", 1.0, 0.0, 1.0);

            // Closes jumpscare, the last open client section, before configure builds the spec.
            b.pop();
        }
    }
}
