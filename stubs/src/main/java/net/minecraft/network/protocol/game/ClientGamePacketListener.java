// Stand-in for Minecraft 1.21.1's host API (not the game's code): what the client does with the
// server's packets; the client stand-in implements it.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public interface ClientGamePacketListener {
    void handleLogin(ClientboundLoginPacket packet);

    void handleAddEntity(ClientboundAddEntityPacket packet);

    void handleTeleportEntity(ClientboundTeleportEntityPacket packet);

    void handleSetEntityData(ClientboundSetEntityDataPacket packet);

    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);

    void handleAnimate(ClientboundAnimatePacket packet);

    void handleHurtAnimation(ClientboundHurtAnimationPacket packet);

    void handleContainerContent(ClientboundContainerSetContentPacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);

    void handleSystemChat(ClientboundSystemChatPacket packet);

    void handleCustomPayload(ClientboundCustomPayloadPacket packet);
}
