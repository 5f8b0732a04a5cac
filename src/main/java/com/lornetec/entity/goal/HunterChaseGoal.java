package com.lornetec.entity.goal;

import com.lornetec.ai.HunterTactic;
import com.lornetec.ai.PlayerModel;
import com.lornetec.ai.PlayerProfile;
import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.DialogueCategory;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.HunterEntity;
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
 * The pursuit phase. The Hunter does not just charge the player's position — it
 * picks a tactic from the {@link PlayerModel}:
 * <ul>
 *   <li><b>Intercept</b> — head for the safehouse the player is running to.</li>
 *   <li><b>Flank</b> — approach from where their eyes don't point.</li>
 *   <li><b>Predict</b> — move to where their pattern will be, not where they are.</li>
 *   <li><b>Burst</b> — sprint when the player is pulling away.</li>
 *   <li><b>Bait pause</b> — randomly stop dead for a beat.</li>
 *   <li><b>De-escalate</b> — fall back to stalking if the player broke line of sight.</li>
 * </ul>
 */
public class HunterChaseGoal extends Goal {

    private final HunterEntity hunter;

    private int repathTimer;
    private int lostSightTicks;
    private int attackCooldown;
    /** Distance last tick — used to detect "player pulling away". */
    private double lastDistance = -1;
    /** Whether the Hunter is currently heading for the player's safehouse. */
    private boolean interceptingSafehouse;

    public HunterChaseGoal(HunterEntity hunter) {
        this.hunter = hunter;
        // MOVE and LOOK are the same flags HunterStalkGoal takes, so the goal selector never runs
        // the two goals at the same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (hunter.isVanishing() || hunter.isStaggered()) return false;
        Hunt hunt = hunter.getHunt();
        return hunt != null && hunt.state.isPursuit() && hunter.getTargetPlayer() != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Re-checking canUse every tick ends the chase as soon as the hunt leaves pursuit, the
        // target is cleared, or the Hunter vanishes or staggers.
        return this.canUse();
    }

    @Override
    public void start() {
        hunter.setAnimState(AnimState.CHASE);
        // Zero makes the first tick repath at once, because the pre-decrement takes it to -1.
        repathTimer = 0;
        lostSightTicks = 0;
        attackCooldown = 0;
        // A negative value marks "no previous sample", so tickBurst skips the first tick instead
        // of comparing against a stale distance.
        lastDistance = -1;
        interceptingSafehouse = false;
        hunter.setTarget(hunter.getTargetPlayer());
    }

    @Override
    public void stop() {
        hunter.getNavigation().stop();
        interceptingSafehouse = false;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Every tick keeps the 140-tick lost-sight limit and the 16-tick attack cooldown counting
        // real game ticks.
        return true;
    }

    @Override
    public void tick() {
        ServerPlayer player = hunter.getTargetPlayer();
        Hunt hunt = hunter.getHunt();
        if (player == null || hunt == null) return;

        hunter.getLookControl().setLookAt(player, 60.0F, 60.0F);

        double distance = hunter.distanceTo(player);

        // Burst, bait pause and de-escalation run before repathing; after a switch to STALKING
        // here the tick skips the repath, which would put the hunt back in pursuit.
        tickBurst(distance);
        tickBaitPause(hunt);
        tickDeEscalation(player, hunt);

        // ── Repath on a cadence ───────────────────────────────
        if (--repathTimer <= 0 && hunt.state.isPursuit()) {
            // At 8 ticks the path target updates about 2.5 times a second.
            repathTimer = REPATH_INTERVAL;
            chooseTarget(player, hunt);
        }

        // ── Strike ────────────────────────────────────────────
        tickStrike(player, hunt, distance);

        // Saved last, so the next tickBurst compares against this tick's distance.
        lastDistance = distance;
    }

    // ── Tactical target selection ─────────────────────────────

