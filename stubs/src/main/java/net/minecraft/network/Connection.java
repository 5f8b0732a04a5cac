// Stand-in for Minecraft 1.21.1's host API (not the game's code): the integrated game's link from
// the server to the client. Packets wait here until the client reads them on its tick.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

public class Connection {
    private final ConcurrentLinkedQueue<Packet<ClientGamePacketListener>> inbound = new ConcurrentLinkedQueue<>();
    private volatile boolean connected = true;

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (connected) inbound.add((Packet<ClientGamePacketListener>) packet);
    }

    /** Hands every waiting packet to the client's listener, in order. */
    public void handleInbound(ClientGamePacketListener listener) {
        List<Packet<ClientGamePacketListener>> batch = new ArrayList<>();
        for (Packet<ClientGamePacketListener> p; (p = inbound.poll()) != null; ) batch.add(p);
        batch.forEach(p -> p.handle(listener));
    }

    public void disconnect() {
        connected = false;
        inbound.clear();
    }
}
