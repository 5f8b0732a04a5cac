// Stand-in for NeoForge's API (not NeoForge's code): a mob is about to spawn; setSpawnCancelled
// stops the spawn, cancelling skips only its finalizeSpawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Holds a mob's pending spawn; difficulty and spawn data are fixed at construction here, while
 * NeoForge's FinalizeSpawnEvent lets listeners replace both.
 */
public class FinalizeSpawnEvent extends Event implements ICancellableEvent {
    private final Mob entity;
    private final ServerLevelAccessor level;
    private final double x;
    private final double y;
    private final double z;
    private final DifficultyInstance difficulty;
    private final MobSpawnType spawnType;
    private final SpawnGroupData spawnData;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level, double x, double y, double z,
                              DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
        this.entity = entity;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
    }

    public Mob getEntity() { return entity; }

    public ServerLevelAccessor getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public DifficultyInstance getDifficulty() { return difficulty; }

    public MobSpawnType getSpawnType() { return spawnType; }

    public SpawnGroupData getSpawnData() { return spawnData; }

    public boolean isSpawnCancelled() { return spawnCancelled; }

    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
}