    private void chooseTarget(ServerPlayer player, Hunt hunt) {
        // While the hunt is disrupted, skip all tactics and head straight for the
        // last known player position.
        if (hunt.isDisrupted()) {
            Vec3 blunt = hunt.lastKnownPlayerPos != null ? hunt.lastKnownPlayerPos : player.position();
            // Disruption overrides every tactic and always reports plain HUNTING.
            hunt.setState(HuntState.HUNTING, hunter.level().getGameTime());
            hunter.getNavigation().moveTo(blunt.x, blunt.y, blunt.z, hunter.currentSpeed(true));
            return;
        }

        // Recorded only when undisrupted, so a disrupted chase heads for where the player was
        // before the disruption.
        hunt.lastKnownPlayerPos = player.position();

        // Deterred: when closer than 12 blocks, back off to 14 blocks from the player.
        if (hunt.deterredTicks > 0) {
            double dist = hunter.distanceTo(player);
            if (dist < 12.0) {
                // Example: Hunter 5 blocks east of the player gives a point 14 blocks east. If
                // both stand at the same spot, normalize yields a zero vector and the ring point
                // is the player's own position.
                Vec3 away = hunter.position().subtract(player.position()).normalize().scale(14.0);
                Vec3 ring = player.position().add(away);
                hunter.getNavigation().moveTo(ring.x, ring.y, ring.z, hunter.currentSpeed(true));
                return;
            }
        }

        PlayerModel model = hunter.getTargetModel();
        Vec3 destination = null;
        boolean tactical = false;

        // Without a model the tactic is RUSH, which matches no branch below and falls through to a
        // direct chase.
        HunterTactic tactic = model == null
                ? HunterTactic.RUSH
                : model.getProfile().preferredTactic();

        // INTERCEPT — if the player is heading toward a safehouse, go to the
        // safehouse rather than their current position.
        // Gated behind showLearningTells.
        if (tactic == HunterTactic.INTERCEPT && model != null
                && HunterConfig.SERVER.showLearningTells.get()) {
            destination = safehouseIntercept(player, model.getProfile());
            if (destination != null) {
                tactical = true;
                // The taunt plays only on the tick interception begins, not on every repath while
                // it lasts.
                if (!interceptingSafehouse) {
                    interceptingSafehouse = true;
                    hunter.getDialogue().request(hunter, DialogueCategory.LEARNED_TAUNT);
                }
            }
        }

        // FLANK — approach from the neglected bearing.
        if (destination == null && tactic == HunterTactic.FLANK && model != null) {
            destination = flankApproach(player, model.getProfile());
            tactical = destination != null;
        }

        if (destination == null) {
            // Cleared here so the next successful intercept taunts again.
            interceptingSafehouse = false;
            // PREDICT — get ahead of where the player is headed.
            if (tactic == HunterTactic.PREDICT && model != null && model.canAmbush()) {
                destination = model.predictedPosition(player);
                tactical = true;
            } else {
                destination = player.position();
            }
        }

        // Any tactical destination reports AMBUSHING; a plain chase of the current position
        // reports HUNTING.
        hunt.setState(tactical ? HuntState.AMBUSHING : HuntState.HUNTING, hunter.level().getGameTime());

        hunter.getNavigation().moveTo(destination.x, destination.y, destination.z,
                hunter.currentSpeed(true));
    }

    /**
     * Approach from the player's neglected bearing: a point offset 6 blocks off
     * to the side the player's gaze rarely covers.
     */
    private Vec3 flankApproach(ServerPlayer player, PlayerProfile profile) {
        double bearing = profile.neglectedBearing();
        // A NaN bearing means no flank point, and the caller falls back to predict or direct
        // chase.
        if (Double.isNaN(bearing)) return null;
        if (hunter.distanceTo(player) < 8.0) return null; // already close enough

        // Rotate the neglected bearing relative to the player's current facing.
        double yawRad = Math.toRadians(player.getYRot() + bearing);
        double offset = 6.0;
        // Minecraft yaw points along (-sin, cos) in X/Z. Example: yaw 0 plus bearing 90 gives a
        // point 6 blocks toward -X.
        return player.position().add(-Math.sin(yawRad) * offset, 0, Math.cos(yawRad) * offset);
    }

