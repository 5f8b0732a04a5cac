// Stand-in for Minecraft 1.21.1's host API (not the game's code): a level's saved data, one gzip
// NBT file per name in the world's data folder, read back on the next start.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = read(factory, name);
            if (data == null) data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = dataFolder.resolve(name + ".dat");
        if (!Files.exists(file)) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The factory's data-fix type is ignored here, whereas the game upgrades older saved
            // data by its stored data version before deserializing; save below writes no data
            // version either.
            return factory.deserializer().apply(root.getCompound("data"), HolderLookup.Provider.EMPTY);
        } catch (IOException e) {
            LOGGER.error("Could not load data {}", name, e);
            return null;
        }
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dataFolder);
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), HolderLookup.Provider.EMPTY));
                NbtIo.writeCompressed(root, dataFolder.resolve(name + ".dat"));
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Could not save data {}", name, e);
            }
        });
    }
}
