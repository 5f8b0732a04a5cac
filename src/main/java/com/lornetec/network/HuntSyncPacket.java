/*
 * Serialises a player's hunt state, distance, tension and an entity id for the client. Fields are
 * written and read in one fixed order. The state travels as its enum ordinal, and an unknown
 * ordinal decodes as DORMANT rather than throwing.
 */
package com.lornetec.network;

import com.lornetec.HunterMod;
import com.lornetec.hunt.HuntState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries a player's full hunt state to their client - never a delta.
 */
public record HuntSyncPacket(HuntState state, float distance, float tension, int entityId)
        implements CustomPacketPayload {

    public static final Type<HuntSyncPacket> TYPE =
            new Type<>(HunterMod.id("hunt_sync"));

    public static final StreamCodec<FriendlyByteBuf, HuntSyncPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> encode(packet, buf), HuntSyncPacket::decode);

    /** A clean, hunter-free baseline state. */
    public static HuntSyncPacket dormant() {
        // Zero distance and tension with entity id -1, all in the DORMANT state.
        return new HuntSyncPacket(HuntState.DORMANT, 0f, 0f, -1);
    }

    public static void encode(HuntSyncPacket packet, FriendlyByteBuf buf) {
        // Writes the ordinal as one byte, so it depends on the enum order being the same on both
        // sides.
        buf.writeByte(packet.state.ordinal());
        buf.writeFloat(packet.distance);
        buf.writeFloat(packet.tension);
        buf.writeVarInt(packet.entityId);
    }

    /**
     * Cached once because each values() call returns a fresh array.
     */
    private static final HuntState[] STATES = HuntState.values();

    public static HuntSyncPacket decode(FriendlyByteBuf buf) {
        // The byte is read as signed, so any value outside 0 to STATES.length - 1, negative ones
        // included, falls back to DORMANT.
        int ordinal = buf.readByte();
        HuntState state = ordinal >= 0 && ordinal < STATES.length ? STATES[ordinal] : HuntState.DORMANT;
        // Java evaluates constructor arguments left to right, so the two floats are read as
        // distance then tension, matching the order in encode.
        return new HuntSyncPacket(state, buf.readFloat(), buf.readFloat(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
