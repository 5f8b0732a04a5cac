// Stand-in for Minecraft 1.21.1's host API (not the game's code): finds assets by id; the client's
// reads assets/<namespace>/<path> from the classpath (the game and the mods' jars).
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);
}
