// Stand-in for Minecraft 1.21.1's host API (not the game's code): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent FIRECHARGE_USE = vanilla("item.firecharge.use");
    public static final SoundEvent BEACON_DEACTIVATE = vanilla("block.beacon.deactivate");

    private SoundEvents() {}

    private static SoundEvent vanilla(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
