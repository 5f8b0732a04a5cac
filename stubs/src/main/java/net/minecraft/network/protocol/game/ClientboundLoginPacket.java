// Stand-in for Minecraft 1.21.1's host API (not the game's code): the client joins; its player has this id.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.protocol.Packet;

public record ClientboundLoginPacket(int playerId, GameProfile profile) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLogin(this);
    }
}
