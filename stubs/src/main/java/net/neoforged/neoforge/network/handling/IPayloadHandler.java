// Stand-in for NeoForge's API (not NeoForge's code): handles one kind of payload.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
