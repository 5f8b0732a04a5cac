/*
 * Carries one Hunter voice line to its recipient as a custom payload. STREAM_CODEC adapts the
 * static encode and decode pair, and decode must read the fields in the order encode writes them:
 * a UTF string, then three doubles.
 */
package com.lornetec.network;

import com.lornetec.HunterMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A Hunter voice line for the recipient's caption: its key suffix and where it was spoken. */
public record DialoguePacket(String lineKey, double x, double y, double z) implements CustomPacketPayload {

    public static final Type<DialoguePacket> TYPE =
            new Type<>(HunterMod.id("dialogue"));

    public static final StreamCodec<FriendlyByteBuf, DialoguePacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> encode(packet, buf), DialoguePacket::decode);

    public static void encode(DialoguePacket packet, FriendlyByteBuf buf) {
        buf.writeUtf(packet.lineKey);
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
    }

    public static DialoguePacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three readDouble calls fill
        // x, y and z in the order they were written.
        return new DialoguePacket(buf.readUtf(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
