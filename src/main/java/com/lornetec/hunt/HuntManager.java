package com.lornetec.hunt;

import com.lornetec.HunterMod;
import com.lornetec.ai.PlayerModel;
import com.lornetec.ai.ProfileManager;
import com.lornetec.audio.HunterAudio;
import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.ChatResponder;
import com.lornetec.entity.HunterEntity;
import com.lornetec.llm.LlmConfig;
import com.lornetec.llm.LlmVoice;
import com.lornetec.network.HuntSyncPacket;
import com.lornetec.network.ModNetwork;
import com.lornetec.registry.ModEntities;
import com.lornetec.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The brain of the mod. One manager per running server; every hunt is
 * stored here keyed by player UUID and driven from the server tick.
 *
 * <p>Hunts are keyed by player rather than held per {@code ServerLevel}, so a
 * hunt stays with its player when they move between levels.
 */
public final class HuntManager {

    /** How often an ACTIVE hunt is simulated, in ticks. Affects distance responsiveness only. */
    private static final int HUNT_TICK_INTERVAL = 10;

    /**
     * Null between stop() and the next start(); callers such as huntOf check for that.
     */
    private static HuntManager instance;

    private final MinecraftServer server;
    private final Map<UUID, Hunt> hunts = new HashMap<>();
    /** Game time each player's last hunt ended, for cooldown enforcement. */
    private final Map<UUID, Long> lastHuntEnded = new HashMap<>();
    /** Players with a queued hunt, with the tick each was queued. */
    private final Map<UUID, Long> huntQueued = new HashMap<>();

    /** A queued hunt that nothing answers is dropped rather than left armed forever. */
    private static final long HUNT_QUEUE_EXPIRY_TICKS = 24_000; // one in-game day

    /**
     * Only ever grows; the modulo checks in tick() rely on that.
     */
    private long tickCounter;
    /** Set while the manager itself discards a stalker, so the removal hook ignores it. */
    private boolean removingDeliberately;

    private HuntManager(MinecraftServer server) {
        this.server = server;
    }

    // ---- Lifecycle ----------------------------------------------------------

    public static void start(MinecraftServer server) {
        instance = new HuntManager(server);
    }

    public static void stop() {
        instance = null;
    }

    public static HuntManager get() {
        return instance;
    }

    public Hunt getHunt(UUID playerId) {
        return hunts.get(playerId);
    }

    /** The hunt a given stalker belongs to, or {@code null} if it is orphaned. */
    public Hunt getHuntFor(HunterEntity entity) {
        UUID target = entity.getTargetPlayerId();
        if (target != null) {
            Hunt hunt = hunts.get(target);
            if (hunt != null) return hunt;
        }
        for (Hunt hunt : hunts.values()) {
            // A fallback for stalkers with no target id; ids are compared as plain ints.
            if (hunt.entityId == entity.getId()) return hunt;
        }
        return null;
    }

    // ---- The main tick ------------------------------------------------------

    public void tick() {
        // The counter does not advance while disabled, so every interval counts enabled ticks
        // only.
        if (!HunterConfig.SERVER.enabled.get()) return;

        tickCounter++;

        // All hunts use overworld game time, whatever level the player is in.
        long gameTime = server.overworld().getGameTime();

        if (tickCounter % HunterConfig.SERVER.huntCheckIntervalTicks.get() == 0) {
            considerNewHunts(gameTime);
        }
        if (tickCounter % HUNT_TICK_INTERVAL == 0) {
            tickActiveHunts(gameTime);
        }
        if (tickCounter % HunterConfig.SERVER.updateIntervalTicks.get() == 0) {
            tickLearning(gameTime);
        }
    }

    // ---- Learning -----------------------------------------------------------

    private void tickLearning(long gameTime) {
        if (!HunterConfig.SERVER.learningEnabled.get()) return;

        ProfileManager profiles = ProfileManager.get(server.overworld());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!isEligible(player)) continue;
            Hunt hunt = hunts.get(player.getUUID());
            Vec3 hunterPos = hunt == null ? null : hunterPositionFor(hunt);
            boolean hunted = hunt != null && hunt.state.isActive();

