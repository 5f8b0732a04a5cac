/*
 * Sets up the Forge mod. The constructor attaches the deferred registries, lifecycle listeners and
 * three config specs to the mod event bus, and registers the hunt event handlers on the global
 * game bus. Network registration waits until common setup, and two items are added to one creative
 * tab.
 */
package com.lornetec;

import com.mojang.logging.LogUtils;
import com.lornetec.config.StalkerConfig;
import com.lornetec.hunt.HuntEvents;
import com.lornetec.llm.LlmConfig;
import com.lornetec.network.ModNetwork;
import com.lornetec.registry.ModEntities;
import com.lornetec.registry.ModItems;
import com.lornetec.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod("stalker")
public final class StalkerMod {

    public static final String MOD_ID = "stalker";
    public static final Logger LOGGER = LogUtils.getLogger();

    public StalkerMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Registries
        ModEntities.REGISTRY.register(modBus);
        ModItems.REGISTRY.register(modBus);
        ModSounds.REGISTRY.register(modBus);

        modBus.addListener(ModEntities::onEntityAttributeCreation);
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onBuildCreativeTabs);

        // Config
        var modContainer = ModLoadingContext.get();
        // Server, client and common specs are registered separately; the common spec is written to
        // its own named file instead of the default one.
        modContainer.registerConfig(ModConfig.Type.SERVER, StalkerConfig.SERVER_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, StalkerConfig.CLIENT_SPEC);
        modContainer.registerConfig(ModConfig.Type.COMMON, LlmConfig.COMMON_SPEC, "stalker-llm.toml");

        // Runtime events
        MinecraftForge.EVENT_BUS.register(HuntEvents.class);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registration on the main thread after parallel common setup, so it
        // is not done concurrently with other mods.
        event.enqueueWork(ModNetwork::register);
    }

    private void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Items are added only for this one tab key; every other tab passes through unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.accept(ModItems.FLARE);
            event.accept(ModItems.DISRUPTOR);
        }
    }

    /**
     * Builds an identifier in this mod's namespace, for example id("flare") gives stalker:flare.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
