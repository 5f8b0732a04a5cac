// Stand-in for Minecraft 1.21.1's host API (not the game's code): a body with health, attributes,
// effects, gravity and walking physics, damage and death.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public int invulnerableTime;
    public boolean swinging;
    public int swingTime;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected boolean dead;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.GRAVITY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- Attributes and health ----

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public float maxUpStep() {
        AttributeInstance step = getAttribute(Attributes.STEP_HEIGHT);
        return step == null ? 0.6F : (float) step.getValue();
    }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    // ---- Effects ----

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            // The effect is only stored. The game also applies its attribute modifiers when it is
            // added, so a speed effect here changes no attribute.
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return current.update(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public void removeAllEffects() { activeEffects.clear(); }

    // ---- Damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || dead || getHealth() <= 0.0F) return false;
        // A hit in the first half of the window is simply refused here, while the game lets a
        // bigger hit through for the difference.
        if (invulnerableTime > 10) return false;
        invulnerableTime = 20;
        hurtTime = hurtDuration;
        // The whole amount comes off health. The game first reduces it by armor and effects and
        // knocks the body back.
        setHealth(getHealth() - amount);
        level().broadcastDamageEvent(this);
        if (getHealth() <= 0.0F) die(source);
        return true;
    }

    /** A living thing below the world is hurt by the void until it dies. */
    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    /** Posts the death event; a cancelled death leaves the body standing. */
    public void die(DamageSource source) {
        if (dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        // Only the flag is set, while the game also drops loot and credits the killer here.
        dead = true;
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = -1;
        // Animation 0 is sent whatever the hand, while the game sends 3 for an off-hand swing.
        level().broadcastAnimation(this, 0);
    }

    // ---- Ticking and movement ----

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            yBodyRotO = yBodyRot;
            yHeadRotO = yHeadRot;
        }
        aiStep();
        if (!level().isClientSide) tickEffects();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        double moved = Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
        walkAnimation.update(Math.min((float) moved * 4.0F, 1.0F), 0.4F);
        if (isDeadOrDying()) tickDeath();
    }

    private void tickEffects() {
        activeEffects.values().removeIf(e -> !e.tick());
    }

    /** Decides the movement input (AI on the server) and moves. */
    public void aiStep() {
        if (isEffectiveAi()) serverAiStep();
        if (isDeadOrDying()) {
            xxa = 0;
            zza = 0;
            jumping = false;
        }
        if (jumping && onGround()) {
            setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
            jumping = false;
        } else if (jumping && isInWater()) {
            setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
        }
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {}

    public boolean isEffectiveAi() {
        return !level().isClientSide;
    }

    /** Gravity, water drag (a hop out at a bank), ground friction and climbing, with the input pushed along the facing. */
    public void travel(Vec3 input) {
        if (level().isClientSide && !isControlledByLocalInstance()) return;
        double gravity = getAttributeValue(Attributes.GRAVITY);
        if (isInWater()) {
            double y = getY();
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 m = getDeltaMovement().scale(0.8);
            // A swimmer pushing against a bank with room above it hops out over it.
            if (horizontalCollision && isFree(m.x, m.y + 0.6 - getY() + y, m.z)) m = new Vec3(m.x, 0.3, m.z);
            setDeltaMovement(m.x, m.y - gravity / 16.0, m.z);
            return;
        }
        // Ground friction is fixed at 0.6 here, while the game takes the slipperiness of the block
        // underfoot, so ice acts like stone.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float moveSpeed = onGround() ? getSpeed() * (0.16277136F / (friction * friction * friction)) : 0.02F;
        moveRelative(moveSpeed, input);
        if (onClimbable()) {
            Vec3 m = getDeltaMovement();
            setDeltaMovement(Mth.clamp(m.x, -0.15, 0.15), Math.max(m.y, -0.15), Mth.clamp(m.z, -0.15, 0.15));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        if ((horizontalCollision || jumping) && onClimbable()) m = new Vec3(m.x, 0.2, m.z);
        setDeltaMovement(m.x * friction, (m.y - gravity) * 0.98, m.z * friction);
    }

    /** On the client only the local player moves itself; other bodies follow the server. */
    protected boolean isControlledByLocalInstance() {
        return false;
    }

    /**
     * Always false here, so ladders and vines never hold a body, while the game checks the block
     * at its feet.
     */
    public boolean onClimbable() { return false; }

    @Override
    public boolean isPushable() { return isAlive(); }

    protected void doPush(Entity entity) {}

    @Override
    public float getYHeadRot() { return yHeadRot; }

    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }

    // ---- Saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Effects and the hurt and death timers are not saved, unlike in the game, so effects are
        // lost on reload.
        tag.putFloat("Health", getHealth());
        tag.put("attributes", attributes.save());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        attributes.load(tag.getList("attributes", 10));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
