/*
 * Registers one sound event per HunterAudio.Role in the "stalker" namespace and keeps each holder
 * in a map keyed by role. The static block runs the moment the class loads, so every role is
 * mapped before get can be called. Each sound event is created only when the deferred register
 * runs.
 */
package com.lornetec.registry;

import com.lornetec.HunterMod;
import com.lornetec.audio.HunterAudio;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sound events: one variable-range event per {@link HunterAudio.Role}, named after the role in lower case.
 */
public final class ModSounds {

    public static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(Registries.SOUND_EVENT, "stalker");

    /**
     * EnumMap keeps one entry per role in enum order.
     */
    private static final Map<HunterAudio.Role, DeferredHolder<SoundEvent, SoundEvent>> BY_ROLE =
            new EnumMap<>(HunterAudio.Role.class);

    static {
        for (HunterAudio.Role role : HunterAudio.Role.values()) {
            // Locale.ROOT lowercases the same way everywhere, so a locale such as Turkish cannot
            // change the letters in the registry name.
            String name = role.name().toLowerCase(Locale.ROOT);
            // The lambda captures this iteration's name, so each supplier builds its own role's
            // event later.
            BY_ROLE.put(role, REGISTRY.register(name,
                    () -> SoundEvent.createVariableRangeEvent(HunterMod.id(name))));
        }
    }

    private ModSounds() {}

    public static SoundEvent get(HunterAudio.Role role) {
        // Every role has an entry from the static block. The holder's get() only works after the
        // sound registry has been populated.
        return BY_ROLE.get(role).get();
    }
}