            PlayerModel model = profiles.getOrCreate(player.getUUID(), server);
            model.update(player, hunterPos, hunted, gameTime);
        }
        // Marked changed once per pass, even when no player was updated.
        profiles.markChanged();
    }

    // ---- Hunt simulation ----------------------------------------------------

    private void tickActiveHunts(long gameTime) {
        if (hunts.isEmpty()) return;

        // Collect ended hunts and finish them outside the iteration so state is
        // not mutated while walking the map.
        List<UUID> finished = null;
        for (Hunt hunt : hunts.values()) {
            ServerPlayer player = server.getPlayerList().getPlayer(hunt.playerId);
            // A disconnected, dead, creative or spectator player, or one in a non-natural
            // dimension, ends the hunt. That also starts the cooldown.
            if (player == null || !isEligible(player)) {
                (finished == null ? finished = new ArrayList<>() : finished).add(hunt.playerId);
                continue;
            }
            tickHunt(hunt, player, gameTime);
            if (hunt.state == HuntState.DORMANT) {
                (finished == null ? finished = new ArrayList<>() : finished).add(hunt.playerId);
            }
        }
        if (finished != null) {
            for (UUID id : finished) endHunt(id, gameTime);
        }
    }

    private void tickHunt(Hunt hunt, ServerPlayer player, long gameTime) {
        int interval = HUNT_TICK_INTERVAL;
        // Counters drop by a whole pass and can go slightly negative (5 becomes -5); readers test
        // > 0.
        if (hunt.disruptedTicks > 0) hunt.disruptedTicks -= interval;
        if (hunt.deterredTicks > 0) hunt.deterredTicks -= interval;

        // It may discard a stalker stranded in another level and reset entityId, so the code below
        // sees null.
        HunterEntity entity = resolveEntity(hunt, player.serverLevel());
        Vec3 hunterPos = entity != null ? entity.position() : hunt.virtualPos;
        // With no entity, distance is measured to the virtual position, which stays at the Y it
        // was given.
        hunt.trueDistance = hunterPos.distanceTo(player.position());

        // The hard duration limit applies in every state except withdrawal itself.
        if (hunt.state != HuntState.WITHDRAWING
                && hunt.duration(gameTime) > HunterConfig.SERVER.maxHuntDurationTicks.get()) {
            beginWithdraw(hunt, entity, gameTime);
            return;
        }

        switch (hunt.state) {
            case APPROACHING -> tickApproach(hunt, player, gameTime);
            case LOST -> tickLost(hunt, player, gameTime);
            case WITHDRAWING -> {
                // Finished once the stalker is gone, or has overstayed its welcome.
                int withdrawLimit = HunterConfig.SERVER.vanishMaxWaitTicks.get() + 100;
                if (entity == null || entity.isRemoved() || hunt.ticksInState(gameTime) > withdrawLimit) {
                    despawn(hunt, player.serverLevel());
                    hunt.setState(HuntState.DORMANT, gameTime);
                }
            }
            default -> tickEngaged(hunt, entity, player, gameTime);
        }

        rollForLostTrail(hunt, gameTime);
        updateTension(hunt, player);

        syncToClient(hunt, player);
        Isolation.clearAround(player);

        announcePursuit(hunt, player);
        announceDistance(hunt, player);
        applyDarkness(hunt, player);
        tickPendingReply(hunt, player);
        rollFakeOut(hunt, player);
    }

    /**
     * Occasionally plays the fake-out sound near the player, somewhere the
     * Hunter is not actually standing. Only while it is still far away.
     */
    private void rollFakeOut(Hunt hunt, ServerPlayer player) {
        if (!HunterConfig.SERVER.fakeOutsEnabled.get() || hunt.state == HuntState.WITHDRAWING) return;
        // Fake-outs only while the stalker is at least 24 blocks away, so a nearby real stalker is
        // not contradicted.
        if (hunt.trueDistance < 24.0) return;
        // Config chance is per second; times 10/20 gives the chance per 10-tick pass, so 0.02
        // becomes 0.01.
        double chance = HunterConfig.SERVER.fakeOutChance.get() * HUNT_TICK_INTERVAL / 20.0;
        if (player.getRandom().nextDouble() >= chance) return;

        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        // A spot 6 to 16 blocks from the player at the player's height.
        double radius = 6.0 + player.getRandom().nextDouble() * 10.0;
        double x = player.getX() + Math.cos(angle) * radius;
        double z = player.getZ() + Math.sin(angle) * radius;
        HunterAudio audio = HunterAudio.get();
        HunterAudio.Role role = HunterAudio.Role.FAKE_OUT;
        // Sent straight to this player's connection, so no one else hears it.
        player.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.get(role)),
                SoundSource.HOSTILE, x, player.getY(), z,
                audio.baseVolume(role), audio.basePitch(role), player.getRandom().nextLong()));
    }

    /**
     * Applies Darkness to the player while tension is at or above the
     * configured threshold and the stalker is within the configured radius.
     * Not applied while the trail is lost.
     */
    private void applyDarkness(Hunt hunt, ServerPlayer player) {
        if (!HunterConfig.SERVER.darknessEnabled.get()) return;
        boolean active = hunt.tension >= HunterConfig.SERVER.darknessTensionThreshold.get()
                && hunt.state != HuntState.LOST;
        if (!active) return;
        if (hunt.trueDistance > HunterConfig.SERVER.darknessRadius.get()) return;
        // 50 ticks, refreshed every 10-tick pass, so Darkness fades about 2.5 s after the
        // conditions stop. The flags hide particles and the icon.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, false, false, false));
    }

    /** Emits a deferred in-character reply once its beat has elapsed. */
    private void tickPendingReply(Hunt hunt, ServerPlayer player) {
        if (hunt.pendingReply == null) return;
        // Counts down by the pass length, like the other per-pass counters.
        hunt.pendingReplyTicks -= HUNT_TICK_INTERVAL;
        if (hunt.pendingReplyTicks > 0) return;

        Component tag = Component.translatable("entity.stalker.hunter")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
        player.sendSystemMessage(Component.empty()
                .append(tag)
                .append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
                .append(hunt.pendingReply.copy().withStyle(ChatFormatting.GRAY)));
        recordChat(hunt, "Hunter", hunt.pendingReply.getString());
        hunt.pendingReply = null;
    }

    // ---- Chat ---------------------------------------------------------------

    /**
     * Hears a message the player has typed and, if a hunt is active, queues
     * an in-character answer.
     *
     * <p>The answer comes from {@link LlmVoice} when it is available, falling
     * back to the written replies of {@link ChatResponder}.
     */
    public void onPlayerChat(ServerPlayer player, String message) {
        if (!HunterConfig.SERVER.chatEnabled.get()) return;

        Hunt hunt = hunts.get(player.getUUID());
        if (hunt == null || !hunt.state.isActive()) return;
        // One reply at a time; messages typed meanwhile are ignored, not queued.
        if (hunt.pendingReply != null) return; // already answering - no talking over itself

        long now = player.level().getGameTime();
        // Long.MIN_VALUE marks "never replied"; it is tested first because now minus MIN_VALUE
        // would overflow to a negative gap and block the first reply forever.
        if (hunt.lastReplyTick != Long.MIN_VALUE
                && now - hunt.lastReplyTick < HunterConfig.SERVER.chatCooldownTicks.get()) {
            return;
        }

        PlayerModel model = ProfileManager.get(player.serverLevel()).getOrCreate(player.getUUID(), server);
        String name = player.getGameProfile().getName();

        // Record the player's line and start the reply cooldown.
        recordChat(hunt, name, message);
        // The cooldown starts on the player's line even if no reply is produced.
        hunt.lastReplyTick = now;

        if (LlmVoice.isAvailable()) {
            // The reply future completes off the server thread; server.execute hands the result
            // back to the server thread before the hunt is touched.
            LlmVoice.respond(hunt, model, name, message).thenAccept(reply ->
                    server.execute(() -> {
                        if (reply != null) {
                            queueReply(hunt, Component.literal(reply));
                        } else {
                            queueWrittenReply(hunt, model, player, message);
                        }
                    }));
            return;
        }

        queueWrittenReply(hunt, model, player, message);
    }

    /** The authored replies, chosen from what the model knows of the player. */
    private void queueWrittenReply(Hunt hunt, PlayerModel model, ServerPlayer player, String message) {
        ChatResponder.Intent intent = ChatResponder.classify(message);
        ChatResponder.Reply reply = ChatResponder.respond(
                intent, hunt, model, player, player.level().getRandom());
        // A null reply means no answer for this intent; the cooldown is still spent.
        if (reply == null) return;

        Component body = reply.argument() == null
                ? Component.translatable("stalker.chat." + reply.key())
                : Component.translatable("stalker.chat." + reply.key(), reply.argument());
        queueReply(hunt, body);
    }

    private void queueReply(Hunt hunt, Component body) {
        hunt.pendingReply = body;
        hunt.pendingReplyTicks = HunterConfig.SERVER.chatReplyDelayTicks.get();
    }

    /** Appends a line to the rolling conversation transcript, dropping the oldest. */
    private static void recordChat(Hunt hunt, String speaker, String text) {
        hunt.chatHistory.addLast(speaker + ": " + text);
        // A loop rather than one removal, so lowering the configured limit trims the whole excess
        // at once.
        while (hunt.chatHistory.size() > LlmConfig.COMMON.historyLines.get()) {
            hunt.chatHistory.removeFirst();
        }
    }

    /**
     * Shows the player how far away the stalker is through the action bar.
     *
     * <p>The exact distance is shown when the stalker is close or during an
     * announce burst; otherwise the player is only told they are being hunted.
     */
    private void announceDistance(Hunt hunt, ServerPlayer player) {
        if (!HunterConfig.SERVER.announceDistance.get()) return;

        // ceil never understates, so 12.1 is shown as 13.
        int shown = (int) Math.ceil(hunt.reportedDistance);
        boolean close = shown <= HunterConfig.SERVER.closeRangeThreshold.get();

        // The burst countdown and burst roll run on every pass, even when no line is posted this
        // pass.
        boolean vague = close;
        if (hunt.announceTicksLeft > 0) {
            hunt.announceTicksLeft -= HUNT_TICK_INTERVAL;
            vague = true;
        } else if (!close) {
            rollForAnnounceBurst(hunt);
            vague = hunt.announceTicksLeft > 0;
        }

        // Passes run only when tickCounter is a multiple of 10, so a line is posted only on
        // multiples of both intervals. An interval of 40 posts every 4th pass; 15 posts only at
        // 30, 60, 90.
        if (tickCounter % HunterConfig.SERVER.announceIntervalTicks.get() != 0) return;

        Component line;
        // LOST takes precedence over the close-range line.
        if (hunt.state == HuntState.LOST) {
            line = Component.translatable("stalker.announce.lost").withStyle(ChatFormatting.DARK_GRAY);
        } else if (close) {
            line = Component.translatable("stalker.announce.close", shown)
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        } else if (vague) {
            line = Component.translatable("stalker.announce.distance", shown)
                    .withStyle(hunt.state.isPursuit() ? ChatFormatting.GOLD : ChatFormatting.GRAY);
        } else {
            line = Component.translatable("stalker.announce.being_hunted")
                    .withStyle(hunt.state.isPursuit() ? ChatFormatting.GOLD : ChatFormatting.GRAY);
        }
        player.displayClientMessage(line, true);
    }

    /** Occasionally opens a window during which the exact distance is shown. */
    private void rollForAnnounceBurst(Hunt hunt) {
        // Same per-second to per-pass scaling as the other rolls: chance × 10 / 20.
        double chance = HunterConfig.SERVER.announceEventChance.get() * HUNT_TICK_INTERVAL / 20.0;
        if (server.overworld().random.nextDouble() < chance) {
            hunt.announceTicksLeft = HunterConfig.SERVER.announceEventDurationTicks.get();
        }
    }

    /** Tells the player, once, that the encounter has turned into a pursuit. */
    private void announcePursuit(Hunt hunt, ServerPlayer player) {
        if (hunt.announcedPursuit || !hunt.state.isPursuit()) return;
        hunt.announcedPursuit = true;
        player.sendSystemMessage(Component.translatable("stalker.announce.hunting")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        // Start announcing the distance in the open straight away.
        hunt.announceTicksLeft = Math.max(
                hunt.announceTicksLeft, HunterConfig.SERVER.announceEventDurationTicks.get());
    }

    private void tickApproach(Hunt hunt, ServerPlayer player, long gameTime) {
        // The virtual stalker closes the distance at its configured speed,
        // linear in game ticks.
        Vec3 towardPlayer = player.position().subtract(hunt.virtualPos);
        // A near-zero length would make advance / len blow up.
        double len = towardPlayer.length();
        if (len > 0.001) {
            // At 4 blocks per second a pass moves 2 blocks; Math.min stops it overshooting the
            // player.
            double step = HunterConfig.SERVER.approachBlocksPerSecond.get() / 20.0 * HUNT_TICK_INTERVAL;
            double advance = Math.min(step, len);
            hunt.virtualPos = hunt.virtualPos.add(towardPlayer.scale(advance / len));
        }
        // trueDistance was measured before this pass's step, so the reported value lags the
        // virtual position by one pass.
        hunt.reportedDistance = hunt.trueDistance;

        if (hunt.trueDistance <= HunterConfig.SERVER.materializeDistance.get()) {
            if (materialize(hunt, player, gameTime)) {
                hunt.setState(HuntState.STALKING, gameTime);
            }
            // On failure (no safe spawn spot yet) remain APPROACHING; we retry next tick.
        }
    }

    private void tickEngaged(Hunt hunt, HunterEntity entity, ServerPlayer player, long gameTime) {
        if (entity == null) {
            // The entity is gone — fall back to the virtual representation
            // rather than leaving the hunt stuck with a dead reference.
            hunt.virtualPos = hunt.virtualPos.equals(Vec3.ZERO) ? player.position() : hunt.virtualPos;
            hunt.setState(HuntState.APPROACHING, gameTime);
            return;
        }

        // Too far → stand down for now and approach again later.
        if (hunt.trueDistance > HunterConfig.SERVER.despawnDistance.get()) {
            // Keeping the entity's last position lets the approach resume from where it stood.
            hunt.virtualPos = entity.position();
            despawn(hunt, player.serverLevel());
            hunt.setState(HuntState.APPROACHING, gameTime);
            return;
        }

        hunt.reportedDistance = hunt.trueDistance;

        if (hunt.state.isPursuit()) {
            hunt.pursuitTicks += HUNT_TICK_INTERVAL;
        } else {
            hunt.pursuitTicks = Math.max(0, hunt.pursuitTicks - HUNT_TICK_INTERVAL);
        }

        // Remember when the stalker last had sight of the player.
        if (entity.hasLineOfSightTo(player)) {
            hunt.lastSeenTick = gameTime;
        }
    }

    private void tickLost(Hunt hunt, ServerPlayer player, long gameTime) {
        hunt.lostTicks -= HUNT_TICK_INTERVAL;
        // While lost, the reported distance drifts upward.
        hunt.reportedDistance += 0.175;
        if (hunt.lostTicks <= 0) {
            hunt.reportedDistance = hunt.trueDistance;
            // A hunt still holding an entity id goes back to STALKING; otherwise to APPROACHING.
            hunt.setState(hunt.entityId >= 0 ? HuntState.STALKING : HuntState.APPROACHING, gameTime);
        }
    }

    // ---- Subtle behavior helpers -------------------------------------------

    private void rollForLostTrail(Hunt hunt, long gameTime) {
        if (hunt.state == HuntState.LOST || hunt.state == HuntState.WITHDRAWING
                || hunt.state == HuntState.DORMANT || hunt.state.isPursuit()
                || hunt.trueDistance <= HunterConfig.SERVER.closeRangeThreshold.get() * 2) {
            return;
        }
        var rng = server.overworld().random;
        // Per-second chance scaled to one 10-tick pass.
        double chance = HunterConfig.SERVER.loseTrailChance.get() * HUNT_TICK_INTERVAL / 20.0;
        if (rng.nextDouble() < chance) {
            hunt.lostTicks = HunterConfig.SERVER.loseTrailDurationTicks.get();
            hunt.setState(HuntState.LOST, gameTime);
        }
    }

    /**
     * Eases {@link Hunt#tension} toward a target taken from the reported
     * distance on a logarithmic scale, raised during pursuit and held low
     * while the trail is lost or the stalker withdraws.
     */
    private void updateTension(Hunt hunt, ServerPlayer player) {
        float target;
        if (hunt.state == HuntState.LOST || hunt.state == HuntState.WITHDRAWING) {
            target = 0.15F;
        } else {
            double near = HunterConfig.SERVER.closeRangeThreshold.get();
            double far = HunterConfig.SERVER.maxSpawnDistance.get();
            // Log scale between the two config distances. With near 8 and far 128: 8 blocks gives
            // 1.0, 32 gives 0.5, 128 gives 0.0. Math.max(..., 1) keeps log() away from zero and
            // negative infinity.
            double closeness = 1.0 - (Math.log(Math.max(hunt.reportedDistance, 1) / near)
                    / Math.log(far / near));
            target = (float) Math.max(0.0, Math.min(1.0, closeness));

            // Pursuit adds a flat boost on top of distance.
            if (hunt.state.isPursuit()) target = Math.min(1.0F, target + 0.2F);
        }
        // Tension rises faster than it falls.
        float riseRate = target > hunt.tension ? 0.12F : 0.05F;
        hunt.tension += (target - hunt.tension) * riseRate;
    }

    private void syncToClient(Hunt hunt, ServerPlayer player) {
        ModNetwork.sendToPlayer(new HuntSyncPacket(
                hunt.state, (float) hunt.reportedDistance, hunt.tension, hunt.entityId), player);
    }

    // ---- Starting, deciding, and ending hunts -------------------------------

    private void considerNewHunts(long gameTime) {
        // Only hunts whose state is active count toward the limit.
        if (countActive() >= HunterConfig.SERVER.maxSimultaneousTargets.get()) return;

        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!isEligible(player)) continue;
            if (hunts.containsKey(player.getUUID())) continue;

            Long last = lastHuntEnded.get(player.getUUID());
            if (last != null && gameTime - last < HunterConfig.SERVER.minTicksBetweenHunts.get()) continue;

            candidates.add(player);
        }
        if (candidates.isEmpty()) return;

        // In scheduled mode only queued hunts start; the random roll below is skipped.
        if (HunterConfig.SERVER.scheduledHunts.get()) {
            considerScheduledHunts(candidates, gameTime);
            return;
        }

        // At most one new hunt can start per check.
        ServerPlayer target = selectTarget(candidates);
        // Night and thunder feed the base chance; the campaign multiplier scales it.
        ServerLevel level = target.serverLevel();
        double chance = HunterConfig.effectiveHuntChance(
                isNight(level), level.isThundering()) * campaignMultiplier(level);

        // hardcoreHunted skips the roll but not the limit or the cooldown.
        boolean roll = HunterConfig.SERVER.hardcoreHunted.get()
                || level.random.nextDouble() < chance;
        if (roll) beginHunt(target, gameTime);
    }

    /**
     * Starts a hunt for the first candidate whose queued hunt has not expired.
     * Queued entries of the candidates checked are consumed either way.
     */
    private void considerScheduledHunts(List<ServerPlayer> candidates, long gameTime) {
        for (ServerPlayer target : candidates) {
            // remove() consumes the entry even when it has expired. Players who are not candidates
            // (on cooldown, already hunted, ineligible) keep their queued entry.
            Long queuedAt = huntQueued.remove(target.getUUID());
            if (queuedAt == null) continue;
            // With a 24,000-tick expiry, a hunt queued at tick 1,000 is still honoured at 25,000
            // and dropped at 25,001.
            if (gameTime - queuedAt > HUNT_QUEUE_EXPIRY_TICKS) continue;

            beginHunt(target, gameTime);
            return;
        }
    }

    /** Queues a hunt against a player, to be started by a later scheduled check. */
    public void queueHunt(UUID playerId) {
        // Stamped with overworld time, the same clock tick() compares it against.
        huntQueued.put(playerId, server.overworld().getGameTime());
    }

    /**
     * The escalating-campaign multiplier at the level's current day time:
     * rises from 1 to 2 over the configured number of days.
     */
    private double campaignMultiplier(ServerLevel level) {
        if (!HunterConfig.SERVER.escalatingCampaign.get()) return 1.0;
        // Day time counts every elapsed day: with campaignDaysToMax 10, day 5 gives a multiplier
        // of 1.5.
        double daysPassed = level.getDayTime() / 24000.0;
        double progress = Math.min(1.0,
                daysPassed / HunterConfig.SERVER.campaignDaysToMax.get());
        return 1.0 + progress;
    }

    /** Chooses who to hunt from the eligible candidates, per the configured selection mode. */
    private ServerPlayer selectTarget(List<ServerPlayer> candidates) {
        if (candidates.size() == 1) return candidates.get(0);

        return switch (HunterConfig.SERVER.targetSelection.get()) {
            case NEAREST -> candidates.get(0);
            case ROTATING -> candidates.get(server.overworld().random.nextInt(candidates.size()));
            case BEST_UNDERSTOOD -> {
                ProfileManager profiles = ProfileManager.get(server.overworld());
                ServerPlayer best = candidates.get(0);
                // Starting at -1 lets a player with no model (0 samples) still win.
                long bestSeen = -1;
                for (ServerPlayer player : candidates) {
                    PlayerModel model = profiles.peek(player.getUUID());
                    long seen = model == null ? 0 : model.getSamplesSeen();
                    if (seen > bestSeen) {
                        bestSeen = seen;
                        best = player;
                    }
                }
                yield best;
            }
            case MOST_ISOLATED -> {
                ServerPlayer best = candidates.get(0);
                double bestScore = -1;
                for (ServerPlayer player : candidates) {
                    // Squared distances; a player alone in their level keeps MAX_VALUE and scores
                    // as most isolated. Ties keep the earlier candidate.
                    double nearestOther = Double.MAX_VALUE;
                    for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                        if (other == player || other.level() != player.level()) continue;
                        nearestOther = Math.min(nearestOther, other.distanceToSqr(player));
                    }
                    if (nearestOther > bestScore) {
                        bestScore = nearestOther;
                        best = player;
                    }
                }
                yield best;
            }
        };
    }

    /** Starts a new hunt against the player, with the stalker approaching from a random direction. */
    public void beginHunt(ServerPlayer player, long gameTime) {
        Hunt hunt = new Hunt(player.getUUID());
        hunt.startedTick = gameTime;
        hunt.stateChangedTick = gameTime;

        // Spawn the virtual stalker at a random angle, at a configured distance.
        int min = HunterConfig.SERVER.minSpawnDistance.get();
        // Forces a non-empty range even when the config max is not above min.
        int max = Math.max(min + 1, HunterConfig.SERVER.maxSpawnDistance.get());
        double distance = min + player.getRandom().nextDouble() * (max - min);
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
        hunt.virtualPos = new Vec3(
                player.getX() + Math.cos(angle) * distance,
                player.getY(),
                player.getZ() + Math.sin(angle) * distance);
        hunt.trueDistance = distance;
        hunt.reportedDistance = distance;
        hunt.setState(HuntState.APPROACHING, gameTime);

        hunts.put(player.getUUID(), hunt);
        ProfileManager.get(player.serverLevel()).getOrCreate(player.getUUID(), server)
                .getProfile().recordEncounter();

        HunterMod.LOGGER.debug("Hunt begun on {} from {} blocks",
                player.getGameProfile().getName(), (int) distance);
    }

    /**
     * Claims a Hunter that has no hunt, handing it to the nearest eligible
     * player in its level. Returns whether it was adopted.
     */
    public boolean adoptOrphan(HunterEntity entity) {
        if (!HunterConfig.SERVER.enabled.get()) return false;
        if (!(entity.level() instanceof ServerLevel level)) return false;

        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            if (!isEligible(player)) continue;
            double d = player.distanceToSqr(entity);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        if (nearest == null) return false; // nobody here to hunt

        long now = level.getGameTime();
        Hunt hunt = hunts.get(nearest.getUUID());
        if (hunt == null) {
            hunt = new Hunt(nearest.getUUID());
            hunt.startedTick = now;
            hunts.put(nearest.getUUID(), hunt);
            ProfileManager.get(level).getOrCreate(nearest.getUUID(), server)
                    .getProfile().recordEncounter();
        } else if (hunt.entityId >= 0 && hunt.entityId != entity.getId()) {
            // Already being hunted by another stalker.
            return false;
        }

        hunt.entityId = entity.getId();
        hunt.virtualPos = entity.position();
        hunt.trueDistance = entity.distanceTo(nearest);
        hunt.reportedDistance = hunt.trueDistance;
        hunt.setState(HuntState.STALKING, now);
        // Setting the target lets getHuntFor find the hunt by UUID instead of scanning ids.
        entity.setTargetPlayerId(nearest.getUUID());

        HunterMod.LOGGER.debug("Orphan Hunter adopted {} at {} blocks",
                nearest.getGameProfile().getName(), (int) hunt.trueDistance);
        return true;
    }

    private void beginWithdraw(Hunt hunt, HunterEntity entity, long gameTime) {
        // The entity removes itself later; WITHDRAWING waits for that or for the time limit.
        if (entity != null) entity.requestVanish();
        hunt.setState(HuntState.WITHDRAWING, gameTime);
    }

    /** Ends a hunt immediately and puts the player on cooldown. */
    public void endHunt(UUID playerId, long gameTime) {
        Hunt hunt = hunts.remove(playerId);
        if (hunt == null) return;
        // The overworld is only the first place looked; despawn searches every level.
        despawn(hunt, server.overworld());
        // Every ending, including death and a kill, starts the cooldown.
        lastHuntEnded.put(playerId, gameTime);

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            ModNetwork.sendToPlayer(HuntSyncPacket.dormant(), player);
            // A player who died did not escape; onPlayerDeath has counted the death.
            if (player.isAlive()) {
                ProfileManager.get(player.serverLevel()).getOrCreate(playerId, server)
                        .getProfile().recordEscape();
            }
        }
    }

    // ---- Entity placement ---------------------------------------------------

    private boolean materialize(Hunt hunt, ServerPlayer player, long gameTime) {
        ServerLevel level = player.serverLevel();
        BlockPos spot = findMaterializeSpot(level, player, hunt.virtualPos);
        if (spot == null) return false;

        HunterEntity entity = ModEntities.HUNTER.get().create(level);
        if (entity == null) return false;

        entity.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.random.nextFloat() * 360.0F, 0.0F);
        entity.setTargetPlayerId(player.getUUID());
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        // If the level rejects the entity, entityId stays unset and the approach continues.
        if (!level.addFreshEntity(entity)) return false;

        hunt.entityId = entity.getId();
        HunterMod.LOGGER.debug("Hunter materialised at {} for {}", spot, player.getGameProfile().getName());
        return true;
    }

    /**
     * Finds a loaded surface position near {@code near} with two blocks of air
     * on solid ground, outside the player's forward view.
     */
    private BlockPos findMaterializeSpot(ServerLevel level, ServerPlayer player, Vec3 near) {
        var rng = level.random;
        // Twelve tries in a ring 8 to 28 blocks around the virtual position, not the player. If
        // all fail, null keeps the hunt APPROACHING for a retry.
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            double distance = 8.0 + rng.nextDouble() * 20.0;
            int x = (int) (near.x + Math.cos(angle) * distance);
            int z = (int) (near.z + Math.sin(angle) * distance);
            // The loaded check comes before the heightmap query, so placement never reads an
            // unloaded chunk.
            if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight() + 1, z))) continue;
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // Both the surface block and the one above must be air for a two-block-tall body;
            // water and snow layers fail this.
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) continue;
            if (level.getBlockState(pos.below()).isAir()) continue;
            if (isVisibleTo(player, Vec3.atCenterOf(pos))) continue;
            return pos;
        }
        return null;
    }

    private static boolean isVisibleTo(ServerPlayer player, Vec3 pos) {
        Vec3 look = player.getLookAngle();
        Vec3 toPos = pos.subtract(player.getEyePosition()).normalize();
        // A dot product above 0.5 means within 60 degrees of the look direction. Only the angle is
        // tested, so a spot in that cone behind a wall still counts as visible.
        return look.dot(toPos) > 0.5;
    }

    private void despawn(Hunt hunt, ServerLevel level) {
        if (hunt.entityId < 0) return;
        Entity entity = level.getEntity(hunt.entityId);
        if (entity == null) {
            // The stalker may be in another dimension.
            for (ServerLevel other : server.getAllLevels()) {
                entity = other.getEntity(hunt.entityId);
                if (entity != null) break;
            }
        }
        if (entity != null) {
            // The flag makes onHunterRemoved ignore this discard, so a deliberate despawn never
            // ends the hunt; finally clears it even if discard throws.
            removingDeliberately = true;
            try {
                entity.discard();
            } finally {
                removingDeliberately = false;
            }
        }
        // Reset even when no entity was found, so a stale id is never kept.
        hunt.entityId = -1;
    }

    /**
     * Finds the hunt's entity in the player's level. A stalker left behind in
     * another level is discarded and the hunt falls back to its virtual form,
     * since entity IDs only resolve within a single level.
     */
    private HunterEntity resolveEntity(Hunt hunt, ServerLevel playerLevel) {
        if (hunt.entityId < 0) return null;
        Entity entity = playerLevel.getEntity(hunt.entityId);
        if (entity instanceof HunterEntity hunter && !hunter.isRemoved()) return hunter;

        for (ServerLevel other : server.getAllLevels()) {
            if (other == playerLevel) continue;
            Entity stranded = other.getEntity(hunt.entityId);
            if (stranded == null) continue;
            // Pulled out of the old dimension; fold it back into the virtual
            // hunt and let approach logic bring it back.
            hunt.virtualPos = stranded.position();
            removingDeliberately = true;
            try {
                stranded.discard();
            } finally {
                removingDeliberately = false;
            }
            break;
        }
        // Reached both when a stranded body was folded back and when the id resolved nowhere.
        hunt.entityId = -1;
        return null;
    }

    /** Where the hunter is, wherever it currently exists — used by learning. */
    private Vec3 hunterPositionFor(Hunt hunt) {
        if (hunt.entityId >= 0) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(hunt.entityId);
                if (entity != null) return entity.position();
            }
        }
        // Outside APPROACHING with no entity, learning gets no hunter position.
        return hunt.state == HuntState.APPROACHING ? hunt.virtualPos : null;
    }

    // ---- Queries and events -------------------------------------------------

    private int countActive() {
        int count = 0;
        for (Hunt hunt : hunts.values()) if (hunt.state.isActive()) count++;
        return count;
    }

    private static boolean isEligible(ServerPlayer player) {
        return player.isAlive()
                && !player.isCreative()
                && !player.isSpectator()
                && player.level().dimensionType().natural(); // natural dimensions only
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Called when a stalker's entity is removed, for whatever reason. A Hunter
     * that is killed or discarded by something other than this manager ends
     * its hunt.
     */
    public void onHunterRemoved(HunterEntity entity, Entity.RemovalReason reason) {
        // The manager's own removals have already done their bookkeeping.
        if (removingDeliberately) return;

        Hunt hunt = getHuntFor(entity);
        // The id check skips removals of a stalker that is no longer the hunt's current entity, so
        // an old body cannot end a newer encounter.
        if (hunt == null || hunt.entityId != entity.getId()) return;

        // Detach first, so endHunt's despawn() cannot turn around and discard
        // an entity that is already gone.
        hunt.entityId = -1;

        if (reason == Entity.RemovalReason.KILLED
                || reason == Entity.RemovalReason.DISCARDED) {
            endHunt(hunt.playerId, entity.level().getGameTime());
        }
        // Other reasons, such as CHANGED_DIMENSION, leave the hunt running.
    }

    /**
     * A Hunter has been killed: clears any queued hunt for its target and
     * ends the hunt it belonged to.
     */
    public void onHunterKilled(HunterEntity entity) {
        Hunt hunt = getHuntFor(entity);
        if (hunt == null) {
            HunterMod.LOGGER.warn(
                    "Hunter {} died but belongs to no hunt; nothing to end", entity.getId());
            return;
        }

        // Only a kill clears a queued follow-up; other removals through onHunterRemoved leave the
        // queue as is.
        boolean hadFollowUpQueued = this.huntQueued.remove(hunt.playerId) != null;
        HunterMod.LOGGER.info("Hunter killed \u2014 ending hunt for {}{}", hunt.playerId,
                hadFollowUpQueued ? " (also cleared a queued follow-up)" : "");

        hunt.entityId = -1; // detach first, so endHunt's despawn() cannot re-discard
        endHunt(hunt.playerId, entity.level().getGameTime());
    }

    /** Death ends a hunt outright; the stalker does not stalk beyond the grave. */
    public void onPlayerDeath(ServerPlayer player) {
        Hunt hunt = hunts.get(player.getUUID());
        if (hunt == null) return;
        ProfileManager.get(player.serverLevel()).getOrCreate(player.getUUID(), server)
                .getProfile().recordDeath();
        endHunt(player.getUUID(), player.level().getGameTime());
    }

    /** Whether it is night in the given level. */
    public static boolean isNight(Level level) {
        return !level.isDay();
    }

    /** A player's hunt, or {@code null} if there is none or no manager is running. */
    public static Hunt huntOf(Player player) {
        HuntManager manager = get();
        return manager == null ? null : manager.getHunt(player.getUUID());
    }
}
