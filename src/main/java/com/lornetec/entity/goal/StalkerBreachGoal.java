/*
 * Breaks a weak block that stands between the stalker and a target player who cannot see it. The
 * entry check runs a probe only on every tenth call. It requires an active hunt, a target within
 * 12 blocks and no line of sight, then ray-steps from eye to eye and accepts only a first non-air
 * block that classifies as glass, door or wood. Starting plays a charge sound and stops
 * navigation. Each tick then faces the block until the configured charge runs out, and
 * breakThrough removes the block, plays effects and starts the breach cooldown. Only glass or
 * iron-bar breaks go on to request a breach scare.
 */
package com.lornetec.entity.goal;

import com.lornetec.audio.StalkerAudio;
import com.lornetec.config.StalkerConfig;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.StalkerEntity;
import com.lornetec.hunt.Hunt;
import com.lornetec.jumpscare.JumpscareDirector;
import com.lornetec.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Break through weak cover when close and unseen, then reveal with a jumpscare on
 * glass breaks. Bounded and config-gated.
 */
public class StalkerBreachGoal extends Goal {
    /**
     * Caps both the target distance and the ray length, so blocks farther along the line are never
     * considered.
     */
    private static final double MAX_BREACH_DISTANCE = 12.0;
    /**
     * Spacing in blocks between ray samples; a full 12-block ray takes about 31 samples.
     */
    private static final double RAY_STEP = 0.4;

    private final StalkerEntity stalker;
    /**
     * Set by findWeakPoint and cleared after a break or on stop; null means no breach is pending.
     */
    private BlockPos targetBlock;
    /**
     * Picks the break sound: GLASS uses the glass role, while DOOR and WOOD both use the wood
     * role.
     */
    private WeakPoint weakPoint;
    private int chargeTicks;
    /**
     * Starts at 0, so the first check decrements to -1 and probes at once; after the reset to 10,
     * nine calls return early before the next probe.
     */
    private int recheckCooldown;

    private enum WeakPoint { GLASS, DOOR, WOOD }

    public StalkerBreachGoal(StalkerEntity stalker) {
        this.stalker = stalker;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (stalker.isVanishing() || stalker.isStaggered() || !stalker.canBreach()) return false;
        Hunt hunt = stalker.getHunt();
        ServerPlayer player = stalker.getTargetPlayer();
        if (hunt == null || player == null) return false;
        if (!hunt.state.isActive()) return false;

        // Cheap cadence so we don't raycast every tick.
        if (--recheckCooldown > 0) return false;
        recheckCooldown = 10;

        double d = stalker.m_20270_(player);
        if (d > MAX_BREACH_DISTANCE) return false;
        // Cheap checks come before findWeakPoint because it raycasts and also sets targetBlock and
        // weakPoint as side effects.
        if (stalker.hasLineOfSightTo(player)) return false; // only break when unseen
        return findWeakPoint(player);
    }

    @Override
    public boolean m_8045_() {
        // Keeps running only while the target block is not air, so a block removed by anything
        // ends the goal.
        return targetBlock != null && stalker.getTargetPlayer() != null
                && !stalker.m_9236_().m_8055_(targetBlock).m_60795_();
    }

    @Override
    public void m_8056_() {
        // The charge length is read from config on every start, so config changes apply to the
        // next breach.
        chargeTicks = StalkerConfig.SERVER.breachChargeTicks.get();
        stalker.setAnimState(AnimState.BREACH);
        stalker.m_21573_().m_26573_();
        StalkerAudio audio = StalkerAudio.get();
        stalker.m_9236_().m_6263_(null, stalker.m_20185_(), stalker.m_20186_(), stalker.m_20189_(),
                ModSounds.get(StalkerAudio.Role.BREACH_CHARGE), SoundSource.HOSTILE,
                audio.baseVolume(StalkerAudio.Role.BREACH_CHARGE), audio.basePitch(StalkerAudio.Role.BREACH_CHARGE));
    }

    @Override
    public void m_8041_() {
        targetBlock = null;
        weakPoint = null;
        chargeTicks = 0;
        stalker.setAnimState(AnimState.STALK);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        ServerPlayer player = stalker.getTargetPlayer();
        if (player == null || targetBlock == null) return;
        stalker.m_21563_().m_24946_(targetBlock.m_123341_() + 0.5, targetBlock.m_123342_() + 0.5, targetBlock.m_123343_() + 0.5);
        // Post-decrement: with a charge of 20, ticks see 20 down to 1 and return, and the 21st
        // tick breaks the block.
        if (chargeTicks-- > 0) return;
        breakThrough();
    }

