package com.lornetec.entity.goal;

import com.lornetec.ai.CoverScorer;
import com.lornetec.ai.PlayerModel;
import com.lornetec.config.StalkerConfig;
import com.lornetec.dialogue.DialogueCategory;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.StalkerEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntState;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Stalking behavior. Runs whenever stealth is enabled and the hunt is in STALKING or LOST
 * (chase handles pursuit). Claims MOVE/LOOK.
 *
 * Behaviour:
 *  - scan for cover near the player and move to it, else keep the ideal observe distance,
 *  - periodically peek out from cover toward the player, then return to cover,
 *  - escalate STALKING -> HUNTING when seen, spotted within the detection radius, very close,
 *    or when the player model's awareness is high,
 *  - deterred or lost hunts do not escalate.
 */
public class StalkerStalkGoal extends Goal {

    private final StalkerEntity stalker;
    private int scanCooldown;
    private BlockPos currentCover;
    private BlockPos peekTarget;
    private int peekCooldown;
    private int peekTicksLeft;
    /**
     * Reset on each start, and reported only on the hunt's first notice.
     */
    private int noticeTimer; // ticks since this stalk began; approximates unseen time for profiling

    public StalkerStalkGoal(StalkerEntity stalker) {
        this.stalker = stalker;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (stalker.isVanishing() || stalker.isStaggered()) return false;
        if (!StalkerConfig.SERVER.stealthEnabled.get()) return false;
        Hunt hunt = stalker.getHunt();
        if (hunt == null) return false;
        // Hand off to chase once fully hostile.
        return (hunt.state == HuntState.STALKING || hunt.state == HuntState.LOST)
                && stalker.getTargetPlayer() != null;
    }

    @Override
    public boolean m_8045_() {
        // Once escalation moves the hunt to HUNTING, this check fails and stalking stops.
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        stalker.setAnimState(AnimState.STALK);
        // A zero scanCooldown lets the first tick begin a cover scan. peekCooldown is not reset
        // here and carries over between runs.
        scanCooldown = 0;
        noticeTimer = 0;
    }

    @Override
    public void m_8041_() {
        stalker.getCoverScorer().cancel();
        currentCover = null;
        peekTarget = null;
        peekTicksLeft = 0;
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

        stalker.m_21563_().m_24960_(player, 30.0F, 30.0F);

        noticeTimer++;
        tickCoverSearch(player);
        tickPeek(player);
        tickEscalation(player, hunt);
    }

    /** Incrementally scan for cover; moves to the best result when a fresh scan completes. */
    private void tickCoverSearch(ServerPlayer player) {
        CoverScorer scorer = stalker.getCoverScorer();
        if (scorer.isScanning()) {
            // While a scan is in progress, each tick spends at most the configured raycast budget.
            // scanCooldown does not count down during the scan.
            boolean finished = scorer.step(stalker.m_9236_(), stalker, StalkerConfig.SERVER.coverRaycastBudgetPerTick.get());
            if (finished) {
                BlockPos best = scorer.getBest();
                // If getBest finds no cover, getBestAnywhere is tried before falling back to
                // approaching directly.
                if (best == null) best = scorer.getBestAnywhere();
                if (best != null) {
                    currentCover = best;
                    moveTo(currentCover);
                } else {
                    // No cover: fall back to a fixed ideal observe distance directly.
                    approachDirectly(player);
                }
            }
            return;
        }
        if (--scanCooldown > 0) return;
        scanCooldown = StalkerConfig.SERVER.coverScanIntervalTicks.get();

        boolean endReached = currentCover != null
                && stalker.m_20183_().m_123331_(currentCover) < 4.0;
        // Cover is compared against the squared scan radius. For example, a radius of 16 gives
        // 256.
        boolean needNewCover = currentCover == null
                || endReached
                || currentCover.m_203193_(player.m_20182_()) > sq(StalkerConfig.SERVER.coverScanRadius.get());
        if (needNewCover) {
            scorer.beginScan(stalker.m_9236_(), stalker, player.m_20182_(), player.m_146892_());
        }
    }

