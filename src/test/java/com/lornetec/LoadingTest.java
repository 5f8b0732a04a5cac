/*
 * Starts a world through the shared test base and checks that the mod's registrations reached the
 * game. It looks things up in the game's registries and live state by their stalker: ids, then
 * compares them with the mod's holders. It covers the entity types and their attributes, items and
 * tab placement, one sound per audio role, three config files, three payloads, two command roots,
 * two GUI layers and the voice-settings key.
 */
package com.lornetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.audio.HunterAudio;
import com.lornetec.hunt.HuntState;
import com.lornetec.network.DialoguePacket;
import com.lornetec.network.HuntSyncPacket;
import com.lornetec.network.JumpscarePacket;
import com.lornetec.registry.ModEntities;
import com.lornetec.registry.ModItems;
import com.lornetec.registry.ModSounds;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** Job 1: the loader constructs HunterMod, and everything it and HunterClient register is in place. */
class LoadingTest extends GameTest {

    @Test
    void modRegistersItsContentConfigsPayloadsAndHandlers() {
        // Fetching the type by id and comparing it with the holder proves that the entry under
        // that name is the very object the mod hands out.
        assertEquals(ModEntities.HUNTER.get(), BuiltInRegistries.ENTITY_TYPE.get(HunterMod.id("hunter")));
        assertEquals(ModEntities.STALKER.get(), BuiltInRegistries.ENTITY_TYPE.get(HunterMod.id("stalker")));
        // hasSupplier is true only if attribute creation was registered for the type.
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.HUNTER.get()));
        assertTrue(DefaultAttributes.hasSupplier(ModEntities.STALKER.get()));

        for (String item : List.of("flare", "disruptor", "hunter_tooth", "hunter_sword", "guide_book")) {
            assertNotNull(BuiltInRegistries.ITEM.get(HunterMod.id(item)), item);
        }
        // assertEquals on lists compares order, so the combat tab must hold exactly these four
        // items in this order. The guide book only has to appear somewhere in the tools tab.
        assertEquals(List.of("stalker:flare", "stalker:disruptor", "stalker:hunter_tooth", "stalker:hunter_sword"), tab("combat"));
        assertTrue(tab("tools_and_utilities").contains("stalker:guide_book"));

        for (HunterAudio.Role role : HunterAudio.Role.values()) {
            // Each role's sound id is its enum name in lower case, so a constant NAME must map to
            // stalker:name.
            assertEquals(HunterMod.id(role.name().toLowerCase(Locale.ROOT)), ModSounds.get(role).getLocation());
        }

        // The client and LLM configs sit under the game folder, while the server config belongs to
        // the world, inside its serverconfig folder.
        assertTrue(Files.exists(dir.resolve("config/stalker-client.toml")));
        assertTrue(Files.exists(dir.resolve("config/stalker-llm.toml")));
        assertTrue(Files.exists(game.worldDir().resolve("serverconfig/stalker-server.toml")));

        // No result is checked here: each call only has to finish without throwing.
        NetworkRegistry.encode(HuntSyncPacket.dormant());
        NetworkRegistry.encode(new JumpscarePacket(1, 1.0F, 0));
        NetworkRegistry.encode(new DialoguePacket("greeting", 0, 0, 0));

        // HuntEvents on the game bus registered the commands; HunterClient registered its layers and key.
        var root = game.server().getCommands().getDispatcher().getRoot();
        assertNotNull(root.getChild("hunter"));
        assertNotNull(root.getChild("stalker"));
        assertTrue(game.client().gui.getLayers().containsKey(HunterMod.id("hunt")));
        assertTrue(game.client().gui.getLayers().containsKey(HunterMod.id("jumpscare")));
        // Key mappings are matched through their toString text, so any mapping whose text contains
        // the translation key passes.
        assertTrue(game.client().options.keyMappings.stream().anyMatch(k -> k.toString().contains("key.stalker.voice_settings")));
        assertEquals(HuntState.DORMANT, HuntSyncPacket.dormant().state());
    }

    /**
     * Gathers the items of every creative-tab contents event whose tab path matches, as strings
     * like stalker:flare, in event and then entry order.
     */
    private static List<String> tab(String path) {
        return ModLoader.getCreativeTabs().stream()
                .filter(e -> e.getTabKey().location().getPath().equals(path))
                .flatMap(e -> e.getEntries().stream()).map(ItemStack::getItem).map(String::valueOf).toList();
    }
}
