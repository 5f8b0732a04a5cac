package com.lornetec.entity.goal;

import com.lornetec.audio.HunterAudio;
import com.lornetec.config.HunterConfig;
import com.lornetec.entity.AnimState;
import com.lornetec.entity.HunterEntity;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Terrain breach: when the hunter can't see a nearby target and the first
 * block between them is a weak point — glass, iron bars, a door or thin
 * wood — it winds up and breaks through it. One shared goal with
 * categorized targets, since the charge-break sequence is the same
 * regardless of what's in the way.
 */
public class HunterBreachGoal extends Goal {

    /** Farthest target distance at which a breach is attempted. */
    private static final double MAX_BREACH_DISTANCE = 12.0;
    /**
     * The ray is sampled every 0.4 blocks, so a 12-block ray checks about 30 points.
     */
    private static final double RAY_STEP = 0.4;

    private final HunterEntity hunter;
    private BlockPos targetBlock;
    private WeakPoint weakPoint;
    private int chargeTicks;
    /**
     * Starts at 0, so the first eligible canUse scans immediately. The early returns in canUse
     * never touch it.
     */
    private int recheckCooldown;

    public HunterBreachGoal(HunterEntity hunter) {
        this.hunter = hunter;
        // MOVE and LOOK keep other goals using those controls from running during the wind-up.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (hunter.isVanishing() || hunter.isStaggered() || !hunter.canBreach()) return false;
        Hunt hunt = hunter.getHunt();
        ServerPlayer target = hunter.getTargetPlayer();
        if (hunt == null || target == null) return false;
        if (!hunt.state.isActive()) return false;

        // Don't hammer the world every tick for a target that may not be there.
        if (--recheckCooldown > 0) return false;
        // A world scan happens at most once per 10 canUse calls that get this far.
        recheckCooldown = 10;

        if (hunter.distanceTo(target) > MAX_BREACH_DISTANCE) return false;
        if (hunter.hasLineOfSightTo(target)) return false;
        return findWeakPoint(target);
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends once breakThrough clears targetBlock or the block is gone some other way.
        return targetBlock != null
            && hunter.getTargetPlayer() != null
            && !hunter.level().getBlockState(targetBlock).isAir();
    }

    @Override
    public void start() {
        // tick post-decrements, so a value of 20 waits 20 ticks and breaks on the 21st.
        chargeTicks = HunterConfig.SERVER.breachChargeTicks.get();
        hunter.setAnimState(AnimState.BREACH);
        hunter.getNavigation().stop();
        HunterAudio audio = HunterAudio.get();
        hunter.level().playSound(null, hunter.getX(), hunter.getY(), hunter.getZ(),
            ModSounds.get(HunterAudio.Role.BREACH_CHARGE), SoundSource.HOSTILE,
            audio.baseVolume(HunterAudio.Role.BREACH_CHARGE),
            audio.basePitch(HunterAudio.Role.BREACH_CHARGE));
    }

    @Override
    public void stop() {
        targetBlock = null;
        weakPoint = null;
        chargeTicks = 0;
        hunter.setAnimState(AnimState.STALK);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Without this the goal would not tick every game tick, and chargeTicks would not count
        // real ticks.
        return true;
    }

    @Override
    public void tick() {
        ServerPlayer target = hunter.getTargetPlayer();
        if (target == null || targetBlock == null) return;

        // Faces the block while winding up, then breaks it.
        hunter.getLookControl().setLookAt(
            targetBlock.getX() + 0.5, targetBlock.getY() + 0.5, targetBlock.getZ() + 0.5);

        if (chargeTicks-- > 0) return;

        breakThrough();
    }

