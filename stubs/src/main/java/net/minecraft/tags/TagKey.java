// Stand-in for Minecraft 1.21.1's host API (not the game's code): the name of a tag.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(String path) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(path));
    }
}
