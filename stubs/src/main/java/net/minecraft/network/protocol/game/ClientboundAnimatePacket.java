// Stand-in for Minecraft 1.21.1's host API (not the game's code): an entity swings its arm.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundAnimatePacket(int id, int action) implements Packet<ClientGamePacketListener> {
    public static final int SWING_MAIN_HAND = 0;

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAnimate(this);
    }
}