    private void breakThrough() {
        if (!(hunter.level() instanceof ServerLevel level)) return;
        BlockState state = level.getBlockState(targetBlock);
        // The block vanished during the wind-up. The goal ends without starting the breach
        // cooldown.
        if (state.isAir()) {
            targetBlock = null;
            return;
        }

        // Doors and wood share the wood sound. Only glass gets its own.
        HunterAudio.Role role = weakPoint == WeakPoint.GLASS
            ? HunterAudio.Role.BREACH_GLASS : HunterAudio.Role.BREACH_WOOD;
        HunterAudio audio = HunterAudio.get();
        // False means the broken block drops nothing.
        level.destroyBlock(targetBlock, false);
        // A door's second half isn't part of the same block — clear it too so
        // the breach actually reads as a breach rather than a half-door.
        if (state.getBlock() instanceof DoorBlock) {
            // Uses the state read before destroying, since the position is air by now.
            clearDoorPartner(level, targetBlock);
        }

        level.playSound(null, targetBlock.getX() + 0.5, targetBlock.getY() + 0.5, targetBlock.getZ() + 0.5,
            ModSounds.get(role), SoundSource.HOSTILE,
            audio.baseVolume(role), audio.basePitch(role));
        level.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, state),
            targetBlock.getX() + 0.5, targetBlock.getY() + 0.5, targetBlock.getZ() + 0.5,
            40, 0.3, 0.4, 0.3, 0.25);

        // The cooldown starts only after an actual break.
        hunter.startBreachCooldown();
        targetBlock = null;

        // Only a glass breach tries for a jumpscare; JumpscareDirector decides
        // whether it actually fires.
        Hunt hunt = hunter.getHunt();
        ServerPlayer target = hunter.getTargetPlayer();
        if (hunt != null && target != null && role == HunterAudio.Role.BREACH_GLASS) {
            JumpscareDirector.tryBreachScare(hunter, target, hunt);
        }
    }

    private static void clearDoorPartner(ServerLevel level, BlockPos pos) {
        BlockPos above = pos.above();
        // The other half of a door is either directly above or directly below. Above is checked
        // first.
        if (level.getBlockState(above).getBlock() instanceof DoorBlock) {
            level.destroyBlock(above, false);
            return;
        }
        BlockPos below = pos.below();
        if (level.getBlockState(below).getBlock() instanceof DoorBlock) {
            level.destroyBlock(below, false);
        }
    }

    private boolean findWeakPoint(ServerPlayer target) {
        Vec3 from = hunter.getEyePosition();
        Vec3 to = target.getEyePosition();
        Vec3 delta = to.subtract(from);
        double length = Math.min(delta.length(), MAX_BREACH_DISTANCE);
        // Eyes at the same point would give a zero vector, and normalize would have no direction.
        if (length < 1.0E-3) return false;
        Vec3 step = delta.normalize().scale(RAY_STEP);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos previous = null;
        for (double traveled = 0.0; traveled <= length; traveled += RAY_STEP) {
            Vec3 point = from.add(step.scale(traveled / RAY_STEP));
            cursor.set(point.x, point.y, point.z);
            // Consecutive samples in the same block are checked only once.
            if (cursor.equals(previous)) continue;
            // Copied because cursor is mutated on the next step.
            previous = cursor.immutable();

            BlockState state = hunter.level().getBlockState(cursor);
            if (state.isAir()) continue;

            WeakPoint kind = classify(state);
            // Only the first non-air block matters. Anything else in the way, even water or grass,
            // rules out a breach.
            if (kind == null) return false;

            targetBlock = previous;
            weakPoint = kind;
            return true;
        }
        // No block found along the ray.
        return false;
    }

    private static WeakPoint classify(BlockState state) {
        Block block = state.getBlock();
        // Each category is gated by its own config flag. With a flag off, that block is not a weak
        // point and no breach happens.
        if (HunterConfig.SERVER.breakGlass.get()
            && (block instanceof TransparentBlock || block instanceof IronBarsBlock)) return WeakPoint.GLASS;

        // Doors and wooden trapdoors are classified before the generic
        // wooden blocks below.
        if (HunterConfig.SERVER.breakDoors.get()
            && (block instanceof DoorBlock || state.is(BlockTags.WOODEN_TRAPDOORS))) return WeakPoint.DOOR;

        if (HunterConfig.SERVER.breakWeakWood.get()
            && (state.is(BlockTags.PLANKS)
                || state.is(BlockTags.WOODEN_FENCES)
                || state.is(BlockTags.WOODEN_SLABS)
                || state.is(BlockTags.WOODEN_STAIRS))) return WeakPoint.WOOD;

        return null;
    }

    private enum WeakPoint { GLASS, DOOR, WOOD }
}
