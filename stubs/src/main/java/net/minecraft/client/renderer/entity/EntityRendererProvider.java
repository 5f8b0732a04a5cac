// Stand-in for Minecraft 1.21.1's client API (not the game's code): builds the renderer of an
// entity type once the client has started.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built with; the stand-in's renderers need nothing from it. */
    class Context {
    }
}
