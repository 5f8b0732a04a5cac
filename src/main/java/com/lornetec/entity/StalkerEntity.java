package com.lornetec.entity;

import com.lornetec.ai.HidingSpotFinder;
import com.lornetec.ai.StalkerManager;
import com.lornetec.ai.StalkerModel;
import com.lornetec.config.HunterConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side Stalker.
 *
 * <p>It holds still while watched from behind cover, never attacks, and
 * repositions between hiding spots around its target player. The only state
 * synced to clients is its current {@link StalkerAnimState}.
 */
public class StalkerEntity extends Monster {

    /**
     * Holds the StalkerAnimState ordinal and is decoded with byId, so reordering the enum's
     * constants changes what clients read for a stored value.
     */
    private static final EntityDataAccessor<Integer> DATA_ANIM_STATE =
        SynchedEntityData.defineId(StalkerEntity.class, EntityDataSerializers.INT);

    /** Minimum dot product between the target's look direction and the direction to this stalker to count as looked at. */
    private static final double VIEW_DOT = 0.55;

    /** Distance past the pillar's edge a stalker leans out to when in PEEK state. */
    private static final double PEEK_EDGE_OFFSET = 0.9;

    /**
     * 400 ticks, which is 20 seconds at 20 ticks per second.
     */
    private static final int HEART_RECOVERY_TICKS = 20 * 20;

    /**
     * Null, or a player not found in this level, makes the next server tick discard the stalker.
     */
    private UUID targetPlayerId;

    private HidingSpotFinder.Spot spot;
    /** Recompute {@link #spot} once this reaches zero. */
    private int repositionCooldown;
    /** Consecutive ticks spent frozen in place while being watched. */
    private int frozenTicks;
    /** Ticks left in the lockout after taking a heart, during which it won't charge. */
    private int heartRecovery;
    /** Recompute the charge path only every few ticks to limit pathfinding cost. */
    private int chargeRepathTimer;
    /** Ticks alive. */
    private int lifetime;

