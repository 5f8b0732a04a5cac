/*
 * Wires the mod into NeoForge when the loader constructs it with its mod event bus and container.
 * Deferred registries for entities, items and sounds attach to that bus, and listeners are added
 * for entity attributes, network setup and creative tab contents. Three config specs are
 * registered, and the hunt handlers go on the game-wide bus.
 */
package com.lornetec;

import com.mojang.logging.LogUtils;
import com.lornetec.config.HunterConfig;
import com.lornetec.hunt.HuntEvents;
import com.lornetec.llm.LlmConfig;
import com.lornetec.network.ModNetwork;
import com.lornetec.registry.ModEntities;
import com.lornetec.registry.ModItems;
import com.lornetec.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

/**
 * Mod entry point: registers content, configuration and event handlers for the Stalker.
 */
@Mod(HunterMod.MOD_ID)
public final class HunterMod {
    public static final String MOD_ID = "stalker";
    public static final Logger LOGGER = LogUtils.getLogger();

    public HunterMod(IEventBus modBus, ModContainer container) {
        // Deferred registries must be attached during construction, before the registration events
        // fire on the mod bus.
        ModEntities.REGISTRY.register(modBus);
        ModItems.REGISTRY.register(modBus);
        ModSounds.REGISTRY.register(modBus);

        modBus.addListener(ModEntities::onEntityAttributeCreation);
        modBus.addListener(ModNetwork::register);
        modBus.addListener(HunterMod::onBuildCreativeTabs);

        // Configuration: SERVER and CLIENT specs use the default file names;
        // the LLM settings live in their own COMMON file, stalker-llm.toml.
        container.registerConfig(ModConfig.Type.SERVER, HunterConfig.SERVER_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, HunterConfig.CLIENT_SPEC);
        container.registerConfig(ModConfig.Type.COMMON, LlmConfig.COMMON_SPEC, "stalker-llm.toml");

        // Passing the class rather than an instance means only its static subscriber methods
        // receive game events.
        NeoForge.EVENT_BUS.register(HuntEvents.class);
    }

    private static void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Called once per tab being built, so each check adds items only to its matching tab.
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(ModItems.FLARE);
            event.accept(ModItems.DISRUPTOR);
            event.accept(ModItems.HUNTER_TOOTH);
            event.accept(ModItems.HUNTER_SWORD);
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.GUIDE_BOOK);
        }
    }

    /**
     * Builds ids in this mod's namespace, for example id("flare") gives "stalker:flare".
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
