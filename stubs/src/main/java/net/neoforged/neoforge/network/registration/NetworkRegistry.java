// Stand-in for NeoForge's API (not NeoForge's code): the registered payloads: encodes one for the
// wire on the server and decodes and hands it to its handler on the client.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps clientbound payloads only; NeoForge's registry also holds serverbound and bidirectional
 * ones.
 */
public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void registerToClient(CustomPacketPayload.Type<T> type,
                                                                 StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_CLIENT.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> ClientboundCustomPayloadPacket encode(T payload) {
        Registration<T> registration = (Registration<T>) TO_CLIENT.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, payload);
        return new ClientboundCustomPayloadPacket(payload.type().id(), buf);
    }

    /** Decodes on the client and runs the handler; its enqueued work goes to the client's thread. */
    @SuppressWarnings("unchecked")
    public static void handleClientbound(ClientboundCustomPayloadPacket packet, Executor clientThread, Player player) {
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) TO_CLIENT.get(packet.id());
        if (registration == null) throw new IllegalStateException("Unknown payload " + packet.id());
        CustomPacketPayload payload = registration.codec().decode(packet.data());
        registration.handler().handle(payload, new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                return CompletableFuture.runAsync(task, clientThread);
            }

            @Override
            public Player player() {
                return player;
            }
        });
    }
}
