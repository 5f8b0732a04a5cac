package com.lornetec.ai;

import com.lornetec.HunterMod;
import com.lornetec.ai.nn.MLP;
import com.lornetec.audio.HunterAudio;
import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.HandoverDialogue;
import com.lornetec.entity.StalkerEntity;
import com.lornetec.hunt.HuntManager;
import com.lornetec.hunt.Isolation;
import com.lornetec.llm.LlmConfig;
import com.lornetec.llm.LlmVoice;
import com.lornetec.llm.StalkerPersona;
import com.lornetec.network.JumpscarePacket;
import com.lornetec.network.ModNetwork;
import com.lornetec.registry.ModEntities;
import com.lornetec.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns the Stalker at the intervals set in the config, and cleans it up.
 *
 * <p>Everything hangs off one question: where should it come from? The answer is
 * always "off to the side, where this player is not currently looking, far
 * enough away that they will register it and lose sight of it before it closes
 * in". That geometry is the whole game; the rest is bookkeeping.
 *
 * <p>State is tracked per player rather than globally so that two players on the
 * server each get their own events and their own model.
 */
public final class StalkerManager {

    // Heart loss
    private static final ResourceLocation HEART_LOSS_ID =
            HunterMod.id("heart_loss");
    private static final int HEART_LOSS_COOLDOWN = 200;
    private static final int HEARTS_PER_EVENT = 2;
    private final Map<UUID, Integer> heartsTaken = new HashMap<>();

    // The audio cue
    private static final float MUSIC_RADIUS = 48f;
    /**
     * 1120 ticks is 56 seconds. It is counted down 40 at a time, so 28 checks pass between plays.
     */
    private static final int MUSIC_LENGTH_TICKS = 1120;

    private final Map<UUID, Integer> musicCooldown = new HashMap<>();

    /**
     * Null before start and after stop, so callers of get() have to check.
     */
    private static StalkerManager instance;

    private final MinecraftServer server;

    private final Map<UUID, StalkerModel> models = new HashMap<>();
    private final Map<UUID, Integer> activeEntity = new HashMap<>();
    private final Map<UUID, Long> lastEventDay = new HashMap<>();
    private final Map<UUID, Integer> heartCooldown = new HashMap<>();
    private final Map<UUID, LeafStripper> strippers = new HashMap<>();

    /**
     * Advances only while the Stalker is enabled, so the 40-tick phase pauses with it.
     */
    private long tickCounter = 0L;

    private StalkerManager(MinecraftServer server) {
        this.server = server;
    }

    public static void start(MinecraftServer server) {
        instance = new StalkerManager(server);
    }

    public static void stop() {
        // Leaves taken by events still running go back before the world is saved.
        if (instance != null) instance.strippers.values().forEach(s -> s.restore(s.level()));
        instance = null;
    }

    public static StalkerManager get() {
        return instance;
    }

    // Models

    public StalkerModel modelFor(ServerPlayer player) {
        // Created on first use and kept for the session. save() writes all of them.
        return models.computeIfAbsent(player.getUUID(), StalkerModel::new);
    }

    /**
     * Every time the Stalker sees a player, it updates their behaviour model.
     */
    public void observe(ServerPlayer player, Vec3 stalkerPos) {
        modelFor(player).observe(player, stalkerPos);
    }

    // Events

