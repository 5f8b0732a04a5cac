// Stand-in for Minecraft 1.21.1's host API (not the game's code): a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange;

    private SoundEvent(ResourceLocation location, float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, 0.0F);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** How far away it is heard at the given volume. */
    public float getRange(float volume) {
        return fixedRange > 0 ? fixedRange : volume > 1.0F ? 16.0F * volume : 16.0F;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
