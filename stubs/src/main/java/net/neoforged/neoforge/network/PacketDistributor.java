// Stand-in for NeoForge's API (not NeoForge's code): sends payloads to players' connections.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Sends only to one player; NeoForge also broadcasts and targets the server.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(NetworkRegistry.encode(payload));
        for (CustomPacketPayload p : payloads) player.connection.send(NetworkRegistry.encode(p));
    }
}
