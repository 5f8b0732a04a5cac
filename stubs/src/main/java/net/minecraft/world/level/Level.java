// Stand-in for Minecraft 1.21.1's host API (not the game's code): a level over the stand-in
// terrain with its entities, time, light and ray tracing. The server and the client levels of the
// integrated game share one terrain.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.StandInTerrain;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final StandInTerrain terrain;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean thundering;

    protected Level(StandInTerrain terrain, boolean clientSide) {
        this.terrain = terrain;
        this.isClientSide = clientSide;
    }

    public StandInTerrain terrain() {
        return terrain;
    }

    // ---- Blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return terrain.get(pos.getX(), pos.getY(), pos.getZ());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        terrain.set(pos, state);
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public int getMinBuildHeight() { return StandInTerrain.MIN_Y; }

    public int getMaxBuildHeight() { return StandInTerrain.MAX_Y; }

    /** The whole stand-in world generates on demand, so every position in height is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight();
    }

    /** The Y just above the highest block of the column that counts for the heightmap kind. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = terrain.topY(); y >= getMinBuildHeight(); y--) {
            if (type.counts(terrain.get(x, y, z))) return y + 1;
        }
        return getMinBuildHeight();
    }

    // ---- Light ----

    /** Sky light is 15 under open sky and 0 under any opaque block; block light falls off from emitters. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            for (int y = pos.getY() + 1; y <= terrain.topY(); y++) {
                if (terrain.get(pos.getX(), y, pos.getZ()).canOcclude()) return 0;
            }
            return 15;
        }
        int light = getBlockState(pos).getLightEmission();
        for (BlockPos emitter : terrain.emitters()) {
            light = Math.max(light, getBlockState(emitter).getLightEmission() - emitter.distManhattan(pos));
        }
        return Math.max(0, light);
    }

    /** How far the sky light is dimmed: 0 by day, 11 at night. */
    public int getSkyDarken() {
        return isDay() ? 0 : 11;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos));
    }

    // ---- Rays ----

    /** Walks the blocks along the ray and stops at the first whose shape, of the context's kind, is hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        double t = 0.0;
        Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (stops(context, pos)) {
                return new BlockHitResult(from.add(d.scale(t)), face, pos, false);
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }

    private boolean stops(ClipContext context, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (context.fluid() != ClipContext.Fluid.NONE && state.getFluid().is(FluidTags.WATER)) return true;
        return switch (context.block()) {
            case COLLIDER -> !state.getCollisionShape(this, pos).isEmpty();
            case VISUAL -> !state.getVisualShape(this, pos).isEmpty();
            case OUTLINE -> !state.isAir() && state.getFluid().isEmpty();
        };
    }

    // ---- Time and weather ----

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public boolean isDay() {
        long t = dayTime % 24000L;
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() { return !isDay(); }

    public boolean isThundering() { return thundering; }

    public RandomSource getRandom() { return random; }

    public DimensionType dimensionType() { return DimensionType.OVERWORLD; }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(2.0F);
    }

    // ---- Sound ----

    public abstract void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                                   float volume, float pitch);

    /** Shows an arm swing (action 0) on clients; only the server level sends it. */
    public void broadcastAnimation(Entity entity, int action) {}

    /** Shows a hit flinch on clients; only the server level sends it. */
    public void broadcastDamageEvent(Entity entity) {}

    // ---- Entities ----

    public abstract List<? extends Player> players();

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Called by an entity that has been removed. */
    public void onEntityRemoved(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    /** A snapshot of the entities, safe to walk while entities are added or removed. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** Ticks every entity once; removed ones drop out. */
    protected void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && !(entity instanceof Player)) {
                entity.tick();
            }
        }
    }
}
