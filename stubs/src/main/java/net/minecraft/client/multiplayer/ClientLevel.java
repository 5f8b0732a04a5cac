// Stand-in for Minecraft 1.21.1's client API (not the game's code): the client's copy of the world:
// the terrain it shares with the integrated server, and copies of the entities the server told it of.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.StandInTerrain;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(Minecraft minecraft, StandInTerrain terrain) {
        super(terrain, true);
        this.minecraft = minecraft;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public void addEntity(Entity entity) {
        if (entity instanceof AbstractClientPlayer player && !players.contains(player)) players.add(player);
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) entity.remove(reason);
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        super.onEntityRemoved(entity);
        players.remove(entity);
    }

    /** Ticks every entity but the players, whose ticking the client does itself. */
    @Override
    public void tickEntities() {
        super.tickEntities();
    }

    /** Only sounds this client's own player makes are played here; the server sends the others. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (except != null && except == minecraft.player) {
            minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
        }
    }
}
