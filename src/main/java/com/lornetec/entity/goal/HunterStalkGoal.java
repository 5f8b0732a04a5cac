/*
 * Runs the stalking phase each tick: the hunter watches the target, advances a time-sliced cover
 * scan through its CoverScorer, peeks out of the chosen cover, then checks whether it has been
 * spotted. The three steps share currentCover: the scan sets it, and peeking only starts within 3
 * blocks of it and walks back to it afterwards. Escalation sets the hunt to HUNTING, which ends
 * this goal, because canUse accepts only STALKING or LOST. Stopping cancels any unfinished scan
 * and clears the cover and peek state.
 */
package com.lornetec.entity.goal;

import com.lornetec.ai.CoverScorer;
import com.lornetec.ai.PlayerModel;
import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.DialogueCategory;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.HunterEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntState;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * The slow approach. While the hunt is {@link HuntState#STALKING} or
 * {@link HuntState#LOST}, the Hunter does not charge — it asks
 * {@link CoverScorer} which position keeps it hidden from the player, running
 * the scan a budgeted slice per tick, peeks out at intervals, and escalates to
 * hunting once it has been noticed, seen, or gets close.
 */
public class HunterStalkGoal extends Goal {

    private final HunterEntity hunter;

    /**
     * Counts down between scans only while no scan is running; start resets it to 0 so the first
     * tick begins a scan at once.
     */
    private int scanCooldown;
    private BlockPos currentCover;
    private BlockPos peekTarget;
    /**
     * Neither start nor stop resets this, so the countdown carries over between activations.
     */
    private int peekCooldown;
    private int peekTicksLeft;
    /**
     * Ticks since this goal started, reported to the player profile as the notice delay the first
     * time the hunter is spotted.
     */
    private int noticeTimer;

    public HunterStalkGoal(HunterEntity hunter) {
        this.hunter = hunter;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** Only active when stealth is enabled in the config. */
    @Override
    public boolean canUse() {
        if (hunter.isVanishing() || hunter.isStaggered()) return false;
        if (!HunterConfig.SERVER.stealthEnabled.get()) return false;
        Hunt hunt = hunter.getHunt();
        return hunt != null
                && (hunt.state == HuntState.STALKING || hunt.state == HuntState.LOST)
                && hunter.getTargetPlayer() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void start() {
        hunter.setAnimState(AnimState.STALK);
        scanCooldown = 0;
        noticeTimer = 0;
    }

    @Override
    public void stop() {
        // Cancels a scan still in progress so it does not finish in a later activation.
        hunter.getCoverScorer().cancel();
        currentCover = null;
        peekTarget = null;
        peekTicksLeft = 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        ServerPlayer player = hunter.getTargetPlayer();
        Hunt hunt = hunter.getHunt();
        if (player == null || hunt == null) return;

        // Watch the player even while hidden.
        hunter.getLookControl().setLookAt(player, 30.0F, 30.0F);
        noticeTimer++;

        // Cover search runs first so a cover found this tick is already visible to the peek step;
        // escalation runs last, after any movement has been ordered.
        tickCoverSearch(player);
        tickPeek(player);
        tickEscalation(player, hunt);
    }

    // ── Cover search ──────────────────────────────────────────

    private void tickCoverSearch(ServerPlayer player) {
        CoverScorer scorer = hunter.getCoverScorer();

        // While a scan is running, each tick spends at most the configured raycast budget; the
        // early return keeps the cooldown frozen, so the next interval is counted from when the
        // scan finishes.
        if (scorer.isScanning()) {
            boolean done = scorer.step(hunter.level(), hunter,
                    HunterConfig.SERVER.coverRaycastBudgetPerTick.get());
            if (done) {
                BlockPos best = scorer.getBest();
                // Prefers the hidden spot and falls back to the best spot found anywhere; only
                // when both are null does the hunter walk straight in.
                if (best == null) best = scorer.getBestAnywhere();
                if (best != null) {
                    currentCover = best;
                    moveTo(currentCover);
                } else {
                    // Nowhere hidden found — approach directly rather than freeze.
                    approachDirectly(player);
                }
            }
            return;
        }

        // Pre-decrement: with an interval of 40, the check below runs on every 40th idle tick.
        if (--scanCooldown > 0) return;
        scanCooldown = HunterConfig.SERVER.coverScanIntervalTicks.get();

        // Re-scan when we have no cover, when arrived, or when the player is
        // farther from our cover than the scan radius.
        boolean needNewCover = currentCover == null
                || hunter.blockPosition().distSqr(currentCover) < 4.0
                || currentCover.distToCenterSqr(player.position())
                        > sq(HunterConfig.SERVER.coverScanRadius.get());

        // Within 2 blocks of the cover (squared distance under 4) counts as arrived; the third
        // test compares squares, so a scan radius of 24 triggers once the player is more than 576
        // squared blocks (24 blocks) from the cover.
        if (needNewCover) {
            // Feed any learned neglected bearing into placement scoring.
            PlayerModel model = hunter.getTargetModel();
            if (model != null && model.getProfile().hasAttentionIntel()) {
                scorer.setAttentionIntel(model.getProfile().neglectedBearing(), player.getYRot());
            }
            scorer.beginScan(hunter.level(), hunter, player.position(), player.getEyePosition());
        }
    }

    // ── Reading & peeking ─────────────────────────────────────

    private void tickPeek(ServerPlayer player) {
        // While a peek is running, only its countdown advances; when it reaches zero the hunter
        // returns to the stalk animation and walks back to cover.
        if (peekTicksLeft > 0) {
            if (--peekTicksLeft == 0) {
                hunter.setAnimState(AnimState.STALK);
                if (currentCover != null) moveTo(currentCover);
            }
            return;
        }

        // The cooldown is decremented before the null check, so it keeps counting even with no
        // cover; the distance test below allows peeking only within 3 blocks of cover.
        if (--peekCooldown > 0 || currentCover == null) return;
        // Only step out if we are actually in / near cover.
        if (hunter.blockPosition().distSqr(currentCover) > 9.0) return;

        peekCooldown = HunterConfig.SERVER.peekIntervalTicks.get();
        peekTarget = CoverScorer.peekPositionFrom(hunter.level(), currentCover, player.position());
        // The cooldown was already reset above, so a failed peek waits a full interval before
        // trying again.
        if (peekTarget == null) return;

        peekTicksLeft = HunterConfig.SERVER.peekDurationTicks.get();
        hunter.setAnimState(AnimState.PEEK);
        moveTo(peekTarget);
        hunter.getDialogue().request(hunter, DialogueCategory.STALKING);
    }

    // ── Escalation ────────────────────────────────────────────

    private void tickEscalation(ServerPlayer player, Hunt hunt) {
        // A LOST hunt or an active deterrence never escalates from here.
        if (hunt.state == HuntState.LOST) return;
        if (hunt.deterredTicks > 0) return;

        double distance = hunter.distanceTo(player);
        boolean lineOfSight = hunter.hasLineOfSightTo(player);
        boolean sees = lineOfSight && isLookingAt(player);
        PlayerModel model = hunter.getTargetModel();
        boolean aboutToNotice = model != null
                && model.awareness() > 0.72; // player is close to noticing

        // Detection radius depends on night and thunderstorms.
        boolean dark = !hunter.level().isDay();
        boolean raining = hunter.level().isThundering();
        double radius = HunterConfig.effectiveDetectionRadius(dark, raining);
        boolean inEarshot = lineOfSight && distance <= radius;

        // Being under 10 blocks away or near the awareness threshold counts as spotted even
        // without line of sight.
        boolean spotted = sees || inEarshot || distance < 10.0 || aboutToNotice;

        if (spotted) {
            if (!hunt.noticed) {
                hunt.noticed = true;
                if (model != null) model.getProfile().observeNoticeDelay(noticeTimer); // LEARNING: detection rate
                hunter.getDialogue().request(hunter, DialogueCategory.FIRST_DETECTION);
            }
            // Sets HUNTING every tick the hunter is spotted; only the first detection records the
            // delay and plays the line.
            hunt.setState(HuntState.HUNTING, hunter.level().getGameTime());
        }
    }

    private boolean isLookingAt(ServerPlayer player) {
        Vec3 toHunter = hunter.position().subtract(player.getEyePosition()).normalize();
        // A dot product above 0.78 means the hunter lies within roughly 39 degrees of the player's
        // view direction.
        return player.getLookAngle().dot(toHunter) > 0.78;
    }

    private void approachDirectly(ServerPlayer player) {
        double ideal = HunterConfig.SERVER.idealObserveDistance.get();
        Vec3 toward = hunter.position().subtract(player.position());
        // Stops when the hunter is almost exactly above or below the player, where the horizontal
        // direction is undefined.
        if (toward.horizontalDistanceSqr() < 1.0E-4) return;
        if (toward.length() <= ideal) return;
        // For example, with an ideal distance of 20 and the hunter 50 blocks out, it moves to the
        // point 20 blocks from the player on the hunter's side.
        Vec3 spot = player.position().add(toward.normalize().scale(ideal));
        hunter.getNavigation().moveTo(spot.x, spot.y, spot.z, hunter.currentSpeed(false));
    }

    private void moveTo(BlockPos pos) {
        // Adds 0.5 on X and Z to aim at the block's center; Y stays at the block's base.
        hunter.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                hunter.currentSpeed(false));
    }

    private static double sq(double v) {
        return v * v;
    }
}
