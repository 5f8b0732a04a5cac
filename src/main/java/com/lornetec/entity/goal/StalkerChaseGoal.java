package com.lornetec.entity.goal;

import com.lornetec.ai.PlayerModel;
import com.lornetec.ai.PlayerProfile;
import com.lornetec.config.StalkerConfig;
import com.lornetec.dialogue.DialogueCategory;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.StalkerEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntState;
import com.lornetec.jumpscare.JumpscareDirector;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Pursuit and strike. Claims MOVE/LOOK while the hunt is in a pursuit state
 * ({@link HuntState#isPursuit()}):
 *  - re-paths periodically toward a learned safehouse intercept ({@link #safehouseIntercept}),
 *    else the predicted future position, else the player directly,
 *  - bursts when losing ground and occasionally pauses as bait,
 *  - drops back to STALKING after losing sight of the player for long enough,
 *  - attacks on contact and tries a catch scare (see {@link JumpscareDirector#tryCatchPlayer}).
 */
public class StalkerChaseGoal extends Goal {

    /**
     * Navigation is re-chosen every 8 ticks. repathTimer starts at 0, so the first tick after
     * start re-paths immediately.
     */
    private static final int REPATH_INTERVAL = 8;
    /** Distance at which the stalker strikes. */
    private static final double ATTACK_REACH = 2.6;
    /**
     * attackCooldown counts down every tick, even out of reach, so the cooldown can expire during
     * the approach.
     */
    private static final int ATTACK_COOLDOWN = 16;
    /** Ticks without line-of-sight before the hunt drops back to stealth. */
    private static final int LOS_LOSS_TO_LOSE = 140;

    private final StalkerEntity stalker;
    private int repathTimer;
    private int lostSightTicks;
    private int attackCooldown;
    /** Distance on the previous tick, for burst (losing-ground) sampling. */
    private double lastDistance = -1.0;
    /** True while a safehouse intercept is being pursued (the taunt fires once on entry). */
    private boolean interceptingSafehouse;

    public StalkerChaseGoal(StalkerEntity stalker) {
        this.stalker = stalker;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (stalker.isVanishing() || stalker.isStaggered()) return false;
        Hunt hunt = stalker.getHunt();
        if (hunt == null) return false;
        return hunt.state.isPursuit() && stalker.getTargetPlayer() != null;
    }

    @Override
    public boolean m_8045_() {
        // The goal stops as soon as the hunt leaves a pursuit state, the target is cleared, or the
        // stalker vanishes or is staggered.
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        stalker.setAnimState(AnimState.CHASE);
        repathTimer = 0;
        lostSightTicks = 0;
        attackCooldown = 0;
        // -1 marks "no previous sample", so tickBurst skips the first tick after each start.
        lastDistance = -1.0;
        interceptingSafehouse = false;
        stalker.m_6710_(stalker.getTargetPlayer());
    }

    @Override
    public void m_8041_() {
        stalker.m_21573_().m_26573_();
        interceptingSafehouse = false;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        ServerPlayer player = stalker.getTargetPlayer();
        Hunt hunt = stalker.getHunt();
        if (player == null || hunt == null) return;

        // lastDistance is updated only at the end of the tick. Every helper above it compares
        // against the previous tick's distance.
        stalker.m_21563_().m_24960_(player, 60.0F, 60.0F);

        double distance = stalker.m_20270_(player);

        // --- speed bursts: sprint to close on a player who's pulling away -------------------
        tickBurst(distance);
        // --- occasional bait pauses ---------------------------------------------------------
        tickBaitPause(hunt);
        // --- de-escalate to stealth when the player has truly hidden ------------------------
        tickDeEscalation(player, hunt);

        // --- choose where to push: disruption first, then a learned safehouse, then the
        // predicted future position, then a direct pursuit. ---------------------------------
        // Skipped once de-escalation has left pursuit, which a repath would undo.
        if (--repathTimer <= 0 && hunt.state.isPursuit()) {
            repathTimer = REPATH_INTERVAL;
            chooseTarget(player, hunt);
        }

        // --- contact ------------------------------------------------------------------------
        tickStrike(player, hunt, distance);

        lastDistance = distance;
    }

    /**
     * Pick the next navigation goal and commit the hunt state. A disrupted hunt heads for the last
     * known player position; a deterred hunt close to the player opens distance; otherwise a
     * learned safehouse is intercepted (emitting a single taunt), else the predicted position is
     * ambushed, else the player is pursued directly.
     */
    private void chooseTarget(ServerPlayer player, Hunt hunt) {
        // A disrupted hunt heads for the last known position instead of the player's current one.
        if (hunt.isDisrupted()) {
            // lastKnownPlayerPos is refreshed only after this branch. While disrupted, it stays
            // frozen at the last undisrupted position. If it was never set, the current position
            // is used.
            net.minecraft.world.phys.Vec3 disrupt = hunt.lastKnownPlayerPos != null
                    ? hunt.lastKnownPlayerPos : player.m_20182_();
            hunt.setState(HuntState.HUNTING, stalker.m_9236_().m_46467_());
            stalker.m_21573_().m_26519_(disrupt.f_82479_, disrupt.f_82480_, disrupt.f_82481_, stalker.currentSpeed(true));
            return;
        }
        hunt.lastKnownPlayerPos = player.m_20182_();

        // A deterred hunt backs off to a distance from the player.
        if (hunt.deterredTicks > 0 && stalker.m_20270_(player) < 12.0) {
            // The goal point is 14 blocks from the player, along the direction from the player
            // toward the stalker. This pushes the stalker out past the 12-block threshold.
            net.minecraft.world.phys.Vec3 away = stalker.m_20182_().m_82546_(player.m_20182_())
                    .m_82541_().m_82490_(14.0);
            net.minecraft.world.phys.Vec3 goal = player.m_20182_().m_82549_(away);
            stalker.m_21573_().m_26519_(goal.f_82479_, goal.f_82480_, goal.f_82481_, stalker.currentSpeed(true));
            return;
        }

        PlayerModel model = stalker.getTargetModel();
        net.minecraft.world.phys.Vec3 goal;
        boolean ambushing;

        net.minecraft.world.phys.Vec3 intercept = null;
        // Safehouse interception only happens when showLearningTells is enabled.
        if (model != null && StalkerConfig.SERVER.showLearningTells.get()) {
            intercept = safehouseIntercept(player, model.getProfile());
        }
        if (intercept != null) {
            goal = intercept;
            ambushing = true;
            // The taunt fires once per continuous interception. The latch resets when an intercept
            // is not found or the goal stops.
            if (!interceptingSafehouse) {
                interceptingSafehouse = true;
                stalker.getDialogue().request(stalker, DialogueCategory.LEARNED_TAUNT);
            }
        } else {
            interceptingSafehouse = false;
            if (model != null && model.canAmbush()) {
                goal = model.predictedPosition(player);
                ambushing = true;
            } else {
                goal = player.m_20182_();
                ambushing = false;
            }
        }

        hunt.setState(ambushing ? HuntState.AMBUSHING : HuntState.HUNTING, stalker.m_9236_().m_46467_());
        stalker.m_21573_().m_26519_(goal.f_82479_, goal.f_82480_, goal.f_82481_, stalker.currentSpeed(true));
    }

    /**
     * If the player is well observed AND moving toward a learned safehouse, return the safehouse
     * centre so the stalker can get there first. Returns null when there's no established
     * safehouse, the player is already close to it, the player isn't heading there, or the
     * stalker is too far away to beat them there.
     */
    private net.minecraft.world.phys.Vec3 safehouseIntercept(ServerPlayer player,
                                                             PlayerProfile profile) {
        if (!profile.isEstablished()) return null;
        BlockPos house = profile.nearestSafehouse(player.m_20182_(), 64.0);
        if (house == null) return null;
        net.minecraft.world.phys.Vec3 toHouse = net.minecraft.world.phys.Vec3.m_82512_(house)
                .m_82546_(player.m_20182_());
        if (toHouse.m_165925_() < 36.0) return null; // player's practically already home
        net.minecraft.world.phys.Vec3 vel = player.m_20184_();
        if (vel.m_165925_() < 0.01) return null; // not actually headed anywhere right now
        if (vel.m_82541_().m_82526_(toHouse.m_82541_()) < 0.6) return null; // moving elsewhere
        double house2stalker = stalker.m_20182_().m_82554_(net.minecraft.world.phys.Vec3.m_82512_(house));
        double player2house = toHouse.m_82553_();
        // The stalker must be under 1.35 times the player's distance to the house. With the player
        // 20 blocks away, the stalker must be closer than 27.
        if (house2stalker >= player2house * 1.35) return null; // too far to reliably beat them there
        return net.minecraft.world.phys.Vec3.m_82512_(house);
    }

    private void tickBurst(double distance) {
        if (lastDistance < 0) return;
        // Losing ground means the distance grew by more than 0.02 blocks since the last tick. A
        // burst is tried only between 8 and 40 blocks.
        boolean losingGround = distance > lastDistance + 0.02;
        if (losingGround && distance > 8.0 && distance < 40.0) {
            stalker.tryBurst();
        }
    }

    private void tickBaitPause(Hunt hunt) {
        if (stalker.isBaitPausing() || stalker.isBursting()) return;
        // Small per-tick odds of a brief bait pause.
        double chance = StalkerConfig.SERVER.baitPauseChance.get() / 20.0;
        if (stalker.m_217043_().m_188500_() < chance) {
            stalker.beginBaitPause();
        }
    }

    private void tickDeEscalation(ServerPlayer player, Hunt hunt) {
        if (stalker.hasLineOfSightTo(player)) {
            lostSightTicks = 0;
            return;
        }
        lostSightTicks++;
        // Uses a strict comparison, so the 141st consecutive tick without sight triggers the
        // change. The counter resets whenever the stalker sees the player.
        if (lostSightTicks > LOS_LOSS_TO_LOSE) {
            // Player hid: back to stalking.
            hunt.setState(HuntState.STALKING, stalker.m_9236_().m_46467_());
            stalker.setAnimState(AnimState.STALK);
            stalker.getDialogue().request(stalker, DialogueCategory.PLAYER_HID);
            lostSightTicks = 0;
        }
    }

    private void tickStrike(ServerPlayer player, Hunt hunt, double distance) {
        // These lines are requested on every tick within range, and the pre-strike line takes
        // precedence under 6 blocks.
        if (distance < 6.0) {
            stalker.getDialogue().request(stalker, DialogueCategory.PRE_STRIKE);
        } else if (distance < 16.0) {
            stalker.getDialogue().request(stalker, DialogueCategory.PROXIMITY);
        }

        if (attackCooldown > 0) attackCooldown--;
        if (distance > ATTACK_REACH) return;

        // Close enough to strike: try the catch scare, then attack when off cooldown.
        JumpscareDirector.tryCatchPlayer(stalker, player, hunt);
        if (attackCooldown <= 0) {
            attackCooldown = ATTACK_COOLDOWN;
            stalker.m_6674_(InteractionHand.MAIN_HAND);
            stalker.m_7327_(player);
        }
    }
}