    public void tick() {
        if (!HunterConfig.SERVER.stalkerEnabled.get()) return;

        tickCounter++;

        // Heart-loss cooldowns tick down every game tick
        for (Map.Entry<UUID, Integer> e : heartCooldown.entrySet()) {
            e.setValue(Math.max(0, e.getValue() - 1));
        }

        // The queued handover conversation plays out over time
        tickHandover();

        // Everything above runs every tick and everything below once per 40 ticks. Countdowns
        // handled below (music, pending replies) subtract 40 per call, while the heart and
        // handover counters above subtract 1.
        if (tickCounter % 40L != 0L) return; // every two seconds is plenty for this

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Integer active = activeEntity.get(player.getUUID());
            if (active != null) {
                tickActive(player, active);
            } else {
                considerEvent(player);
            }
        }
    }

    private void tickActive(ServerPlayer player, int entityId) {
        // Looked up in the player's current level, so a Stalker left in another dimension counts
        // as gone. It is then forgotten without endEvent, so no handover or hunt follows; its
        // leaves go back all the same, and a reply still pending is dropped with it.
        Entity e = player.serverLevel().getEntity(entityId);
        if (!(e instanceof StalkerEntity stalker) || !stalker.isAlive()) {
            activeEntity.remove(player.getUUID());
            pendingReply.remove(player.getUUID());
            LeafStripper stripper = strippers.remove(player.getUUID());
            if (stripper != null) stripper.restore(stripper.level());
            return;
        }

        // An event that goes on too long is cleared up automatically
        if (stalker.getLifetime() > HunterConfig.SERVER.stalkerEventDurationTicks.get()) {
            endEvent(player, stalker);
            return;
        }

        // Telling the player this is happening
        player.displayClientMessage(
                Component.translatable("stalker.announce.being_stalked")
                        .withStyle(ChatFormatting.DARK_PURPLE),
                true);

        // Presence sound while the Stalker is near
        tickMusic(player, stalker);

        // Darkness while the Stalker is within range
        tickDarkness(player, stalker);

        // And delivering the messages in character
        tickPendingReply(player);

        // Clear leaves around the Stalker so it can be seen
        stripLeaves(player, player.serverLevel(), stalker.blockPosition());

        // Keep the player isolated while it is stalking
        Isolation.clearAround(player);
    }

    /** True when the Stalker is currently after this player. */
    public boolean isStalking(ServerPlayer player) {
        return activeEntity.containsKey(player.getUUID());
    }

    /**
     * The player has said something. The Stalker answers, in character.
     *
     * <p>Returns {@code true} when the message should not reach the rest of the
     * server. Returning {@code false} for unrelated messages keeps this cheap to
     * call from a chat event that fires for everything anyone says.
     */
    public boolean onPlayerChat(ServerPlayer player, String message) {
        if (!HunterConfig.SERVER.chatEnabled.get()) return false;
        if (!isStalking(player)) return false; // Let ordinary chat through untouched

        UUID id = player.getUUID();

        // One conversation at a time. Without this every line queues a reply.
        if (pendingReply.containsKey(id)) return true;

        // Per-player cooldown, so a spammer cannot flood the replies
        long gameTime = player.level().getGameTime();
        Long last = lastReplyTick.get(id);
        if (last != null && gameTime - last
                < HunterConfig.SERVER.chatCooldownTicks.get()) {
            return true; // swallow it so it does not reach the world either
        }
        // Stamped before the entity check below, so a message that is let through still starts the
        // cooldown.
        lastReplyTick.put(id, gameTime);

        // Remember what the player said
        String from = player.getGameProfile().getName();
        recordChat(id, from, message);

        StalkerEntity stalker = entityFor(player);
        // The entity can be gone before the next active check removes it. The message then reaches
        // chat normally, although it was already recorded.
        if (stalker == null) return false;

        // With no LLM configured, answer from a handful of fixed lines rather
        // than going quiet.
        if (!LlmVoice.isAvailable()) {
            queueReply(id, writtenReply(player));
            return true;
        }

        var profile = ProfileManager.get(player.serverLevel())
                .getOrCreate(player.getUUID(), server).getProfile();

        String systemPrompt = StalkerPersona.buildSystemPrompt(
                models.get(id),
                profile,
                player.getGameProfile().getName(),
                stalker.distanceTo(player),
                stalker.isConcealedFrom(player),
                heartsTaken.getOrDefault(id, 0));

        // Hand over the recent conversation, so the Stalker knows what it has
        // already said rather than answering every line fresh.
        List<String> recent = new ArrayList<>(
                chatHistory.getOrDefault(id, new ArrayDeque<>()));

        LlmVoice.speak(systemPrompt, recent, from, message)
                .thenAccept(text -> server.execute(() -> {
                    // A reply that comes after the event has ended is dropped.
                    if (!activeEntity.containsKey(id)) return;
                    // Fall back to a written line when nothing was generated
                    queueReply(id, text != null ? Component.literal(text) : writtenReply(player));
                }));
        return true;
    }

    /** Last game tick each player got a reply at. */
    private final Map<UUID, Long> lastReplyTick = new HashMap<>();

    /**
     * A short in-character reply, for when there is no LLM to generate one.
     *
     * These are deliberately few and short. They are here to replace silence,
     * not to build an AI - a handful of well-written lines is better than poorly
     * generated ones, and the configuration already lets the Stalker not answer
     * at all.
     */
    private static final String[] WRITTEN_REPLIES = {
            "stalker.stalkchat.watching",
            "stalker.stalkchat.still_here",
            "stalker.stalkchat.closer",
            "stalker.stalkchat.behind",
            "stalker.stalkchat.nothing",
            "stalker.stalkchat.counted",
    };

    private Component writtenReply(ServerPlayer player) {
        String key = WRITTEN_REPLIES[
                player.getRandom().nextInt(WRITTEN_REPLIES.length)];
        return Component.translatable(key);
    }

    // Has no voice of its own, so the reply is displayed rather than heard

    /** A reply produced but not yet delivered, per player. */
    private final Map<UUID, Component> pendingReply = new HashMap<>();
    private final Map<UUID, Integer> pendingReplyTicks = new HashMap<>();

    private void queueReply(UUID id, Component text) {
        pendingReply.put(id, text);
        // A second or two of delay before the Stalker answers
        pendingReplyTicks.put(id, 20 + server.overworld().getRandom().nextInt(40));
    }

    private void tickPendingReply(ServerPlayer player) {
        UUID id = player.getUUID();
        Component pending = pendingReply.get(id);
        if (pending == null) return;

        // Replies are queued with 20 to 59 ticks of delay but checked only once every 40 ticks, so
        // 40 comes off per check. A delay of 20 to 40 is delivered on the first check after
        // queueing, and 41 to 59 on the second. This runs only from tickActive, so nothing is
        // delivered while no event is active.
        int left = pendingReplyTicks.getOrDefault(id, 0) - 40;
        if (left > 0) {
            pendingReplyTicks.put(id, left);
            return;
        }

        // Shown as a chat line under the Stalker's name
        Component who = Component.translatable("entity.stalker.stalker")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);
        player.sendSystemMessage(
                Component.empty()
                        .append(who)
                        .append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(pending.copy().withStyle(ChatFormatting.GRAY)));

        recordChat(id, "Stalker", pending.getString());
        pendingReply.remove(id);
        pendingReplyTicks.remove(id);
    }

    private final Map<UUID, Deque<String>> chatHistory =
            new HashMap<>();

    private void recordChat(UUID id, String from, String line) {
        Deque<String> history = chatHistory
                .computeIfAbsent(id, k -> new ArrayDeque<>());
        history.addLast(from + ": " + line);
        // Keeps only the newest lines, each stored as "name: text". A limit of zero leaves the
        // history empty.
        while (history.size() > LlmConfig.COMMON.historyLines.get()) {
            history.removeFirst();
        }
    }

    // Darkness

    private void tickDarkness(ServerPlayer player, StalkerEntity stalker) {
        double radius = HunterConfig.SERVER.stalkerDarknessRadius.get();
        if (radius <= 0) return;

        double d = stalker.distanceTo(player);
        if (d > radius) return;

        // Short and restocked every couple of seconds, so it stops the moment
        // the Stalker does. No lingering darkness after the event.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false, false));
    }

    private void tickMusic(ServerPlayer player, StalkerEntity stalker) {
        int wait = musicCooldown.getOrDefault(player.getUUID(), 0);
        if (wait > 0) {
            // The wait runs down only while an event is active and is not cleared when one ends,
            // so it carries into the player's next event.
            musicCooldown.put(player.getUUID(), wait - 40);
            return;
        }
        if (stalker.distanceTo(player) > MUSIC_RADIUS) return;

        // Played only to this player
        HunterAudio audio = HunterAudio.get();
        player.playNotifySound(
                ModSounds.get(
                        HunterAudio.Role.STALKER_PRESENCE),
                SoundSource.AMBIENT,
                audio.baseVolume(HunterAudio.Role.STALKER_PRESENCE),
                audio.basePitch(HunterAudio.Role.STALKER_PRESENCE));

        // Wait for about a minute. At 20 ticks a second
        musicCooldown.put(player.getUUID(), MUSIC_LENGTH_TICKS);
    }

    private void considerEvent(ServerPlayer player) {
        long day = player.serverLevel().getDayTime() / 24000L;
        // Clamped so that a zero or negative setting means every day rather than every check.
        int interval = Math.max(1, HunterConfig.SERVER.stalkerEventIntervalDays.get());

        Long last = lastEventDay.get(player.getUUID());
        // With last = 3 and interval = 2, the next event can start on day 5 at the earliest. Day
        // is dayTime / 24000, so changing the time of day moves this too.
        if (last != null && day < last + interval) return;

        // Give new players a couple of days before anything appears at all.
        if (last == null && day < 2) return;

        // The day is recorded only on success, so a failed search retries every two seconds
        // instead of losing the interval.
        if (begin(player)) {
            lastEventDay.put(player.getUUID(), day);
        }
    }

    // The events themselves

    /**
     * Removes leaves near the Stalker so the player can see it.
     *
     * <p>Every leaf it takes is remembered, and given back when the event ends.
     */
    public void stripLeaves(ServerPlayer player, ServerLevel level, BlockPos centre) {
        if (!HunterConfig.SERVER.stalkerStripLeaves.get()) return;

        LeafStripper stripper = strippers.computeIfAbsent(
                player.getUUID(), id -> new LeafStripper());
        stripper.strip(level, centre);
    }

    /** The player's Stalker entity, if there is one. */
    public StalkerEntity entityFor(ServerPlayer player) {
        Integer id = activeEntity.get(player.getUUID());
        if (id == null) return null;
        return player.serverLevel().getEntity(id) instanceof StalkerEntity s ? s : null;
    }

    /** Starts an event immediately, skipping the scheduling. */
    public boolean beginEvent(ServerPlayer player) {
        // Refuses if an event is already running, unlike begin, which does not check.
        if (activeEntity.containsKey(player.getUUID())) return false;
        boolean started = begin(player);
        if (started) {
            lastEventDay.put(player.getUUID(),
                    player.serverLevel().getDayTime() / 24000L);
        }
        return started;
    }

    public boolean endEvent(ServerPlayer player) {
        StalkerEntity stalker = entityFor(player);
        if (stalker == null) {
            activeEntity.remove(player.getUUID());
            return false;
        }
        endEvent(player, stalker);
        return true;
    }

    /**
     * @return true if an event was actually started. False matters - it stops
     *         the day being burnt as "done" when nothing appeared.
     */
    private boolean begin(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos spot = findSpawn(level, player);
        if (spot == null) return false;

        StalkerEntity s = ModEntities.STALKER.get().create(level);
        if (s == null) return false;

        // Adding 0.5 centres it on the block, and the yaw is random.
        s.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0f);
        s.setTargetPlayerId(player.getUUID());
        // The target is set before finalizeSpawn, and the entity is positioned before it is added,
        // so it enters the level complete.
        s.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
        level.addFreshEntity(s);

        // The runtime entity id is stored. This map is not part of save(), so an event does not
        // survive a restart.
        activeEntity.put(player.getUUID(), s.getId());
        HunterMod.LOGGER.debug("Stalker event began on {}", player.getGameProfile().getName());
        return true;
    }

    /**
     * Finds a spawn position: near the configured distance, but not in the
     * player's line of sight.
     */
    private BlockPos findSpawn(ServerLevel level, ServerPlayer player) {
        double dist = HunterConfig.SERVER.stalkerObserveDistance.get();

        // Sixteen random bearings per check. If all fail, the day is not marked and the next
        // 40-tick check tries again.
        for (int i = 0; i < 16; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // The cast truncates toward zero, so on negative coordinates the spot lands up to a
            // block nearer the origin than a floor would give. The distance from the player is
            // therefore approximate.
            int x = (int) (player.getX() + Math.cos(angle) * dist);
            int z = (int) (player.getZ() + Math.sin(angle) * dist);

            if (!level.isLoaded(new BlockPos(x, level.getMinBuildHeight() + 1, z))) continue;

            // This heightmap ignores leaves, so y can fall under a canopy. The air checks below
            // reject the spot if leaves fill either block, and stripLeaves clears the canopy
            // around the Stalker once it is out.
            int y = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    x, z);
            BlockPos pos = new BlockPos(x, y, z);

            if (!level.getBlockState(pos).isAir()) continue;
            if (!level.getBlockState(pos.above()).isAir()) continue;

            // Reject anything within the player's view cone - that's the whole point
            Vec3 toSpot = Vec3.atCenterOf(pos).add(0, 1, 0);
            Vec3 look = player.getLookAngle();
            Vec3 toMe = toSpot.subtract(player.getEyePosition()).normalize();
            // Both vectors are unit length, so the dot product is the cosine of the angle between
            // the gaze and the spot. Above 0.4 means within about 66 degrees of where the player
            // is looking, a cone roughly 133 degrees wide. Pitch counts as well, since the eye
            // position and the full look vector are used.
            if (look.dot(toMe) > 0.4) continue;

            return pos;
        }
        return null; // No good spot this time. It will try again on a later check.
    }

    /**
     * activeEntity goes first, so isStalking is already false for everything called below, and the
     * chat state is dropped with it. Leaves are restored before the entity leaves.
     */
    private void endEvent(ServerPlayer player, StalkerEntity stalker) {
        activeEntity.remove(player.getUUID());
        heartsTaken.remove(player.getUUID());
        chatHistory.remove(player.getUUID());
        pendingReply.remove(player.getUUID());
        pendingReplyTicks.remove(player.getUUID());
        lastReplyTick.remove(player.getUUID());

        // Share what the Stalker learned with the Hunter
        exchangeIntel(player);

        // The Hunter comes next
        HuntManager hunts = HuntManager.get();
        if (hunts != null) {
            hunts.queueHunt(player.getUUID());
        }

        // Give back every leaf we took
        LeafStripper stripper = strippers.remove(player.getUUID());
        if (stripper != null) {
            HunterMod.LOGGER.debug("Restoring {} leaves after stalker event on {}",
                    stripper.trackedCount(), player.getGameProfile().getName());
            stripper.restore(player.serverLevel());
        }

        // The Stalker leaves
        stalker.leave();
    }
    private static final int HANDOVER_OPENING_DELAY = 60;
    private static final int HANDOVER_LINE_DELAY = 50;

    // The handover conversation is sent one line at a time rather than all at once.

    /** What is left to say, per player. */
    private final Map<UUID, Deque<Component>> handoverQueue = new HashMap<>();
    private final Map<UUID, Integer> handoverDelay = new HashMap<>();

    /** The Stalker shares what it learned with the Hunter, and the two talk it
     *  over in front of the player. */
    public void exchangeIntel(ServerPlayer player) {
        double share = HunterConfig.SERVER.stalkerIntelShare.get();
        // Zero or less turns the whole exchange off, dialogue included.
        if (share <= 0) return;

        StalkerModel stalkerModel = models.get(player.getUUID());
        if (stalkerModel == null) return;

        ProfileManager profiles = ProfileManager.get(player.serverLevel());
        PlayerModel hunterModel = profiles.getOrCreate(player.getUUID(), server);
        if (hunterModel == null) return;

        // The number of weights blended is used only for the log.
        int shared = MLP.blendShared(stalkerModel.network(), hunterModel.getNetwork(), share);

        // Also pass on the attention profile
        hunterModel.getProfile().learnAttention(
                stalkerModel.attentionProfile(),
                stalkerModel.sweepRate(),
                share);

        profiles.markChanged();
        HunterMod.LOGGER.debug("Stalker and Hunter exchanged {} weights and an attention profile for {}", 
        		shared, player.getGameProfile().getName());

        // Now say it, in the two characters' own voices.
        List<Component> conversation =
                HandoverDialogue.build(hunterModel.getProfile(), stalkerModel,
                        player.getGameProfile().getName());
        if (conversation.isEmpty()) return;

        Deque<Component> queue =
                handoverQueue.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());

        // A handover already being delivered is not interrupted - a second event
        // queues behind it rather than talking over it.
        boolean wasIdle = queue.isEmpty();
        queue.addAll(conversation);
        // Appending to a running queue keeps its current countdown. Only a fresh queue gets the
        // opening delay.
        if (wasIdle) {
            handoverDelay.put(player.getUUID(), HANDOVER_OPENING_DELAY);
        }
    }

    /** Plays the next line of any handover that is due. */
    private void tickHandover() {
        if (handoverQueue.isEmpty()) return;

        Iterator<Map.Entry<UUID, Deque<Component>>> it =
                handoverQueue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Deque<Component>> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A player who logged out loses the rest of the conversation.
            if (player == null) {
                it.remove();
                handoverDelay.remove(entry.getKey());
                continue;
            }

            // Counts down one per game tick: 60 ticks (3 s) before the first line, then 50 ticks
            // (2.5 s) between lines. An entry with no delay recorded sends at once.
            int wait = handoverDelay.getOrDefault(entry.getKey(), 0) - 1;
            if (wait > 0) {
                handoverDelay.put(entry.getKey(), wait);
                continue;
            }

            Component next = entry.getValue().poll();
            // The entry is removed only on the check after its last line, one line delay later.
            if (next == null) {
                it.remove();
                handoverDelay.remove(entry.getKey());
                continue;
            }
            player.sendSystemMessage(next);
            handoverDelay.put(entry.getKey(), HANDOVER_LINE_DELAY);
        }
    }

    // The heart loss

    /**
     * The Stalker took a heart.
     *
     * <p>It takes up to {@link #HEARTS_PER_EVENT} hearts in one event, then
     * leaves on its own. Returns {@code false} when nothing was taken.
     */
    public boolean takeHeart(ServerPlayer player) {
        if (heartCooldown.getOrDefault(player.getUUID(), 0) > 0) return false;

        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return false;

        AttributeModifier previous = attr.getModifier(HEART_LOSS_ID);
        double amount = previous != null ? previous.amount() : 0.0;
        // getMaxHealth already counts the modifier, so this is the maximum after one more heart.
        double resulting = player.getMaxHealth() - 2.0;

        // The floor applies only when a modifier already exists, so a player's first heart is
        // always taken.
        if (resulting < 2.0 && previous != null) return false;

        // One modifier under a fixed id is replaced each time with a larger negative amount: -2,
        // then -4, then -6. It is permanent, so the loss stays after the event ends.
        if (previous != null) attr.removeModifier(HEART_LOSS_ID);
        attr.addPermanentModifier(new AttributeModifier(
                HEART_LOSS_ID, amount - 2.0, AttributeModifier.Operation.ADD_VALUE));

        // Lowering the maximum does not lower current health by itself, so it is clamped here.
        player.setHealth(Math.min(player.getHealth(), player.getMaxHealth()));
        // 200 ticks is ten seconds, and this counter runs down every game tick in tick().
        heartCooldown.put(player.getUUID(), HEART_LOSS_COOLDOWN);

        // A sting rather than the looping track - this is a moment, not a mood
        HunterAudio audio = HunterAudio.get();
        player.playNotifySound(
                ModSounds.get(
                        HunterAudio.Role.JUMPSCARE_STING),
                SoundSource.HOSTILE,
                audio.baseVolume(HunterAudio.Role.JUMPSCARE_STING),
                audio.basePitch(HunterAudio.Role.JUMPSCARE_STING));

        // And the sight of what just did it. Without this the heart goes for no
        // visible reason, which reads as a glitch rather than a threat.
        StalkerEntity active = entityFor(player);
        ModNetwork.sendToPlayer(
                new JumpscarePacket(
                        active == null ? -1 : active.getId(), 1.0f, 0),
                player);

        // After enough hearts it has taken what it came for, and goes.
        int count = heartsTaken.merge(player.getUUID(), 1, Integer::sum);
        if (count >= HEARTS_PER_EVENT && active != null) {
            endEvent(player, active);
        }
        return true;
    }

    // Persistence

    public void save(CompoundTag tag) {
        CompoundTag models = new CompoundTag();
        this.models.forEach((id, m) -> {
            CompoundTag t = new CompoundTag();
            m.save(t);
            models.put(id.toString(), t);
        });
        tag.put("StalkerModels", models);
    }

    public void load(CompoundTag tag) {
        CompoundTag models = tag.getCompound("StalkerModels");
        for (String key : models.getAllKeys()) {
            try {
                // Keys that are not UUIDs are skipped.
                UUID id = UUID.fromString(key);
                StalkerModel m = new StalkerModel(id);
                m.load(models.getCompound(key));
                this.models.put(id, m);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
