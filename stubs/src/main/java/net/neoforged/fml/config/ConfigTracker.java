// Stand-in for NeoForge's config API (not NeoForge's code), written from the mod's calls: records every registered config and loads them by type.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {}

    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    /** Loads each config of this type from directory/fileName, creating or correcting the file. */
    public void loadConfigs(ModConfig.Type type, Path directory) {
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.getSpec().load(directory.resolve(config.getFileName()));
            }
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.getSpec().unload();
            }
        }
    }
}
