// Stand-in for NeoForge's API (not NeoForge's code): where a payload arrived, and a way onto the
// main thread of that side.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);

    Player player();
}