    private void breakThrough() {
        // On a non-server level nothing happens and targetBlock stays set.
        if (!(stalker.m_9236_() instanceof ServerLevel level)) return;
        BlockState state = level.m_8055_(targetBlock);
        // If the block vanished during the charge, clearing the target ends the goal with no
        // sound, particles or cooldown.
        if (state.m_60795_()) {
            targetBlock = null;
            return;
        }

        StalkerAudio.Role role = weakPoint == WeakPoint.GLASS ? StalkerAudio.Role.BREACH_GLASS : StalkerAudio.Role.BREACH_WOOD;
        StalkerAudio audio = StalkerAudio.get();
        level.m_46961_(targetBlock, false);
        // The state was read before removal, so the door check still sees the original block.
        if (state.m_60734_() instanceof DoorBlock) {
            // Clear the lower/upper half partner too.
            clearDoorPartner(level, targetBlock);
        }
        level.m_6263_(null, targetBlock.m_123341_() + 0.5, targetBlock.m_123342_() + 0.5, targetBlock.m_123343_() + 0.5,
                ModSounds.get(role), SoundSource.HOSTILE,
                audio.baseVolume(role), audio.basePitch(role));
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                targetBlock.m_123341_() + 0.5, targetBlock.m_123342_() + 0.5, targetBlock.m_123343_() + 0.5,
                40, 0.3, 0.4, 0.3, 0.25);
        stalker.startBreachCooldown();
        // With the target cleared, the continue check fails and the goal stops.
        targetBlock = null;

        // Glass breaks trigger a breach scare.
        Hunt hunt = stalker.getHunt();
        ServerPlayer player = stalker.getTargetPlayer();
        if (hunt != null && player != null && role == StalkerAudio.Role.BREACH_GLASS) {
            JumpscareDirector.tryBreachScare(stalker, player, hunt);
        }
    }

    private static void clearDoorPartner(ServerLevel level, BlockPos pos) {
        // The block above is checked first and returns early, so at most one neighbouring door
        // block is removed.
        BlockPos above = pos.m_7494_();
        if (level.m_8055_(above).m_60734_() instanceof DoorBlock) {
            level.m_46961_(above, false);
            return;
        }
        BlockPos below = pos.m_7495_();
        if (level.m_8055_(below).m_60734_() instanceof DoorBlock) {
            level.m_46961_(below, false);
        }
    }

    /** Ray-step from the stalker toward the player; return the first block classified as weak. */
    private boolean findWeakPoint(ServerPlayer player) {
        Vec3 from = stalker.m_146892_();
        Vec3 to = player.m_146892_();
        Vec3 dir = to.m_82546_(from);
        double len = Math.min(dir.m_82553_(), MAX_BREACH_DISTANCE);
        // Coincident eye positions give no direction to normalize.
        if (len < 0.001) return false;
        Vec3 step = dir.m_82541_().m_82490_(RAY_STEP);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos last = null;
        for (double t = 0; t <= len; t += RAY_STEP) {
            // Each sample is computed from the origin rather than accumulated, so rounding does
            // not drift along the ray.
            Vec3 p = from.m_82549_(step.m_82490_(t / RAY_STEP));
            cursor.m_122169_(p.f_82479_, p.f_82480_, p.f_82481_);
            // Consecutive samples often land in the same block, and skipping them avoids reading
            // and classifying it twice.
            if (cursor.equals(last)) continue;
            // The position is copied because the cursor keeps mutating and targetBlock must keep
            // this value.
            last = cursor.m_7949_();
            BlockState st = stalker.m_9236_().m_8055_(cursor);
            if (st.m_60795_()) continue;
            WeakPoint wp = classify(st);
            if (wp == null) return false; // hit a solid, intact wall first
            targetBlock = last;
            weakPoint = wp;
            return true;
        }
        return false;
    }

    private static WeakPoint classify(BlockState state) {
        // Categories are tried in a fixed order, and a disabled category falls through to the
        // later ones.
        Block b = state.m_60734_();
        if (StalkerConfig.SERVER.breakGlass.get()
                && (b instanceof AbstractGlassBlock || b instanceof IronBarsBlock)) {
            return WeakPoint.GLASS;
        }
        if (StalkerConfig.SERVER.breakDoors.get()
                && (b instanceof DoorBlock || state.m_204336_(BlockTags.f_13102_))) {
            return WeakPoint.DOOR;
        }
        if (StalkerConfig.SERVER.breakWeakWood.get()
                && (state.m_204336_(BlockTags.f_13090_)
                || state.m_204336_(BlockTags.f_13098_)
                || state.m_204336_(BlockTags.f_13097_)
                || state.m_204336_(BlockTags.f_13096_))) {
            return WeakPoint.WOOD;
        }
        // Blocks in disabled categories also get null here, so findWeakPoint treats them as a
        // solid wall.
        return null;
    }
}
