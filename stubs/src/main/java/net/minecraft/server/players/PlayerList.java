// Stand-in for Minecraft 1.21.1's host API (not the game's code): the players on the server, their
// joining, leaving and respawning; player data is kept per player in the world's playerdata folder.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    private Path dataFile(UUID id) {
        return server.getWorldPath().resolve("playerdata").resolve(id + ".dat");
    }

    /** Loads the player's saved state (or places a new player at the spawn), adds them and posts the login event. */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Path file = dataFile(player.getUUID());
        if (Files.exists(file)) {
            try {
                player.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            } catch (IOException e) {
                LOGGER.error("Could not read player data of {}", player.getGameProfile().getName(), e);
            }
        } else {
            var spawn = level.getSharedSpawnPos();
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        }
        player.connection = new ServerGamePacketListenerImpl(connection, player);
        player.connection.send(new ClientboundLoginPacket(player.getId(), player.getGameProfile()));
        players.add(player);
        level.addPlayer(player);
        LOGGER.info("{} joined the game", player.getGameProfile().getName());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        player.serverLevel().removePlayer(player);
        player.connection.getConnection().disconnect();
        LOGGER.info("{} left the game", player.getGameProfile().getName());
    }

    public void respawn(ServerPlayer player) {
        // The same player object is reused, while the game's respawn builds and returns a new
        // ServerPlayer.
        player.restoreAfterDeath();
    }

    public void save(ServerPlayer player) {
        try {
            Files.createDirectories(dataFile(player.getUUID()).getParent());
            // Only the entity data is written here, while the game also saves each player's
            // statistics and advancements.
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), dataFile(player.getUUID()));
        } catch (IOException e) {
            LOGGER.error("Could not save player data of {}", player.getGameProfile().getName(), e);
        }
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        LOGGER.info("[CHAT] {}", message.getString());
        for (ServerPlayer player : players) player.displayClientMessage(message, overlay);
    }
}
