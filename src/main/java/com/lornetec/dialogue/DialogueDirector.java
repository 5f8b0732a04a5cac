package com.lornetec.dialogue;

import com.lornetec.ai.PlayerModel;
import com.lornetec.audio.HunterAudio;
import com.lornetec.config.HunterConfig;
import com.lornetec.entity.HunterEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.network.DialoguePacket;
import com.lornetec.network.ModNetwork;
import com.lornetec.registry.ModSounds;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/**
 * Decides when the hunter speaks, and enforces the cooldowns between lines.
 *
 * Spoken lines are both played as sound and sent to the target player.
 */
public final class DialogueDirector {

    /** Per-category: the tick at which that category may next be used. */
    private final Map<DialogueCategory, Long> categoryCooldowns = new EnumMap<>(DialogueCategory.class);

    /** Shared across categories so two different lines cannot overlap. */
    private long globalCooldownUntil;

    /**
     * The last key spoken, passed as the line to avoid so the same key is not picked twice
     * running.
     */
    private String lastKey = "";

    /** Cleared the moment a line is actually spoken, not when someone asks for one. */
    private DialogueCategory forced;

    public DialogueDirector() {
    }

    /**
     * Ask for a line. Returns quietly when any of the rules say no.
     */
    public void request(HunterEntity hunter, DialogueCategory category) {
        if (!HunterConfig.SERVER.dialogueEnabled.get()) {
            return;
        }
        long now = hunter.level().getGameTime();
        // Even a forced category still waits out both cooldowns before anything else happens.
        if (now < globalCooldownUntil) {
            return;
        }
        Long catUntil = categoryCooldowns.get(category);
        if (catUntil != null && now < catUntil) {
            return;
        }

        // A forced category skips the chance roll.
        double chance = HunterConfig.SERVER.dialogueChance.get() * category.chanceMultiplier;
        // For example, a configured chance of 0.5 gives STALKING 0.35. Forcing skips only this
        // roll. The 40-tick back-off is two seconds.
        if (category != forced && hunter.getRandom().nextDouble() > chance) {
            // Failing the roll still starts that category's cooldown briefly,
            // or the same moment would be rolled every single tick.
            categoryCooldowns.put(category, now + 40L);
            return;
        }

        speak(hunter, category, now);
    }

    /**
     * Lets the given category skip its chance roll. The forcing is held until
     * a line is actually spoken.
     */
    public void force(DialogueCategory category) {
        this.forced = category;
    }

    private void speak(HunterEntity hunter, DialogueCategory category, long now) {
        ServerPlayer target = hunter.getTargetPlayer();
        // Returning here sets no cooldown and keeps any forcing, so the next request tries again.
        if (target == null) {
            return;
        }

        // The taunt has to pull from what is actually true of this player, and
        // when nothing is true yet it says nothing at all.
        String key;
        if (category == DialogueCategory.LEARNED_TAUNT) {
            PlayerModel model = hunter.getTargetModel();
            if (model == null) {
                return;
            }
            key = DialogueBank.selectTaunt(model.getProfile(), hunter.getRandom(), lastKey);
            if (key == null) {
                // Nothing is true of the player yet, so taunts are held off for 600 ticks (30
                // seconds). The global cooldown and the forcing are left untouched.
                categoryCooldowns.put(category, now + 600L);
                return;
            }
        } else {
            key = DialogueBank.select(category, hunter.getRandom(), lastKey);
            if (key == null) {
                return;
            }
        }

        // Sound, then the words. Both at the hunter's position.
        HunterAudio audio = HunterAudio.get();
        // A null player excludes no listener, so everyone near the hunter hears the sound. The
        // text goes only to the target.
        hunter.level().playSound(null,
                hunter.getX(), hunter.getY(), hunter.getZ(),
                ModSounds.get(category.role), SoundSource.HOSTILE,
                audio.baseVolume(category.role), audio.basePitch(category.role));

        ModNetwork.sendToPlayer(new DialoguePacket(key, hunter.getX(), hunter.getY(), hunter.getZ()), target);

        // Cooldowns start only once something has actually been said, and only then is the forcing
        // cleared.
        this.lastKey = key;
        this.forced = null;
        categoryCooldowns.put(category, now + category.cooldownTicks);
        globalCooldownUntil = now + HunterConfig.SERVER.dialogueCooldownTicks.get();
    }

    /**
     * Per-tick hook. On the first tick of vanishing the withdrawal line is
     * requested.
     */
    public void tick(HunterEntity hunter, Hunt hunt) {
        // The withdrawal line is forced so it skips the chance roll.
        if (hunter.isVanishing() && hunt.ticksInState(hunter.level().getGameTime()) == 1) {
            // ticksInState is 1 on a single tick, so this is asked once per vanish. If a cooldown
            // blocks it then, the line is not retried and WITHDRAW stays forced.
            force(DialogueCategory.WITHDRAW);
            request(hunter, DialogueCategory.WITHDRAW);
        }
    }
}
