/*
 * Receives the three client-bound payloads and hands each one to its client-side consumer. Every
 * handler only queues the work through the payload context, so the consumer runs later on the main
 * client thread instead of the network thread that decoded the packet.
 */
package com.lornetec.network;

import com.lornetec.client.ClientDialogue;
import com.lornetec.client.ClientHuntState;
import com.lornetec.client.effect.JumpscareHandler;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client-side handlers for inbound payloads. All methods run on the main thread via enqueueWork. */
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    /**
     * Hunt state is applied inside enqueueWork because client state must not be touched from the
     * network thread.
     */
    public static void huntSync(HuntSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientHuntState.accept(packet));
    }

    public static void jumpscare(JumpscarePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> JumpscareHandler.trigger(packet));
    }

    public static void dialogue(DialoguePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ClientDialogue.accept(packet));
    }
}
