// Stand-in for Minecraft 1.21.1's host API (not the game's code): an entity with a position, a box,
// motion with block collision and stepping, water, synced data, removal and saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    protected boolean onGround;
    public int tickCount;
    public float fallDistance;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private RemovalReason removalReason;
    private Component customName;
    private boolean swimming;
    private boolean sprinting;
    private boolean shiftKeyDown;
    protected boolean wasTouchingWater;
    private double waterHeight;
    private Entity vehicle;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- Identity ----

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    public SynchedEntityData getEntityData() { return entityData; }

    public RandomSource getRandom() { return random; }

    public DamageSources damageSources() { return DAMAGE_SOURCES; }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public boolean hasCustomName() { return customName != null; }

    public void setCustomName(Component name) { this.customName = name; }

    /** The stand-in plays no sound of an entity's own, so there is nothing to silence. */
    public void setSilent(boolean silent) {}

    // ---- Position and rotation ----

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public int getBlockY() { return Mth.floor(position.y); }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        float w = type.getWidth() / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yaw);
        setXRot(pitch);
        yRotO = yaw;
        xRotO = pitch;
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90.0F, 90.0F); }

    /**
     * Head yaw is just body yaw here and the setter below does nothing, while living entities in
     * the game keep their own head yaw.
     */
    public float getYHeadRot() { return yRot; }

    public void setYHeadRot(float rot) {}

    public AABB getBoundingBox() { return bb; }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    /**
     * Eye height is always 0.85 of the height here, while in the game a type or pose may set its
     * own eye height, such as a standing player's 1.62.
     */
    public float getEyeHeight() { return type.getHeight() * 0.85F; }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    /**
     * The partial tick is ignored here, while the game interpolates between the previous and
     * current position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public Vec3 getLookAngle() { return Vec3.directionFromRotation(getXRot(), getYHeadRot()); }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- Motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /** Step height: how high a ledge the entity walks up without jumping. */
    public float maxUpStep() { return 0.6F; }

    /** Moves by the given offset, stopping at solid blocks and stepping up low ledges. */
    public void move(MoverType type, Vec3 offset) {
        // The MoverType is ignored here, while the game handles piston pushes differently from
        // other moves.
        AABB box = bb;
        Vec3 moved = collide(box, offset);
        boolean blockedX = Math.abs(moved.x - offset.x) > 1.0E-7;
        boolean blockedZ = Math.abs(moved.z - offset.z) > 1.0E-7;
        boolean landing = offset.y < 0 && Math.abs(moved.y - offset.y) > 1.0E-7;
        // maxUpStep gives 0.6 for every entity here, while the game's base Entity steps 0 and
        // living entities read the step height attribute.
        if ((blockedX || blockedZ) && (onGround || landing) && maxUpStep() > 0) {
            // Try the same move lifted by the step height, then settle back down.
            Vec3 up = collide(box, new Vec3(0, maxUpStep(), 0));
            AABB lifted = box.move(up);
            Vec3 across = collide(lifted, new Vec3(offset.x, 0, offset.z));
            AABB over = lifted.move(across);
            Vec3 down = collide(over, new Vec3(0, -up.y + Math.min(0, offset.y), 0));
            Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr() + 1.0E-7) moved = stepped;
        }
        setPos(position.x + moved.x, position.y + moved.y, position.z + moved.z);
        horizontalCollision = Math.abs(moved.x - offset.x) > 1.0E-7 || Math.abs(moved.z - offset.z) > 1.0E-7;
        verticalCollision = Math.abs(moved.y - offset.y) > 1.0E-7;
        onGround = verticalCollision && offset.y < 0;
        if (onGround) {
            // Landing only resets fallDistance here, while in the game the distance first goes to
            // the block landed on and to fall damage.
            fallDistance = 0;
        } else if (moved.y < 0) {
            fallDistance -= (float) moved.y;
        }
        Vec3 motion = deltaMovement;
        setDeltaMovement(Math.abs(moved.x - offset.x) > 1.0E-7 ? 0 : motion.x,
                verticalCollision ? 0 : motion.y, Math.abs(moved.z - offset.z) > 1.0E-7 ? 0 : motion.z);
    }

    /** Clips the offset against the collision boxes of the blocks around, Y first, then X, then Z. */
    private Vec3 collide(AABB box, Vec3 offset) {
        List<AABB> blocks = blockBoxes(box.expandTowards(offset.x, offset.y, offset.z));
        double dy = offset.y;
        for (AABB b : blocks) dy = clipY(b, box, dy);
        box = box.move(0, dy, 0);
        // X is always clipped before Z here, while the game clips Z first when the Z offset is the
        // larger.
        double dx = offset.x;
        for (AABB b : blocks) dx = clipX(b, box, dx);
        box = box.move(dx, 0, 0);
        double dz = offset.z;
        for (AABB b : blocks) dz = clipZ(b, box, dz);
        return new Vec3(dx, dy, dz);
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX); x++) {
            for (int y = Mth.floor(area.minY) - 1; y <= Mth.floor(area.maxY); y++) {
                for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Any block with a non-empty collision shape counts as a full cube here, while
                    // the game clips against the shape itself.
                    if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) boxes.add(new AABB(pos));
                }
            }
        }
        return boxes;
    }

    private static double clipY(AABB b, AABB box, double dy) {
        if (box.maxX <= b.minX || box.minX >= b.maxX || box.maxZ <= b.minZ || box.minZ >= b.maxZ) return dy;
        if (dy > 0 && box.maxY <= b.minY) return Math.min(dy, b.minY - box.maxY);
        if (dy < 0 && box.minY >= b.maxY) return Math.max(dy, b.maxY - box.minY);
        return dy;
    }

    private static double clipX(AABB b, AABB box, double dx) {
        if (box.maxY <= b.minY || box.minY >= b.maxY || box.maxZ <= b.minZ || box.minZ >= b.maxZ) return dx;
        if (dx > 0 && box.maxX <= b.minX) return Math.min(dx, b.minX - box.maxX);
        if (dx < 0 && box.minX >= b.maxX) return Math.max(dx, b.maxX - box.minX);
        return dx;
    }

    private static double clipZ(AABB b, AABB box, double dz) {
        if (box.maxY <= b.minY || box.minY >= b.maxY || box.maxX <= b.minX || box.minX >= b.maxX) return dz;
        if (dz > 0 && box.maxZ <= b.minZ) return Math.min(dz, b.minZ - box.maxZ);
        if (dz < 0 && box.minZ >= b.maxZ) return Math.max(dz, b.maxZ - box.minZ);
        return dz;
    }

    /** Whether the box, moved by the offset, overlaps no solid block and no water. */
    protected boolean isFree(double dx, double dy, double dz) {
        AABB box = bb.move(dx, dy, dz);
        for (AABB b : blockBoxes(box)) if (b.intersects(box)) return false;
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    // Only water counts here, while the game's check refuses any liquid, lava
                    // included.
                    if (level.getBlockState(new BlockPos(x, y, z)).getFluid().is(FluidTags.WATER)) return false;
                }
            }
        }
        return true;
    }

    /** Adds the input, turned by the entity's yaw, scaled to the speed. */
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(deltaMovement.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    // ---- Ticking and water ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // On the client the previous position comes with each move from the server instead.
        if (!level.isClientSide) {
            xo = position.x;
            yo = position.y;
            zo = position.z;
            yRotO = yRot;
            xRotO = xRot;
        }
        tickCount++;
        updateInWaterState();
        if (position.y < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() {
        discard();
    }

    /** Measures how deep the box stands in water. */
    protected void updateInWaterState() {
        double top = 0.0;
        boolean touching = false;
        AABB box = bb;
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX - 1.0E-7); x++) {
            for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ - 1.0E-7); z++) {
                for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY - 1.0E-7); y++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (state.getFluid().is(FluidTags.WATER)) {
                        touching = true;
                        // Each water block counts as full to its top here, while the game uses the
                        // fluid's surface height and also applies the current's push.
                        top = Math.max(top, y + 1.0 - box.minY);
                    }
                }
            }
        }
        wasTouchingWater = touching;
        waterHeight = touching ? Math.min(top, getBbHeight()) : 0.0;
    }

    public boolean isInWater() { return wasTouchingWater; }

    public double getFluidHeight(TagKey<Fluid> fluid) {
        return fluid.equals(FluidTags.WATER) ? waterHeight : 0.0;
    }

    public void updateSwimming() {
        // Touching water is enough to start swimming here, while the game also needs the eyes
        // under water to start.
        setSwimming(isSprinting() && isInWater() && !isPassenger());
    }

    public boolean isSwimming() { return swimming; }

    public void setSwimming(boolean swimming) { this.swimming = swimming; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isCrouching() { return shiftKeyDown; }

    public boolean isPassenger() { return vehicle != null; }

    public boolean isPushable() { return false; }

    public boolean isPushedByFluid() { return true; }

    public boolean isSpectator() { return false; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public void sendSystemMessage(Component message) {}

    // ---- Removal ----

    public boolean isRemoved() { return removalReason != null; }

    public boolean isAlive() { return !isRemoved(); }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.onEntityRemoved(this);
        }
    }

    public void onAddedToLevel() {}

    // ---- Saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(position.x, position.y, position.z));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        // Rotation is saved as separate Yaw and Pitch floats, unlike the game's two-float Rotation
        // list, and FallDistance and other vanilla keys are not written.
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("OnGround", onGround);
        // The name is stored as plain text, while the game stores it as a JSON text component.
        if (customName != null) tag.putString("CustomName", customName.getString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        ListTag motion = tag.getList("Motion", 6);
        moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2),
                tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        // Position and motion are taken as read, while the game clamps the position and zeroes any
        // motion component above 10.
        setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        onGround = tag.getBoolean("OnGround");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + String.format("%.1f, %.1f, %.1f", position.x, position.y, position.z) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }

        public boolean shouldSave() { return save; }
    }
}
