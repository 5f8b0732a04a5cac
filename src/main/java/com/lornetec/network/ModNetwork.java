/*
 * Registers the mod's three server-to-client payloads under one protocol version and offers a send
 * helper. Registration pairs each payload type with its codec and its handler in
 * ClientPayloadHandler.
 */
package com.lornetec.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Central payload registry. */
public final class ModNetwork {

    /**
     * Passed to the registrar so NeoForge can compare the payload version on client and server
     * when they connect.
     */
    private static final String VERSION = "1";

    private ModNetwork() {}

    /**
     * Every payload here is registered with playToClient, so each one flows from server to client
     * during play and none is accepted in the other direction.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);

        registrar.playToClient(HuntSyncPacket.TYPE, HuntSyncPacket.STREAM_CODEC,
                ClientPayloadHandler::huntSync);
        registrar.playToClient(JumpscarePacket.TYPE, JumpscarePacket.STREAM_CODEC,
                ClientPayloadHandler::jumpscare);
        registrar.playToClient(DialoguePacket.TYPE, DialoguePacket.STREAM_CODEC,
                ClientPayloadHandler::dialogue);
    }

    /**
     * Returns quietly, sending nothing, when the player is null or the message is not a
     * CustomPacketPayload.
     */
    public static void sendToPlayer(Object message, ServerPlayer player) {
        if (player == null) return;
        if (message instanceof CustomPacketPayload payload) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