    /**
     * Returns the center of the nearest safehouse the player is running toward.
     * Returns {@code null} if the profile is not established, there is no
     * safehouse within 64 blocks, the player is already near it or standing
     * still, the player is not moving toward it, or the Hunter is too far from it.
     */
    private Vec3 safehouseIntercept(ServerPlayer player, PlayerProfile profile) {
        if (!profile.isEstablished()) return null;

        BlockPos house = profile.nearestSafehouse(player.position(), 64.0);
        if (house == null) return null;

        // Only bother if the player is moving toward that safehouse.
        Vec3 toHouse = Vec3.atCenterOf(house).subtract(player.position());
        // 36 is 6 squared, so a player within 6 horizontal blocks of the house is not intercepted.
        if (toHouse.horizontalDistanceSqr() < 36.0) return null; // already home

        Vec3 vel = player.getDeltaMovement();
        // 0.01 is 0.1 blocks per tick, squared.
        if (vel.horizontalDistanceSqr() < 0.01) return null; // standing still

        // Dot toward safehouse: fraction of velocity in that direction.
        double dot = vel.normalize().dot(toHouse.normalize());
        // 0.6 allows about 53 degrees between the movement and the direction to the house.
        if (dot < 0.6) return null; // not heading home

        // Only intercept if the Hunter's distance to the safehouse is under
        // 1.35 times the player's.
        double hDist  = hunter.position().distanceTo(Vec3.atCenterOf(house));
        double pDist  = toHouse.length();
        // Example: player 20 blocks from the house; the Hunter must be under 27.
        if (hDist >= pDist * 1.35) return null;

        return Vec3.atCenterOf(house);
    }

    /**
     * If the player is pulling away at mid range, try a sprint burst to close
     * the gap.
     */
    private void tickBurst(double distance) {
        if (lastDistance < 0) return;
        // The 0.02 margin stops tiny frame-to-frame jitter from counting as pulling away.
        boolean pullingAway = distance > lastDistance + 0.02;
        if (pullingAway && distance > 8.0 && distance < 40.0) {
            hunter.tryBurst();
        }
    }

    /** Randomly stop dead for a beat to bait the player into approaching. */
    private void tickBaitPause(Hunt hunt) {
        if (hunter.isBaitPausing() || hunter.isBursting()) return;
        // The config value is split across the 20 ticks of a second. A value of 0.1 rolls 0.005
        // per tick, or about 0.1 pauses per second while eligible.
        double chance = HunterConfig.SERVER.baitPauseChance.get() / 20.0;
        if (hunter.getRandom().nextDouble() < chance) {
            hunter.beginBaitPause();
        }
    }

    /**
     * If the player has broken line of sight, count it. After a long unbroken
     * absence, fall back to stalking.
     */
    private void tickDeEscalation(ServerPlayer player, Hunt hunt) {
        if (hunter.hasLineOfSightTo(player)) {
            lostSightTicks = 0;
            return;
        }
        lostSightTicks++;
        // 140 ticks is 7 seconds at 20 ticks per second. The counter resets after firing, so a
        // further 140 ticks would fire again.
        if (lostSightTicks > 140) { // ~7s lost
            hunt.setState(HuntState.STALKING, hunter.level().getGameTime());
            hunter.setAnimState(AnimState.STALK);
            hunter.getDialogue().request(hunter, DialogueCategory.PLAYER_HID);
            lostSightTicks = 0;
        }
    }

    private void tickStrike(ServerPlayer player, Hunt hunt, double distance) {
        // Pre-strike taunt up close, proximity lines at mid range.
        if (distance < 6.0) {
            // These are requested every tick the player stays in range.
            hunter.getDialogue().request(hunter, DialogueCategory.PRE_STRIKE);
        } else if (distance < 16.0) {
            hunter.getDialogue().request(hunter, DialogueCategory.PROXIMITY);
        }

        if (attackCooldown > 0) {
            // The cooldown counts down even out of reach, so the Hunter can strike the moment it
            // closes in.
            attackCooldown--;
        }
        if (distance > ATTACK_REACH) return;

        // Catch attempt happens every tick in reach; the melee hit respects the cooldown.
        JumpscareDirector.tryCatchPlayer(hunter, player, hunt);
        if (attackCooldown <= 0) {
            attackCooldown = ATTACK_COOLDOWN;
            hunter.swing(InteractionHand.MAIN_HAND);
            hunter.doHurtTarget(player);
        }
    }

    private static final int REPATH_INTERVAL = 8;
    private static final double ATTACK_REACH = 2.6;
    private static final int ATTACK_COOLDOWN = 16;
}