    /** Periodically step out of cover to a peek position facing the player, then return to cover. */
    private void tickPeek(ServerPlayer player) {
        if (peekTicksLeft > 0) {
            peekTicksLeft--;
            if (peekTicksLeft == 0) {
                stalker.setAnimState(AnimState.STALK);
                if (currentCover != null) moveTo(currentCover);
            }
            return;
        }
        // The cooldown is decremented before the cover check, so it keeps running down while there
        // is no cover.
        if (--peekCooldown > 0 || currentCover == null) return;
        // Only peek when already near cover.
        if (stalker.m_20183_().m_123331_(currentCover) > 9.0) return;

        // The interval is reset even when no peek position is found, so the next attempt waits a
        // full interval.
        peekCooldown = StalkerConfig.SERVER.peekIntervalTicks.get();
        peekTarget = CoverScorer.peekPositionFrom(stalker.m_9236_(), currentCover, player.m_20182_());
        if (peekTarget != null) {
            peekTicksLeft = StalkerConfig.SERVER.peekDurationTicks.get();
            stalker.setAnimState(AnimState.PEEK);
            moveTo(peekTarget);
            stalker.getDialogue().request(stalker, DialogueCategory.STALKING);
        }
    }

    private void tickEscalation(ServerPlayer player, Hunt hunt) {
        // LOST and deterred hunts never escalate, whatever the player does.
        if (hunt.state == HuntState.LOST || hunt.deterredTicks > 0) return; // lost or held back

        double distance = stalker.m_20270_(player);
        boolean lineOfSight = stalker.hasLineOfSightTo(player);
        boolean lookedAt = lineOfSight && this.isLookingAt(player);

        // The player model's awareness can also trigger detection.
        PlayerModel model = stalker.getTargetModel();
        boolean profileNotices = model != null && model.awareness() > 0.72;

        boolean moonNight = !stalker.m_9236_().m_46461_();
        boolean stormy = stalker.m_9236_().m_46470_();
        double detect = StalkerConfig.effectiveDetectionRadius(moonNight, stormy);
        boolean detectedByRadius = lineOfSight && distance <= detect;

        // Being closer than 10 blocks escalates even without line of sight.
        if (lookedAt || detectedByRadius || distance < 10.0 || profileNotices) {
            // First notice: record how long it took and announce it.
            if (!hunt.noticed) {
                hunt.noticed = true;
                if (model != null) {
                    model.getProfile().observeNoticeDelay(noticeTimer);
                }
                stalker.getDialogue().request(stalker, DialogueCategory.FIRST_DETECTION);
            }
            hunt.setState(HuntState.HUNTING, stalker.m_9236_().m_46467_());
        }
    }

    /** True if the player's view vector points at the stalker (first awareness signal). */
    private boolean isLookingAt(ServerPlayer player) {
        Vec3 toStalker = stalker.m_20182_().m_82546_(player.m_146892_()).m_82541_();
        Vec3 look = player.m_20154_();
        return look.m_82526_(toStalker) > 0.78; // roughly within ~38 degrees of the view centre
    }

    /** Fallback: close/keep to the ideal observe distance along a straight line. */
    private void approachDirectly(ServerPlayer player) {
        double ideal = StalkerConfig.SERVER.idealObserveDistance.get();
        Vec3 toPlayer = stalker.m_20182_().m_82546_(player.m_20182_());
        if (toPlayer.m_165925_() < 0.0001) return;
        // This only closes the gap and never backs off. With ideal 20 and the player 50 away, the
        // target lies 20 blocks from the player on the stalker's side, 30 blocks closer.
        if (toPlayer.m_82553_() <= ideal) return; // already close enough
        Vec3 target = player.m_20182_().m_82549_(toPlayer.m_82541_().m_82490_(ideal));
        stalker.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, stalker.currentSpeed(false));
    }

    private void moveTo(BlockPos pos) {
        // X and Z are centred in the block, while Y stays at the block's base.
        stalker.m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                stalker.currentSpeed(false));
    }

    private static double sq(double v) {
        return v * v;
    }
}
