// Stand-in for Minecraft 1.21.1's host API (not the game's code): where an entity now is and faces.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, float yRot, float xRot, float yHeadRot,
                                              float yBodyRot, Vec3 motion, boolean onGround) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleTeleportEntity(this);
    }
}
