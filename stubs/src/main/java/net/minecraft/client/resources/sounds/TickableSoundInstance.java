// Stand-in for Minecraft 1.21.1's client API (not the game's code): a sound that updates itself on
// every client tick until it says it has stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
