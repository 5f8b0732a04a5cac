// Stand-in for NeoForge's API (not NeoForge's code): the client's player joins or leaves a world,
// on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {

    /** Posted while the player and level are still there, before they are cleared. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
