// Stand-in for Minecraft 1.21.1's client API (not the game's code): plays sound instances. Nothing
// is decoded or heard: a playing sound is kept in a list the host can print. The known events are
// the entries of every assets/<namespace>/sounds.json; an unknown event is logged and not played.
// A sound that does not loop counts as playing for ONE_SHOT_TICKS ticks; a tickable one is ticked
// each client tick and dropped once it says it has stopped.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);
    /** How long a sound that does not loop counts as playing (2 s); the stand-in has no audio to measure. */
    public static final int ONE_SHOT_TICKS = 40;

    private final Set<ResourceLocation> known = new HashSet<>();
    private final Set<ResourceLocation> warned = new HashSet<>();
    /** Each playing sound with the ticks it has been playing. */
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    public SoundManager(ResourceManager resources) {
        try {
            Enumeration<URL> roots = SoundManager.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                for (String namespace : Language.listNamespaces(roots.nextElement())) {
                    Optional<Resource> file = resources.getResource(ResourceLocation.fromNamespaceAndPath(namespace, "sounds.json"));
                    if (file.isEmpty()) continue;
                    try (Reader reader = new InputStreamReader(file.get().open(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().keySet()
                                .forEach(event -> known.add(ResourceLocation.fromNamespaceAndPath(namespace, event)));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the sound lists", e);
        }
    }

    public void play(SoundInstance sound) {
        if (!known.contains(sound.getLocation())) {
            if (warned.add(sound.getLocation())) LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
            return;
        }
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            LOGGER.debug("Skipped playing sound {}, volume was zero.", sound.getLocation());
            return;
        }
        playing.put(sound, 0);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops every sound, as leaving a world does. */
    public void stop() {
        playing.clear();
    }

    /** Advances the playing sounds by a tick; nothing moves while the game is paused. */
    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) {
                    playing.remove(sound);
                    continue;
                }
            }
            int age = playing.merge(sound, 1, Integer::sum);
            if (!sound.isLooping() && age >= ONE_SHOT_TICKS) playing.remove(sound);
        }
    }

    /** One line per playing sound, e.g. "stalker:music_dread ambient volume 0.42 pitch 1.00 looping". */
    public List<String> describePlaying() {
        List<String> lines = new ArrayList<>();
        for (SoundInstance sound : playing.keySet()) {
            String line = String.format(Locale.ROOT, "%s %s volume %.2f pitch %.2f", sound.getLocation(),
                    sound.getSource().name().toLowerCase(Locale.ROOT), sound.getVolume(), sound.getPitch());
            if (!sound.isRelative()) line += String.format(Locale.ROOT, " at %.1f %.1f %.1f", sound.getX(), sound.getY(), sound.getZ());
            lines.add(sound.isLooping() ? line + " looping" : line);
        }
        return lines;
    }
}