    public StalkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Together with the despawn overrides below, this keeps the stalker loaded however far
        // away or idle it is.
        this.setPersistenceRequired();
        this.xpReward = 0;
        this.setSilent(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.MOVEMENT_SPEED, 0.26)
            .add(Attributes.ATTACK_DAMAGE, 0.0)
            .add(Attributes.FOLLOW_RANGE, 128.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Stalkers do nothing on their own — every tick is driven from {@link #tick()}. */
    @Override
    protected void registerGoals() {
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ANIM_STATE, StalkerAnimState.HIDDEN.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-only. Clients only render the synced animation state.
        if (this.level().isClientSide) return;
        lifetime++;

        var target = target();
        if (target == null) {
            // The target logged out or is in another dimension, so the stalker goes with it.
            discard();
            return;
        }

        StalkerManager mgr = StalkerManager.get();
        if (mgr != null) mgr.observe(target, this.position());

        // Straight after taking a heart there's a lockout during which it
        // won't charge.
        boolean neutral;
        // The lockout counts down only here, so a 400-tick recovery lasts 400 server ticks
        // whatever branch runs after.
        if (heartRecovery > 0) {
            neutral = true;
            heartRecovery--;
        } else {
            neutral = false;
        }

        double distance = this.distanceTo(target);

        // Close enough: charge the target.
        if (!neutral && distance <= HunterConfig.SERVER.stalkerChargeRadius.get()) {
            tickCharge(target);
            checkProximity(target);
            return;
        }

        // Both must hold. Being watched from open ground, or standing behind cover unwatched,
        // keeps it moving.
        if (observed(target) && concealed(target)) {
            // Being watched *and* actually hidden — hold still until the
            // player looks away, no matter how long that takes.
            frozenTicks++;
            getNavigation().stop();
            // Keeps vertical velocity so gravity still applies while frozen.
            setDeltaMovement(0, getDeltaMovement().y, 0);
            lookAt(target);
            checkProximity(target);
            return;
        }

        // Either not being watched, or watched without real cover — keep
        // choosing spots and moving between them.
        frozenTicks = 0;
        // The cooldown runs down only in this branch, so time spent frozen or charging never
        // counts toward the next reposition.
        if (repositionCooldown > 0) repositionCooldown--;
        tickMovement(target);
        checkProximity(target);
    }

    /** Whether the current {@link #spot} actually puts a wall/tree between the target's eyes and this stalker. */
    public boolean isConcealedFrom(ServerPlayer target) {
        return concealed(target);
    }

    /**
     * Whether the current {@link #spot} actually puts a wall or trunk between the
     * target's eyes and this stalker. Checked at three heights along its body,
     * so it only counts as hidden behind cover tall enough to break line of
     * sight from the target's own vantage point.
     */
    private boolean concealed(ServerPlayer target) {
        // With no spot it never counts as hidden. Clearing the spot after a charge or scare
        // therefore forces a fresh pick.
        if (spot == null) return false;
        Vec3 eye = target.getEyePosition();
        Vec3 body = this.position();
        // All three heights (0.5, 2.5 and 4.7 above the feet) must be hidden. Cover that hides
        // only the legs doesn't count.
        return HidingSpotFinder.hiddenBy(level(), eye, body.add(0, 0.5, 0), spot.occluder())
            && HidingSpotFinder.hiddenBy(level(), eye, body.add(0, 2.5, 0), spot.occluder())
            && HidingSpotFinder.hiddenBy(level(), eye, body.add(0, 4.7, 0), spot.occluder());
    }

    /** Whether the target is currently looking at this stalker at all, hidden or not. */
    private boolean observed(ServerPlayer target) {
        Vec3 toSelf = this.position().add(0, this.getBbHeight() * 0.5, 0).subtract(target.getEyePosition());
        double distance = toSelf.length();
        // Beyond 96 blocks it is never treated as watched.
        if (distance > 96.0) return false;

        Vec3 look = target.getLookAngle();
        // Both vectors are unit length, so this is the cosine of the angle off the look direction.
        // 0.55 allows about 57 degrees.
        if (look.dot(toSelf.normalize()) < VIEW_DOT) return false;

        // Looked at unless a block other than its own cover lies between the target's eyes and
        // the middle of this stalker's body.
        return level().clip(new ClipContext(
            target.getEyePosition(),
            this.position().add(0, this.getBbHeight() * 0.5, 0),
            ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, this
        )).getType() != HitResult.Type.BLOCK || concealed(target);
    }

    private void tickCharge(ServerPlayer target) {
        setAnimState(StalkerAnimState.CHARGE);
        lookAt(target);
        // The timer starts at 0, so the first charge tick paths at once and later ticks repath
        // every 5.
        if (--chargeRepathTimer <= 0) {
            chargeRepathTimer = 5;
            getNavigation().moveTo(target, HunterConfig.SERVER.stalkerChargeSpeed.get());
        }
        // Drop any cached hiding spot so the next reposition re-evaluates
        // instead of returning to whatever was picked before the charge.
        spot = null;
        repositionCooldown = 0;
    }

    private void tickMovement(ServerPlayer target) {
        // A hiding spot that no longer conceals it is dropped and recomputed. Standing, waving
        // and peeking are meant to be seen, so they hold until the next reposition.
        if (getAnimState() == StalkerAnimState.HIDDEN && !concealed(target)) {
            repositionCooldown = 0;
            spot = null;
        }
        // While the cooldown runs it stays put and only turns its head.
        if (repositionCooldown > 0) {
            lookAt(target);
            return;
        }

        chooseSpot(target);
        if (spot == null) {
            // No hiding spot and no open ground either — back off rather
            // than retry every tick.
            repositionCooldown = 40;
            return;
        }

        // Centred on the stand block in x and z, with feet at the block's Y.
        Vec3 destination = new Vec3(spot.stand().getX() + 0.5, spot.stand().getY(), spot.stand().getZ() + 0.5);
        // A spot whose occluder is its own stand block is treated as open ground.
        boolean open = spot.occluder().equals(spot.stand());

        StalkerAnimState next;
        if (open) {
            next = random.nextDouble() < HunterConfig.SERVER.stalkerWaveChance.get()
                ? StalkerAnimState.WAVE
                : StalkerAnimState.STANDING;
        } else if (random.nextDouble() < HunterConfig.SERVER.stalkerPeekChance.get()) {
            next = choosePeekSide(target);
            // Lean laterally off the occluder toward the chosen edge.
            Vec3 peekEdge = next == StalkerAnimState.PEEK_LEFT ? spot.leftEdge() : spot.rightEdge();
            Vec3 lateral = peekEdge.subtract(Vec3.atCenterOf(spot.occluder()));
            // Skips the lean when the edge sits on the occluder's centre (within 0.01 blocks),
            // where normalize would have no usable direction.
            if (lateral.lengthSqr() > 1.0E-4) {
                destination = destination.add(lateral.normalize().scale(PEEK_EDGE_OFFSET));
            }
        } else {
            next = StalkerAnimState.HIDDEN;
        }

        // Teleports straight to the spot rather than walking there.
        moveTo(destination.x, destination.y, destination.z, this.getYRot(), 0.0F);
        getNavigation().stop();
        // Clears momentum so it cannot drift off the spot after teleporting.
        setDeltaMovement(Vec3.ZERO);
        lookAt(target);
        setAnimState(next);
        StalkerManager mgr = StalkerManager.get();
        if (mgr != null && level() instanceof ServerLevel sl) mgr.stripLeaves(target, sl, this.blockPosition());
    }

    /**
     * Picks the candidate spot scoring best under two competing pulls:
     * raw concealment quality ({@link HidingSpotFinder.Spot#score()}) against
     * how much attention this player pays to its direction, per
     * {@link StalkerModel}. Alternates with picking a spot in the open rather
     * than a hiding spot, per {@code stalkerOpenChance}.
     */
    private void chooseSpot(ServerPlayer target) {
        // Set before any branch, so a successful pick or a fallback both wait the full interval
        // before the next one.
        repositionCooldown = HunterConfig.SERVER.stalkerRepositionIntervalTicks.get();

        // Sometimes pick a place to stand and be seen rather than cover,
        // regardless of how good the available cover is.
        if (random.nextDouble() < HunterConfig.SERVER.stalkerOpenChance.get()) {
            var open = HidingSpotFinder.open(level(), target);
            if (open != null) {
                this.spot = open;
                setAnimState(StalkerAnimState.STANDING);
                return;
            }
        }

        List<HidingSpotFinder.Spot> candidates = HidingSpotFinder.find(level(), target, 48);
        if (candidates.isEmpty()) {
            // No cover at all nearby — pick somewhere to stand openly instead.
            this.spot = HidingSpotFinder.open(level(), target);
            if (this.spot != null) setAnimState(StalkerAnimState.STANDING);
            return;
        }

        StalkerManager mgr = StalkerManager.get();
        StalkerModel model = mgr == null ? null : mgr.modelFor(target);

        HidingSpotFinder.Spot best = null;
        // Any finite score beats this, so a non-empty list always yields a spot unless every score
        // is NaN.
        double bestScore = Double.NEGATIVE_INFINITY;
        for (HidingSpotFinder.Spot s : candidates) {
            double score = s.score();
            if (model != null) {
                double bearing = StalkerModel.bearingFrom(target, Vec3.atCenterOf(s.stand()));
                // Attention is weighted by 25. An attention of 0.4 costs a spot 10 points.
                score -= model.attentionAt(bearing) * 25.0;
            }
            // Strict comparison, so on a tie the earlier candidate wins.
            if (score > bestScore) {
                bestScore = score;
                best = s;
            }
        }
        this.spot = best;
    }

    private StalkerAnimState choosePeekSide(ServerPlayer target) {
        if (spot == null) return StalkerAnimState.STANDING;
        double left = spot.leftEdge().distanceToSqr(target.position());
        double right = spot.rightEdge().distanceToSqr(target.position());
        boolean peekLeft = left < right;
        // Occasionally pick the far side anyway, just to break a visible pattern.
        if (random.nextFloat() < 0.2f) peekLeft = !peekLeft;
        return peekLeft ? StalkerAnimState.PEEK_LEFT : StalkerAnimState.PEEK_RIGHT;
    }

    private void checkProximity(ServerPlayer target) {
        double radius = HunterConfig.SERVER.stalkerHeartLossRadius.get();
        // A radius of zero or less turns heart loss off entirely.
        if (radius <= 0.0) return;
        // Compares squared distances. A radius of 3 means within 9 squared blocks.
        if (distanceToSqr(target) > radius * radius) return;

        StalkerManager mgr = StalkerManager.get();
        // This runs every tick in range, including during recovery. Whether another heart is taken
        // is up to takeHeart.
        if (mgr != null && mgr.takeHeart(target)) {
            setAnimState(StalkerAnimState.JUMPSCARE);
            // Reset movement state so nothing acts on a spot chosen before
            // the scare.
            spot = null;
            repositionCooldown = 0;
            heartRecovery = HEART_RECOVERY_TICKS;
        }
    }

    private void lookAt(ServerPlayer target) {
        // Turns at most 60 degrees per tick on each axis.
        getLookControl().setLookAt(target, 60.0F, 60.0F);
    }

    public void setTargetPlayerId(UUID id) { targetPlayerId = id; }
    public UUID getTargetPlayerId() { return targetPlayerId; }

    private ServerPlayer target() {
        if (targetPlayerId == null || level().isClientSide) return null;
        Player player = level().getPlayerByUUID(targetPlayerId);
        return player instanceof ServerPlayer sp ? sp : null;
    }

    public StalkerAnimState getAnimState() {
        return StalkerAnimState.byId(entityData.get(DATA_ANIM_STATE));
    }

    public void setAnimState(StalkerAnimState state) {
        // Writes only on change, so calling this every tick with the same state does not rewrite
        // the synced value.
        if (entityData.get(DATA_ANIM_STATE) != state.ordinal()) {
            entityData.set(DATA_ANIM_STATE, state.ordinal());
        }
    }

    public int getLifetime() { return lifetime; }

    /** Vanish instantly. */
    public void leave() {
        this.discard();
    }

    /** A stalker ignores all damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false means no damage is ever applied.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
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
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
        // Intentionally empty — a stalker is never nudged aside by anything;
        // its position is only ever changed deliberately.
    }

    // --- NBT --------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Without a target nothing is written, and a reloaded stalker then discards itself on its
        // first tick.
        if (targetPlayerId != null) tag.putUUID("Target", targetPlayerId);
        tag.putInt("Lifetime", lifetime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Target")) targetPlayerId = tag.getUUID("Target");
        // A missing key reads as 0. The spot, cooldowns and heart recovery are not saved, so after
        // a reload they all start from zero.
        lifetime = tag.getInt("Lifetime");
    }
}
