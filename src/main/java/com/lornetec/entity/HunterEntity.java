/*
 * Implements a persistent hostile mob whose server tick runs countdown timers for bursts, bait
 * pauses, breach cooldown, grabs and vanishing, and switches between wall-climbing land navigation
 * and amphibious water navigation. Public hooks such as tryBurst, beginBaitPause, scheduleGrab,
 * requestVanish and currentSpeed start or read these timers, and the goals registered in
 * registerGoals receive this entity. Each tick the hunt comes from HuntManager: without one the
 * entity asks to be adopted every 20 ticks, and with one it syncs tension, runs dialogue, grabs
 * and corner-turn jumpscares. Three synced fields carry the effective animation state, a climbing
 * flag and aggression to the client, where tick only tracks when the vanish animation began.
 * Damage without an attributing entity is ignored unless it bypasses invulnerability, and damage
 * piling past a configured threshold triggers a stagger.
 */
package com.lornetec.entity;

import com.lornetec.ai.CoverScorer;
import com.lornetec.ai.PlayerModel;
import com.lornetec.ai.ProfileManager;
import com.lornetec.audio.HunterAudio;
import com.lornetec.config.HunterConfig;
import com.lornetec.dialogue.DialogueDirector;
import com.lornetec.entity.goal.HunterBreachGoal;
import com.lornetec.entity.goal.HunterChaseGoal;
import com.lornetec.entity.goal.HunterStalkGoal;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntManager;
import com.lornetec.hunt.HuntState;
import com.lornetec.jumpscare.JumpscareDirector;
import com.lornetec.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class HunterEntity extends Monster {

    /**
     * Synced ordinal of the effective animation state, not of baseAnimState; refreshAnimState
     * writes it on the server and getAnimState reads it on both sides.
     */
    private static final EntityDataAccessor<Integer> DATA_ANIM_STATE =
            SynchedEntityData.defineId(HunterEntity.class, EntityDataSerializers.INT);
    /**
     * Synced climbing flag, set by tickClimbing each server tick and read by onClimbable, so both
     * sides agree on climbing.
     */
    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.defineId(HunterEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced copy of the hunt's tension, written each server tick while a hunt exists; it keeps
     * its last value when the hunt goes away.
     */
    private static final EntityDataAccessor<Float> DATA_AGGRESSION =
            SynchedEntityData.defineId(HunterEntity.class, EntityDataSerializers.FLOAT);

    private final CoverScorer coverScorer = new CoverScorer();
    private final DialogueDirector dialogue = new DialogueDirector();

    /**
     * Only the UUID is kept; getTargetPlayer resolves it on every call, so a target who logs out
     * or dies reads as null without this field changing.
     */
    private UUID targetPlayerId;
    private int burstTicks;
    private int burstCooldownTicks;
    private int baitPauseTicks;
    private int breachCooldownTicks;
    /**
     * Countdown to discard once a vanish starts; -1 means no vanish, and any value of 0 or more
     * makes isVanishing true.
     */
    private int vanishTicks = -1;
    private int stepSoundTimer;
    /**
     * Ticks until a scheduled grab resolves; -1 means nothing is armed.
     */
    private int grabDelayTicks = -1;
    /**
     * Counts down only while there is no hunt; starting at 0 means the first hunt-less tick asks
     * for adoption at once.
     */
    private int adoptTimer;
    /**
     * Client only: the tickCount at which VANISH was first seen, -1 otherwise;
     * getVanishTicksRemaining measures from it.
     */
    private int vanishStartTick = -1;
    /**
     * Damage taken since the last stagger, including any overflow carried past the previous
     * threshold.
     */
    private float damageSinceStagger;
    private int staggerTicks;
    /**
     * A vanish asked for but not yet begun; tickVanishRequest decides when beginVanish runs.
     */
    private boolean vanishRequested;
    private int vanishWaitTicks;

    /**
     * Both navigations live as long as the entity, and swapNavigation points this.navigation at
     * one of them.
     */
    private PathNavigation waterNavigation;
    private PathNavigation landNavigation;

    /**
     * The state asked for by setAnimState; refreshAnimState may show vanish, stagger, swim or
     * climb instead before syncing.
     */
    private AnimState baseAnimState = AnimState.IDLE_LURK;
    /**
     * Whether the target was visible last tick, so a jumpscare is rolled only on the
     * blocked-to-clear edge.
     */
    private boolean hadLineOfSight;
    /**
     * Changed only by updateNavigationMedium; the move control, travel, isSwimmingMode and the
     * SWIM animation all key off it.
     */
    private boolean usingWaterNav;

    public HunterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Together with the overrides further down, this keeps the Hunter from despawning by
        // distance or in peaceful.
        this.setPersistenceRequired();
        this.xpReward = 0;
        var stepHeight = this.getAttribute(Attributes.STEP_HEIGHT);
        if (stepHeight != null) {
            // A step height of one full block lets it walk up one-block ledges without jumping.
            stepHeight.setBaseValue(1.0);
        }
        // Zero malus makes doors and water as cheap as open ground, while fire costs 8 extra so
        // paths route around it where they can.
        this.setPathfindingMalus(PathType.DOOR_WOOD_CLOSED, 0.0F);
        this.setPathfindingMalus(PathType.DOOR_OPEN, 0.0F);
        this.setPathfindingMalus(PathType.DAMAGE_FIRE, 8.0F);
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        // The super constructor has already called createNavigation, so this.navigation is the
        // wall-climber one here and is kept as landNavigation before the move control is replaced.
        this.waterNavigation = createWaterNavigation(level);
        this.landNavigation = this.navigation;
        this.moveControl = new HunterMoveControl(this);
    }

    /**
     * Water steering: while swimming, turns the body toward the wanted point
     * and pushes the Hunter toward it in three dimensions.
     */
    private static final class HunterMoveControl extends MoveControl {
        private final HunterEntity hunter;

        HunterMoveControl(HunterEntity hunter) {
            super(hunter);
            this.hunter = hunter;
        }

        @Override
        public void tick() {
            // On land the vanilla MoveControl runs unchanged; only the swim branch below is
            // custom.
            if (!hunter.isSwimmingMode()) {
                super.tick();
                return;
            }
            // Any tick without a wanted position, or with the path finished, stops the swim speed
            // so the Hunter does not keep drifting. A jump begun on land still moves it here.
            if (this.operation == Operation.WAIT || hunter.getNavigation().isDone()) {
                hunter.setSpeed(0.0F);
                return;
            }
            // Resetting to WAIT consumes the wanted position, so steering continues only while
            // navigation keeps setting a new one.
            this.operation = Operation.WAIT;
            double dx = this.wantedX - hunter.getX();
            double dy = this.wantedY - hunter.getY();
            double dz = this.wantedZ - hunter.getZ();
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // At this distance the direction would divide by almost zero, so it stops instead.
            if (dist < 1.0E-4) {
                hunter.setSpeed(0.0F);
                return;
            }
            // The heading toward the wanted point becomes a yaw that is approached by at most 20
            // degrees per tick, with the body following.
            float desiredYaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90.0F;
            hunter.setYRot(this.rotlerp(hunter.getYRot(), desiredYaw, 20.0F));
            hunter.yBodyRot = hunter.getYRot();
            float targetSpeed = (float) (this.speedModifier * hunter.getAttributeValue(Attributes.MOVEMENT_SPEED));
            // Speed closes an eighth of the gap per tick: from 0 toward a target of 0.32 it is
            // 0.04 after one tick, then 0.075.
            float swimSpeed = Mth.lerp(0.125F, hunter.getSpeed(), targetSpeed);
            hunter.setSpeed(swimSpeed);
            // Horizontal water thrust is scaled by the configured swim multiplier.
            double thrust = 0.018 * HunterConfig.SERVER.swimSpeedMultiplier.get();
            // Thrust follows the unit vector to the wanted point; vertical thrust uses a fixed
            // 0.10 that the swim multiplier does not change. With multiplier 1 and swimSpeed 0.04
            // straight along x, each tick adds 0.04 × 0.018 = 0.00072 to x velocity.
            hunter.setDeltaMovement(hunter.getDeltaMovement().add(
                    swimSpeed * (dx / dist) * thrust,
                    swimSpeed * (dy / dist) * 0.10D,
                    swimSpeed * (dz / dist) * thrust));
        }
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Called from the Mob constructor; floating lets it cross water while still on land
        // navigation, and the door flags let paths go through doors.
        WallClimberNavigation nav = new WallClimberNavigation(this, level);
        nav.setCanFloat(true);
        nav.setCanOpenDoors(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /**
     * Example with a body height of 2: swimming starts once water is above 1.0 and stops below
     * 0.6; between those depths the current mode stays.
     */
    private static final float WATER_SWITCH_ON = 0.5f;   // fraction of body height submerged -> swim
    private static final float WATER_SWITCH_OFF = 0.3f;  // fraction submerged -> back to walking (hysteresis)

    /** Swaps between land and amphibious navigation depending on how deep the
     * Hunter is submerged. Hysteresis avoids flapping on pond edges. */
    private void updateNavigationMedium() {
        float water = (float) this.getFluidHeight(FluidTags.WATER);
        if (this.usingWaterNav) {  // currently swimming: return to walking once mostly on land
            // Leaving water entirely also returns to walking, whatever the fluid height reads.
            if (!this.isInWater() || water < this.getBbHeight() * WATER_SWITCH_OFF) {
                this.usingWaterNav = false;
                swapNavigation(this.landNavigation);
            }
        } else if (this.isInWater() && water > this.getBbHeight() * WATER_SWITCH_ON) {
            this.usingWaterNav = true;
            swapNavigation(this.waterNavigation);
        }
    }

    private void swapNavigation(PathNavigation next) {
        PathNavigation previous = this.navigation;
        Path path = previous.getPath();
        // The old navigation is stopped first so it holds no stale path when it is swapped back in
        // later.
        previous.stop();
        this.navigation = next;
        // With no path or a finished one there is nothing to carry over, and the new navigation
        // stays idle until something asks for a move.
        if (path != null && !path.isDone()) {
            BlockPos goal = path.getTarget();
            // Re-issue the goal so the new navigation computes its own path right away.
            next.moveTo(goal.getX(), goal.getY(), goal.getZ(),
                    currentSpeed(getAnimState() == AnimState.CHASE));
        }
    }

    public boolean isSwimmingMode() {
        return this.usingWaterNav;
    }

    private PathNavigation createWaterNavigation(Level level) {
        AmphibiousPathNavigation nav = new AmphibiousPathNavigation(this, level);
        // Let the amphibious evaluator open and pass doors like the land navigation.
        nav.setCanFloat(true);
        // Door flags go to the evaluator only when it is a WalkNodeEvaluator; otherwise the
        // navigation is returned without them.
        if (nav.getNodeEvaluator() instanceof WalkNodeEvaluator evaluator) {
            evaluator.setCanOpenDoors(true);
            evaluator.setCanPassDoors(true);
        }
        return nav;
    }

    @Override
    public void updateSwimming() {
        // The client keeps vanilla swim detection; on the server the swimming flag follows water
        // contact alone, unless the Hunter is riding something.
        if (this.level().isClientSide) {
            super.updateSwimming();
        } else {
            this.setSwimming(this.isInWater() && !this.isPassenger());
        }
    }

    /**
     * While swimming, moves with water drag and drifts gently upward when the
     * navigation has nothing left to follow.
     */
    @Override
    public void travel(Vec3 travelVector) {
        // Only the side running the AI and in swim mode uses this water physics; every other case
        // is vanilla travel.
        if (this.isEffectiveAi() && this.isSwimmingMode()) {
            this.moveRelative(0.01f, travelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());
            // Drag of 0.9 per tick: a velocity of 0.1 is 0.09 next tick and under 0.035 after ten.
            Vec3 move = this.getDeltaMovement().scale(0.9D);
            if (this.getNavigation().isDone() && !this.isPassenger()) {
                // With no path left, a 0.02 upward push each tick makes it rise while idle in
                // water.
                move = move.add(0.0D, 0.02D, 0.0D);
            }
            this.setDeltaMovement(move);
            return;
        }
        super.travel(travelVector);
    }

    /**
     * A follow range of 128 lets navigation plan long paths, and knockback resistance 0.9 leaves a
     * tenth of any knockback.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Health and attack damage are overwritten from HunterConfig in onAddedToLevel.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 128.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D);
    }

    /** Applies the configured max health and attack damage. */
    private void applyConfigAttributes() {
        var maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // A full Hunter is filled to the new maximum; a wounded one, reloaded, keeps its
            // saved health.
            boolean full = this.getHealth() >= this.getMaxHealth();
            maxHealth.setBaseValue(HunterConfig.SERVER.maxHealth.get());
            if (full) this.setHealth(this.getMaxHealth());
        }
        var damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.setBaseValue(HunterConfig.SERVER.attackDamage.get());
        }
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority in the goal selector, so breaching outranks chasing and
        // chasing outranks stalking when they compete.
        this.goalSelector.addGoal(1, new HunterBreachGoal(this));
        this.goalSelector.addGoal(2, new HunterChaseGoal(this));
        this.goalSelector.addGoal(3, new HunterStalkGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Values clients see before any server update: idle lurk, not climbing, zero aggression.
        builder.define(DATA_ANIM_STATE, AnimState.IDLE_LURK.ordinal());
        builder.define(DATA_CLIMBING, false);
        builder.define(DATA_AGGRESSION, 0f);
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!this.level().isClientSide) {
            // Runs on every add on the server, first spawn and reload alike, so config changes
            // reach existing Hunters.
            this.applyConfigAttributes();
        }
    }

    @Override
    public void tick() {
        super.tick();

        // The client only tracks when the vanish animation began; all behaviour runs on the
        // server.
        if (this.level().isClientSide) {
            if (getAnimState() == AnimState.VANISH) {
                if (vanishStartTick < 0) vanishStartTick = this.tickCount;
            } else {
                vanishStartTick = -1;
            }
            return;
        }

        // Each countdown stops at zero, so zero means expired or never started.
        if (this.burstTicks > 0) this.burstTicks--;
        if (this.burstCooldownTicks > 0) this.burstCooldownTicks--;
        if (this.baitPauseTicks > 0) this.baitPauseTicks--;
        if (this.breachCooldownTicks > 0) this.breachCooldownTicks--;

        if (vanishTicks >= 0) {
            // beginVanish sets 40, so the entity is discarded on the 40th tick after; returning
            // skips all remaining work on that tick.
            if (--vanishTicks <= 0) {
                this.discard();
                return;
            }
        }

        // Medium, stagger, vanish request and climbing are updated before refreshAnimState so the
        // synced animation reflects this tick.
        updateNavigationMedium();
        tickStagger();
        tickVanishRequest();
        tickClimbing();
        refreshAnimState();

        Hunt hunt = getHunt();
        if (hunt == null) {
            // No hunt: while alive, periodically ask the manager to adopt this hunter. A dying
            // body is never adopted, so a kill ends its hunt for good.
            if (this.isAlive() && --adoptTimer <= 0) {
                adoptTimer = 20;
                HuntManager manager = HuntManager.get();
                if (manager != null) {
                    manager.adoptOrphan(this);
                }
            }
        } else {
            // Tension is mirrored to the client, and dialogue, grab and corner-turn checks run
            // only while a hunt exists.
            this.entityData.set(DATA_AGGRESSION, hunt.tension);
            dialogue.tick(this, hunt);
            tickGrab(hunt);
            tickCornerTurn(hunt);
        }
        // Step sounds play with or without a hunt.
        tickStepSounds();
    }

    /** Line of sight to the target going from blocked to clear rolls a
     * corner-turn jumpscare. One roll per sighting (hadLineOfSight re-arms
     * when sight is lost). */
    private void tickCornerTurn(Hunt hunt) {
        ServerPlayer player = getTargetPlayer();
        // Clearing the flag with no target or an inactive hunt makes the next sighting count as
        // new.
        if (player == null || !hunt.state.isActive()) {
            hadLineOfSight = false;
            return;
        }
        boolean sight = hasLineOfSightTo(player);
        if (sight && !hadLineOfSight) {
            JumpscareDirector.tryCornerTurn(this, player, hunt, false);
        }
        hadLineOfSight = sight;
    }

    /** Arms a grab hit: after the delay, damage lands if the player is still in reach. */
    public void scheduleGrab(int delayTicks) {
        // The floor of 1 means a delay of 0 or less still resolves on the next hunt tick instead
        // of disarming.
        this.grabDelayTicks = Math.max(1, delayTicks);
    }

    private void tickGrab(Hunt hunt) {
        if (this.grabDelayTicks < 0) return;
        // tickGrab runs only while a hunt exists. With scheduleGrab(3) the counter goes 2, 1, 0
        // and the hit resolves on the third call.
        if (--this.grabDelayTicks > 0) return;
        this.grabDelayTicks = -1;
        ServerPlayer player = getTargetPlayer();
        // Reach is checked only at resolution, 4 blocks from this entity.
        if (player == null || this.distanceTo(player) > 4.0D) {
            return;  // the grab whiffs on an escaped player
        }
        float damage = HunterConfig.SERVER.jumpscareDamage.get().floatValue();
        // A configured damage of 0 or less skips the hit but still switches to CHASE.
        if (damage > 0.0F) {
            player.hurt(this.damageSources().mobAttack(this), damage);
        }
        this.setAnimState(AnimState.CHASE);
    }

    private void tickStepSounds() {
        // Horizontal speed below about 0.03 blocks per tick plays nothing and leaves the timer
        // paused.
        if (this.getDeltaMovement().horizontalDistanceSqr() < 1.0E-3D) {
            return;
        }
        if (--stepSoundTimer > 0) return;
        boolean chasing = getAnimState() == AnimState.CHASE;
        HunterAudio.Role role = chasing ? HunterAudio.Role.STEP_CHASE : HunterAudio.Role.STEP_STALK;
        // Footsteps every 8 ticks while chasing and every 26 otherwise; pitch is jittered by up to
        // 0.05 either way.
        stepSoundTimer = chasing ? 8 : 26;
        HunterAudio audio = HunterAudio.get();
        // A null player in playSound sends the sound to every nearby player, the target included.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.get(role), SoundSource.HOSTILE,
                audio.baseVolume(role),
                audio.basePitch(role) + (this.random.nextFloat() - 0.5F) * 0.1F);
    }

    // ---- Target + line-of-sight ----

    public UUID getTargetPlayerId() {
        return targetPlayerId;
    }

    public void setTargetPlayerId(UUID id) {
        this.targetPlayerId = id;
    }

    public ServerPlayer getTargetPlayer() {
        // Null on the client, with no target, or when the target is offline or dead.
        if (targetPlayerId == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Player player = serverLevel.getPlayerByUUID(targetPlayerId);
        return player instanceof ServerPlayer sp && sp.isAlive() ? sp : null;
    }

    public Hunt getHunt() {
        HuntManager manager = HuntManager.get();
        return manager == null ? null : manager.getHuntFor(this);
    }

    public HuntState huntState() {
        Hunt hunt = getHunt();
        return hunt == null ? HuntState.DORMANT : hunt.state;
    }

    public PlayerModel getTargetModel() {
        ServerPlayer target = getTargetPlayer();
        if (target == null || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        // The profile is looked up, or created, under the resolved target's UUID in this level's
        // ProfileManager.
        return ProfileManager.get(serverLevel).getOrCreate(target.getUUID(), serverLevel.getServer());
    }

    public CoverScorer getCoverScorer() {
        return coverScorer;
    }

    public DialogueDirector getDialogue() {
        return dialogue;
    }

    public boolean hasLineOfSightTo(Entity entity) {
        // Sensing remembers results within a tick, so repeated checks in one tick reuse the first
        // answer.
        return this.getSensing().hasLineOfSight(entity);
    }

    // ---- Burst ----

    public boolean tryBurst() {
        // Duration and cooldown start together and count down in parallel, so the cooldown runs
        // from the burst's start: with 40 ticks of burst and 200 of cooldown, the next burst is
        // possible 200 ticks after this one began.
        if (burstCooldownTicks > 0 || burstTicks > 0) {
            return false;
        }
        burstTicks = HunterConfig.SERVER.burstDurationTicks.get();
        burstCooldownTicks = HunterConfig.SERVER.burstCooldownTicks.get();
        return true;
    }

    public boolean isBursting() {
        return burstTicks > 0;
    }

    public void beginBaitPause() {
        // While the pause lasts currentSpeed returns 0, so moves issued with it do not move the
        // Hunter.
        baitPauseTicks = HunterConfig.SERVER.baitPauseDurationTicks.get();
        this.getNavigation().stop();
    }

    public boolean isBaitPausing() {
        return baitPauseTicks > 0;
    }

    /** Movement speed for the given phase, with live config scaling. */
    public double currentSpeed(boolean chasing) {
        // Example: a chase speed of 1.2 and a burst multiplier of 1.5 give 1.8 while bursting; a
        // bait pause overrides both with 0.
        if (isBaitPausing()) {
            return 0.0D;
        }
        double base = chasing ? HunterConfig.effectiveChaseSpeed() : HunterConfig.effectiveStalkSpeed();
        return isBursting() ? base * HunterConfig.SERVER.burstSpeedMultiplier.get() : base;
    }

    // ---- Breach cooldown ----

    public boolean canBreach() {
        // Needs an expired cooldown and breaching enabled in config, read live each call.
        return breachCooldownTicks <= 0 && HunterConfig.SERVER.breachEnabled.get();
    }

    public void startBreachCooldown() {
        breachCooldownTicks = HunterConfig.SERVER.breachCooldownTicks.get();
    }

    // ---- Climbing ----

    private void tickClimbing() {
        // Climbing needs a wall pushed against this tick, no water, no stagger or vanish, and a
        // reason to go up; otherwise the flag drops at once.
        boolean wants = this.horizontalCollision
                && !this.isInWater()
                && !this.isStaggered()
                && !this.isVanishing()
                && wantsToGoUp();
        setClimbing(wants);
    }

    private boolean wantsToGoUp() {
        // With a live path, a next node above the current block row means going up; without one, a
        // target more than 2 blocks higher does.
        Path path = this.getNavigation().getPath();
        if (path != null && !path.isDone()) {
            return path.getNextNodePos().getY() > this.getBlockY();
        }
        ServerPlayer target = getTargetPlayer();
        return target != null && target.getY() > this.getY() + 2.0D;
    }

    public boolean isClimbing() {
        return this.entityData.get(DATA_CLIMBING);
    }

    private void setClimbing(boolean climbing) {
        if (this.entityData.get(DATA_CLIMBING) != climbing) {
            this.entityData.set(DATA_CLIMBING, climbing);
        }
    }

    @Override
    public boolean onClimbable() {
        // Vanilla movement treats onClimbable like a ladder, so the synced flag alone lets the
        // Hunter move up walls on both sides.
        return this.isClimbing();
    }

    @Override
    public boolean isPushedByFluid() {
        // Water currents do not push it, so streams cannot carry it off its path.
        return false;
    }

    // ---- Vanish (withdraw + despawn) ----

    /** Request a vanish. While the player is staring at the Hunter it tries to
     * break line of sight first; resolution happens in tickVanishRequest
     * (no longer watched OR max wait reached). */
    public void requestVanish() {
        // A vanish under way or already requested ignores further requests, so the wait is not
        // reset.
        if (vanishTicks >= 0 || vanishRequested) {
            return;
        }
        vanishRequested = true;
        vanishWaitTicks = HunterConfig.SERVER.vanishMaxWaitTicks.get();
    }

    private void tickVanishRequest() {
        if (!vanishRequested || vanishTicks >= 0) {
            return;
        }
        ServerPlayer player = getTargetPlayer();
        if (player == null) {
            beginVanish();
            return;
        }
        // Being watched needs both a clear line of sight and the player looking toward it; either
        // failing vanishes at once.
        boolean watching = hasLineOfSightTo(player) && isWatchedBy(player);
        if (!watching) {
            beginVanish();               // not watched: vanish now
            return;
        }
        // Example with a max wait of 100: it tries to hide on 99 watched ticks, then vanishes in
        // plain view on the 100th.
        if (--vanishWaitTicks > 0) {
            breakLineOfSight(player);    // still watched: move out of sight
            return;
        }
        beginVanish();                   // waited long enough
    }

    /** Within ~40 degrees of the player's look axis: "staring at the Hunter"
     * in any useful sense. */
    private boolean isWatchedBy(ServerPlayer player) {
        // Measured from the player's eyes to this entity's feet position; 0.78 is the cosine
        // cutoff between the look vector and that direction.
        Vec3 toHunter = this.position().subtract(player.getEyePosition()).normalize();
        return player.getLookAngle().dot(toHunter) > 0.78D;
    }

    /** Step out of the player's line of sight: test a few angled samples along
     * the escape direction and path to the first one the player can't see. */
    private void breakLineOfSight(ServerPlayer player) {
        // Keep following the current path until it is done.
        if (!this.getNavigation().isDone()) {
            return;
        }
        // Standing exactly on the player's position would give a zero vector, so +x is used
        // instead.
        Vec3 away = this.position().subtract(player.position());
        if (away.lengthSqr() < 1.0E-4D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        away = away.normalize();
        for (int i = 0; i < 6; i++) {
            // Samples run from -1.25 to +1.25 radians in that order, so the first hidden one on
            // the sweep wins, not the one nearest the axis.
            float angle = (i - 2.5F) * 0.5F;  // ±0.25, ±0.75, ±1.25 rad off axis
            Vec3 direction = away.yRot(angle);
            Vec3 point = this.position().add(direction.scale(8.0D));
            // Each sample sits 8 blocks out at the Hunter's own height, and only an air block
            // there is tried.
            BlockPos ground = BlockPos.containing(point);
            if (!this.level().getBlockState(ground).isAir()) {
                continue; // the sample point must be free space
            }
            // The ray runs from the player's eyes to one block above the sample's block centre,
            // ignoring fluids; a block hit means the spot is hidden.
            var blocked = this.level().clip(new ClipContext(
                    player.getEyePosition(), Vec3.atCenterOf(ground).add(0.0D, 1.0D, 0.0D),
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, this));
            if (blocked.getType() == HitResult.Type.BLOCK) {
                // Escape moves use chase speed, including any burst multiplier.
                this.getNavigation().moveTo(point.x, point.y, point.z, currentSpeed(true));
                return;
            }
        }
        // No angled sample is hidden: retreat straight away from the player.
        Vec3 retreat = this.position().add(away.scale(12.0D));
        this.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, currentSpeed(true));
    }

    // ---- Stagger ----

    private void tickStagger() {
        if (staggerTicks <= 0) return;
        staggerTicks--;
        // Every stagger tick cancels navigation and keeps 40 percent of horizontal speed while
        // vertical motion stays, so it slides to a stop but still falls.
        this.getNavigation().stop();
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.4, 1.0, 0.4));
        if (staggerTicks <= 0) {
            // When the stagger ends the base state becomes IDLE_LURK, replacing whatever it was
            // before.
            this.setAnimState(AnimState.IDLE_LURK);
        }
    }

    public boolean isStaggered() {
        return staggerTicks > 0;
    }

    private void accumulateStaggerDamage(float amount) {
        double threshold = HunterConfig.SERVER.staggerDamageThreshold.get();
        // A threshold of 0 or less disables staggering, and no damage is tracked.
        if (threshold <= 0.0D) {
            return;
        }
        damageSinceStagger += amount;
        if (damageSinceStagger >= threshold) {
            // Overflow carries over: with threshold 30, hits of 20 and 15 make 35, trigger a
            // stagger and leave 5 toward the next.
            damageSinceStagger -= (float) threshold;
            staggerTicks = HunterConfig.SERVER.staggerDurationTicks.get();
            this.setAnimState(AnimState.STAGGER);
            // hurt rejects damage while staggered, so nothing accumulates during the stagger
            // itself.
            this.getNavigation().stop();
            HunterAudio audio = HunterAudio.get();
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.get(HunterAudio.Role.VOICE_WITHDRAW), SoundSource.HOSTILE,
                    audio.baseVolume(HunterAudio.Role.VOICE_WITHDRAW),
                    audio.basePitch(HunterAudio.Role.VOICE_WITHDRAW) * 0.7F);
        }
    }

    public void beginVanish() {
        // A vanish in progress is never restarted, so its countdown runs once.
        if (vanishTicks >= 0) {
            return;
        }
        this.setAnimState(AnimState.VANISH);
        vanishTicks = VANISH_ANIM_TICKS; // ~2s
        HunterAudio audio = HunterAudio.get();
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.get(HunterAudio.Role.VANISH), SoundSource.HOSTILE,
                audio.baseVolume(HunterAudio.Role.VANISH),
                audio.basePitch(HunterAudio.Role.VANISH));
    }

    public boolean isVanishing() {
        return vanishTicks >= 0;
    }

    /**
     * beginVanish starts the server count from this too, so the client animation and the server
     * discard stay in step.
     */
    private static final int VANISH_ANIM_TICKS = 40;

    /** Ticks until the vanish completes. On the client this is derived from
     * the tick at which the VANISH state was first seen. */
    public int getVanishTicksRemaining() {
        if (level().isClientSide) {
            // Example: if VANISH was first seen at tickCount 100, at 130 this returns 10, and 0
            // from 140 on; outside VANISH it reports the full 40.
            return this.getAnimState() == AnimState.VANISH
                    ? Math.max(0, VANISH_ANIM_TICKS - (this.tickCount - vanishStartTick))
                    : VANISH_ANIM_TICKS;
        }
        // On the server: the live countdown, or 0 when no vanish is running.
        return Math.max(vanishTicks, 0);
    }

    // ---- Anim state (synced for the client renderer) ----

    public AnimState getAnimState() {
        // Reads the synced ordinal on either side and maps it back through AnimState.byId.
        return AnimState.byId(this.entityData.get(DATA_ANIM_STATE));
    }

    public void setAnimState(AnimState state) {
        // Only the base is stored; the synced value keeps showing an override until its condition
        // ends.
        this.baseAnimState = state;
        refreshAnimState();
    }

    private void refreshAnimState() {
        // Override priority is vanish, then stagger, then swim, then climb; the base state shows
        // only when none applies.
        AnimState effective = this.baseAnimState;
        if (isVanishing()) {
            effective = AnimState.VANISH;
        } else if (isStaggered()) {
            effective = AnimState.STAGGER;
        } else if (this.usingWaterNav) {
            effective = AnimState.SWIM;
        } else if (isClimbing()) {
            effective = AnimState.CLIMB;
        }
        int ordinal = effective.ordinal();
        if (this.entityData.get(DATA_ANIM_STATE) != ordinal) {
            this.entityData.set(DATA_ANIM_STATE, ordinal);
        }
    }

    public float getAggression() {
        return this.entityData.get(DATA_AGGRESSION);
    }

    // ---- Persistence / despawn rules ----

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never removed for distance from players, matching the persistence set in the
        // constructor.
        return false;
    }

    @Override
    public boolean isPersistenceRequired() {
        return true;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Creative-player damage goes straight to vanilla handling, skipping the immunity and
        // stagger checks and adding nothing toward a stagger.
        if (source.isCreativePlayer()) {
            return super.hurt(source, amount);
        }
        // The void and the kill command still reach it, so it cannot fall forever.
        if (source.getEntity() == null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false; // environment / unattributed damage: immune
        }
        if (isStaggered()) {
            return false; // mid-stagger: reactions are not stackable
        }
        boolean hit = super.hurt(source, amount);
        // Only hits that landed count toward stagger, and only on the server.
        if (hit && !this.level().isClientSide) {
            accumulateStaggerDamage(amount);
        }
        return hit;
    }

    @Override
    public void remove(RemovalReason reason) {
        // The hunt manager is told on the server before vanilla removal, for every reason
        // including the discard that ends a vanish.
        if (!this.level().isClientSide) {
            HuntManager manager = HuntManager.get();
            if (manager != null) {
                manager.onHunterRemoved(this, reason);
            }
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Target UUID and the synced animation ordinal are saved; burst, breach, grab, vanish and
        // stagger counters are not, so they start fresh after a reload.
        if (targetPlayerId != null) {
            tag.putUUID("TargetPlayer", targetPlayerId);
        }
        tag.putInt("AnimState", this.entityData.get(DATA_ANIM_STATE));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a saved target the field keeps its current value.
        if (tag.hasUUID("TargetPlayer")) {
            targetPlayerId = tag.getUUID("TargetPlayer");
        }
        // A missing key reads as 0; the next server refreshAnimState replaces this with the state
        // computed from baseAnimState, which is not saved.
        this.entityData.set(DATA_ANIM_STATE, tag.getInt("AnimState"));
    }
}
