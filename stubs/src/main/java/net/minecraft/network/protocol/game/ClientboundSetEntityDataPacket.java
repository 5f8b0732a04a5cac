// Stand-in for Minecraft 1.21.1's host API (not the game's code): changed synced values of an entity.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetEntityDataPacket(int id, List<Object[]> packedItems) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityData(this);
    }
}
