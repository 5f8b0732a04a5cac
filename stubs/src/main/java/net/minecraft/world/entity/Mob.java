// Stand-in for Minecraft 1.21.1's host API (not the game's code): a creature run by goals, with
// navigation, movement, look and sight.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    protected int xpReward;
    private boolean persistenceRequired;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (!level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() { return navigation; }

    public MoveControl getMoveControl() { return moveControl; }

    public LookControl getLookControl() { return lookControl; }

    public JumpControl getJumpControl() { return jumpControl; }

    public Sensing getSensing() { return sensing; }

    public float getPathfindingMalus(PathType type) {
        return pathfindingMalus.getOrDefault(type, type.getMalus());
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    /** A mob's forward input is its speed, so its pace grows with the square of the speed. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        zza = speed;
    }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    protected boolean shouldDespawnInPeaceful() { return false; }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        SpawnGroupData groupData) {
        // The group data comes back untouched. The game also gives the follow range a random bonus
        // and may make the mob left-handed.
        return groupData;
    }

    /** Hits the target with this mob's attack damage and knockback. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit && target instanceof LivingEntity living) {
            double knock = getAttribute(Attributes.ATTACK_KNOCKBACK) == null ? 0 : getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knock > 0) {
                // The push goes along the line between the two bodies and ignores knockback
                // resistance. The game pushes along the attacker's facing, scaled down by the
                // target's resistance.
                double dx = living.getX() - getX(), dz = living.getZ() - getZ();
                double len = Math.max(1.0E-4, Math.sqrt(dx * dx + dz * dz));
                living.setDeltaMovement(living.getDeltaMovement().add(dx / len * knock * 0.5, 0.1, dz / len * knock * 0.5));
            }
        }
        return hit;
    }

    /** Goal selection runs every other tick; goals that ask for it tick every tick. */
    @Override
    protected void serverAiStep() {
        sensing.tick();
        if ((tickCount + getId()) % 2 == 0) {
            targetSelector.tick();
            goalSelector.tick();
        } else {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        }
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    @Override
    public void tick() {
        super.tick();
        // The body turns toward where it walks; the head is turned by the look control.
        double dx = getX() - xo, dz = getZ() - zo;
        if (dx * dx + dz * dz > 2.5E-4) yBodyRot = net.minecraft.util.Mth.approachDegrees(yBodyRot, getYRot(), 30.0F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
