package com.lornetec.ai;

import static com.lornetec.config.HunterConfig.SERVER;

import com.lornetec.HunterMod;
import com.lornetec.config.PersistMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Owns every {@link PlayerModel} of a world and persists them through Minecraft's
 * {@link SavedData} system (one file per world, written with the rest of the save).
 * The persist mode is read from the *live* config on every save/load.
 */
public final class ProfileManager extends SavedData {

    private static final String DATA_NAME = "stalker_profiles";
    private static final String GLOBAL_FILE = "stalker_global_profiles.dat";

    private final Map<UUID, PlayerModel> models = new HashMap<>();

    public static ProfileManager get(ServerLevel level) {
        // Always stored on the overworld, so every dimension shares one instance and one file.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(ProfileManager::new, ProfileManager::load, null),
                DATA_NAME);
    }

    /** Returns the model for {@code playerId}, creating — or, in GLOBAL mode, restoring — it. */
    public PlayerModel getOrCreate(UUID playerId, MinecraftServer server) {
        PlayerModel model = models.get(playerId);
        if (model != null) {
            return model;
        }
        PlayerModel created = null;
        // Each miss reads and parses the whole global file.
        if (SERVER.persistMode.get() == PersistMode.GLOBAL) {
            created = loadFromGlobalStore(playerId, server);
        }
        if (created == null) {
            created = new PlayerModel(playerId);
        }
        models.put(playerId, created);
        // Dirty, so a new model is written with the next world save.
        setDirty();
        return created;
    }

    public PlayerModel peek(UUID playerId) {
        return models.get(playerId);
    }

    public void forget(UUID playerId) {
        if (models.remove(playerId) != null) {
            setDirty();
        }
    }

    public void forgetAll() {
        models.clear();
        setDirty();
    }

    public int size() {
        return models.size();
    }

    /** Marks the level data dirty after in-place changes like a training step. */
    public void markChanged() {
        setDirty();
    }

    // --- SavedData I/O ------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        PersistMode mode = SERVER.persistMode.get();
        // Writing an empty list means that, in OFF mode, profiles saved earlier are gone after the
        // next save.
        if (mode == PersistMode.OFF) {
            tag.put("Models", new ListTag());
            return tag;
        }
        ListTag list = new ListTag();
        for (PlayerModel model : models.values()) {
            list.add(model.save());
        }
        tag.put("Models", list);
        // The Stalker's models of the players are saved alongside.
        if (StalkerManager.get() != null) StalkerManager.get().save(tag);
        return tag;
    }

    private static ProfileManager load(CompoundTag tag, HolderLookup.Provider registries) {
        ProfileManager manager = new ProfileManager();
        // Uses the mode current at load time; in OFF mode stored models are ignored.
        if (SERVER.persistMode.get() == PersistMode.OFF) {
            return manager;
        }
        if (StalkerManager.get() != null) StalkerManager.get().load(tag);
        ListTag list = tag.getList("Models", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Each entry is loaded on its own, so one failure skips only that entry.
            try {
                PlayerModel model = PlayerModel.load(list.getCompound(i));
                manager.models.put(model.getPlayerId(), model);
            } catch (RuntimeException e) {
                // One damaged entry must not cost the player their whole history.
                HunterMod.LOGGER.warn("Discarding an unreadable Hunter profile", e);
            }
        }
        return manager;
    }

    // --- GLOBAL persistence: one file shared by every world -----------------------

    /** Writes all models to the cross-world store (only in GLOBAL mode). */
    public void flushGlobalStore(MinecraftServer server) {
        if (SERVER.persistMode.get() != PersistMode.GLOBAL) {
            return;
        }
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (PlayerModel model : models.values()) {
            list.add(model.save());
        }
        root.put("Models", list);
        Path path = globalStorePath(server);
        // The file is shared by every world, so the players this world holds no model for keep
        // their stored entries. A file that can't be read is left as it is.
        if (Files.exists(path)) {
            try (InputStream in = new BufferedInputStream(Files.newInputStream(path))) {
                ListTag stored = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap())
                        .getList("Models", Tag.TAG_COMPOUND);
                for (int i = 0; i < stored.size(); i++) {
                    CompoundTag entry = stored.getCompound(i);
                    if (!entry.hasUUID("Player") || !models.containsKey(entry.getUUID("Player"))) {
                        list.add(entry);
                    }
                }
            } catch (IOException | RuntimeException e) {
                HunterMod.LOGGER.error("Could not read the global Hunter profile store", e);
                return;
            }
        }
        try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(path))) {
            NbtIo.writeCompressed(root, out);
        } catch (IOException e) {
            HunterMod.LOGGER.error("Could not write the global Hunter profile store", e);
        }
    }

    private static PlayerModel loadFromGlobalStore(UUID playerId, MinecraftServer server) {
        Path path = globalStorePath(server);
        if (!Files.exists(path)) {
            return null;
        }
        try (InputStream in = new BufferedInputStream(Files.newInputStream(path))) {
            // No size limit is applied while reading this file.
            CompoundTag root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            ListTag list = root.getList("Models", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                // Entries without a player id are skipped.
                if (entry.hasUUID("Player") && playerId.equals(entry.getUUID("Player"))) {
                    return PlayerModel.load(entry);
                }
            }
        } catch (IOException | RuntimeException e) {
            // On read failure the caller falls back to a fresh model.
            HunterMod.LOGGER.error("Could not read the global Hunter profile store", e);
        }
        return null;
    }

    private static Path globalStorePath(MinecraftServer server) {
        // Resolved against the server directory, so every world run from that directory shares it.
        return server.getServerDirectory().resolve(GLOBAL_FILE);
    }
}
