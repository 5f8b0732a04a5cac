// Stand-in for Minecraft 1.21.1's host API (not the game's code): the server's overworld: time,
// entity ticking, night spawning of monsters, sounds and particles sent to nearby players, saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.StandInTerrain;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Tells every player about every entity each tick, however far away it is, and resends every
 * position and the whole inventory each time; the game tracks only entities within each type's
 * tracking range and sends moves and slot contents only when they change.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /**
     * The game's monster cap is 70, scaled by the number of loaded chunks around players. Here a
     * flat 10 is counted across the whole world, and only zombies are spawned, at most once every
     * 100 ticks.
     */
    private static final int MONSTER_CAP = 10;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    /** For each player, the entities its client has been told of. */
    private final Map<Integer, Set<Integer>> tracked = new HashMap<>();

    public ServerLevel(MinecraftServer server, StandInTerrain terrain, Path worldFolder) {
        super(terrain, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
    }

    @Override
    public ServerLevel getLevel() { return this; }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() { return players; }

    public void setGameTime(long time) { gameTime = time; }

    public void setDayTime(long time) { dayTime = time; }

    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        tracked.remove(player.getId());
        onEntityRemoved(player);
    }

    public void tick() {
        gameTime++;
        // Day time always advances here, whereas the game stops it when the doDaylightCycle rule
        // is off.
        dayTime++;
        if (gameTime % 100 == 0) spawnMonsters();
        tickEntities();
        for (ServerPlayer player : new ArrayList<>(players)) player.tick();
        sendChanges();
    }

    /** Tells each player's client which entities it sees, where they are and what changed. */
    private void sendChanges() {
        List<Entity> all = getAllEntities();
        Map<Integer, List<Object[]>> dirty = new HashMap<>();
        for (Entity entity : all) dirty.put(entity.getId(), entity.getEntityData().packDirty());
        for (ServerPlayer player : players) {
            Set<Integer> known = tracked.computeIfAbsent(player.getId(), k -> new HashSet<>());
            List<Integer> gone = new ArrayList<>(known);
            for (Entity entity : all) {
                gone.remove((Integer) entity.getId());
                if (entity != player && known.add(entity.getId())) {
                    player.connection.send(new ClientboundAddEntityPacket(entity.getId(), entity.getUUID(), entity.getType(),
                            entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), entity.getYHeadRot(),
                            entity.getEntityData().getAll()));
                    continue;
                }
                float body = entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
                player.connection.send(new ClientboundTeleportEntityPacket(entity.getId(), entity.getX(), entity.getY(), entity.getZ(),
                        entity.getYRot(), entity.getXRot(), entity.getYHeadRot(), body, entity.getDeltaMovement(), entity.onGround()));
                List<Object[]> changed = dirty.get(entity.getId());
                if (!changed.isEmpty()) player.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), changed));
            }
            if (!gone.isEmpty()) {
                known.removeAll(gone);
                player.connection.send(new ClientboundRemoveEntitiesPacket(gone));
            }
            player.connection.send(new ClientboundContainerSetContentPacket(
                    player.getInventory().items.stream().map(ItemStack::copy).toList(), player.getInventory().selected));
        }
    }

    @Override
    public void broadcastAnimation(Entity entity, int action) {
        for (ServerPlayer player : players) player.connection.send(new ClientboundAnimatePacket(entity.getId(), action));
    }

    @Override
    public void broadcastDamageEvent(Entity entity) {
        for (ServerPlayer player : players) player.connection.send(new ClientboundHurtAnimationPacket(entity.getId(), entity.getYRot()));
    }

    /** At night a monster may appear 24 to 40 blocks from a player, unless the spawn event is cancelled. */
    private void spawnMonsters() {
        if (isDay() || getEntitiesOfClass(Monster.class, new AABB(-3.0E7, -64, -3.0E7, 3.0E7, 320, 3.0E7)).size() >= MONSTER_CAP) return;
        for (ServerPlayer player : new ArrayList<>(players)) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 24 + random.nextDouble() * 16;
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos pos = new BlockPos(x, getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            if (!getBlockState(pos).isAir() || !getBlockState(pos.above()).isAir() || getMaxLocalRawBrightness(pos) > 7) continue;
            Zombie zombie = EntityType.ZOMBIE.create(this);
            zombie.moveTo(x + 0.5, pos.getY(), z + 0.5, random.nextFloat() * 360, 0);
            FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(zombie, this, zombie.getX(), zombie.getY(),
                    zombie.getZ(), getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null));
            if (event.isSpawnCancelled()) continue;
            if (!event.isCanceled()) zombie.finalizeSpawn(this, event.getDifficulty(), MobSpawnType.NATURAL, event.getSpawnData());
            addFreshEntity(zombie);
        }
    }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        double range = sound.getRange(volume);
        for (ServerPlayer player : players) {
            if (player != except && player.distanceToSqr(x, y, z) < range * range) {
                player.connection.send(new ClientboundSoundPacket(Holder.direct(sound), source, x, y, z, volume, pitch, random.nextLong()));
            }
        }
    }

    /** The stand-in's client draws no particles; the count of players in range is returned, as the game does. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : players) {
            if (player.distanceToSqr(x, y, z) < 32 * 32) sent++;
        }
        return sent;
    }

    public Entity getEntity(java.util.UUID id) {
        for (Entity entity : getAllEntities()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }
}
