package com.lornetec.hunt;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists which players have already received the Guide Book, so every player gets it exactly
 * once across sessions (and across server restarts). A {@link SavedData} on the overworld.
 */
public final class DiaryLog extends SavedData {
    private static final String FILE = "stalker_diary";
    private static final String KEY = "Given";

    private final Set<UUID> given = new HashSet<>();

    private DiaryLog() {
    }

    private static DiaryLog load(CompoundTag tag, HolderLookup.Provider registries) {
        DiaryLog log = new DiaryLog();
        // UUIDs are stored as int arrays
        ListTag list = tag.getList(KEY, Tag.TAG_INT_ARRAY);
        for (int i = 0; i < list.size(); i++) {
            log.given.add(NbtUtils.loadUUID(list.get(i)));
        }
        return log;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (UUID id : given) {
            list.add(NbtUtils.createUUID(id));
        }
        tag.put(KEY, list);
        return tag;
    }

    public static DiaryLog get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DiaryLog::new, DiaryLog::load, null), FILE);
    }

    /** Records {@code player} as having received the Guide Book; returns {@code false} if they already had one. */
    public boolean claim(UUID player) {
        if (!given.add(player)) {
            return false;
        }
        setDirty();
        return true;
    }
}
