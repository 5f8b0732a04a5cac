/*
 * Carries a jumpscare trigger to one client: an entity id, an intensity and a silence length in
 * ticks. The codec writes the two ints as varints and the intensity as a float.
 */
package com.lornetec.network;

import com.lornetec.HunterMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Triggers a jumpscare on the recipient client. */
public record JumpscarePacket(int entityId, float intensity, int silenceBeatTicks)
        implements CustomPacketPayload {

    public static final Type<JumpscarePacket> TYPE =
            new Type<>(HunterMod.id("jumpscare"));

    public static final StreamCodec<FriendlyByteBuf, JumpscarePacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> encode(packet, buf), JumpscarePacket::decode);

    /**
     * The field order here must match the argument order in decode, or the values arrive shifted.
     */
    public static void encode(JumpscarePacket packet, FriendlyByteBuf buf) {
        buf.writeVarInt(packet.entityId);
        buf.writeFloat(packet.intensity);
        buf.writeVarInt(packet.silenceBeatTicks);
    }

    public static JumpscarePacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so each read consumes the field that encode wrote
        // in that position.
        return new JumpscarePacket(buf.readVarInt(), buf.readFloat(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
