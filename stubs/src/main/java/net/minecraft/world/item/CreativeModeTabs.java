// Stand-in for Minecraft 1.21.1's host API (not the game's code): the names of the vanilla tabs.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Names only four of Minecraft's creative tabs, and ALL lists just these four.
 */
public final class CreativeModeTabs {
    private static final ResourceLocation REGISTRY = ResourceLocation.withDefaultNamespace("creative_mode_tab");

    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(BUILDING_BLOCKS, COMBAT, TOOLS_AND_UTILITIES, INGREDIENTS);

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> key(String path) {
        return new ResourceKey<>(REGISTRY, ResourceLocation.withDefaultNamespace(path));
    }
}
