/*
 * Game tests for the mod's items. They cover the flare and the disruptor used during a hunt and
 * their failure without one, the hunter sword's durability and repair ingredient, and the guide
 * book's sixteen pages and its one-time gift. Each test gives items, selects a hotbar slot and
 * uses it. It then checks the hunt's timers, the slot lines of the game status, the sounds playing
 * on the client or the rendered frame.
 */
package com.lornetec.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lornetec.GameTest;
import com.lornetec.hunt.Hunt;
import com.lornetec.hunt.HuntManager;
import com.lornetec.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ItemsTest extends GameTest {

    private Hunt hunt() {
        return HuntManager.get().getHunt(game.player().getUUID());
    }

    /**
     * Keeps only the status lines for slots. The selected slot starts with "> " and the others
     * with two spaces, followed by the count, the item id and, for damageable items, the remaining
     * durability in brackets.
     */
    private List<String> inventory() {
        return game.status().stream().filter(line -> line.contains("slot ")).toList();
    }

    /**
     * Matching the id followed by a space stops one sound id from matching a longer id that begins
     * with it.
     */
    private boolean hears(String sound) {
        return game.client().getSoundManager().describePlaying().stream().anyMatch(s -> s.startsWith(sound + " "));
    }

    @Test
    void flareDetersTheHunt() {
        game.give("stalker:flare", 2);
        // Slot 0 holds the guide book given on join, so given items land from slot 1 on.
        game.select(1);
        game.command("/hunter hunt");
        game.use();

        // The timer may have been counted down by a pass before it is read, hence the margin below
        // the configured 300.
        assertTrue(hunt().deterredTicks > 250, "deterred for the configured 300 ticks, less a pass");
        // One of the two flares is used up.
        assertTrue(inventory().contains("> slot 1: 1 stalker:flare"), inventory().toString());
        assertTrue(hears("minecraft:item.firecharge.use"));
    }

    @Test
    void disruptorBlindsTheTracking() {
        game.give("stalker:disruptor", 1);
        game.select(1);
        game.command("/hunter hunt");
        game.use();

        assertTrue(hunt().isDisrupted());
        assertTrue(hunt().disruptedTicks > 350, "disrupted for the configured 400 ticks, less a pass");
        // The disruptor is kept but loses one of its four uses, shown as 3/4.
        assertTrue(inventory().contains("> slot 1: 1 stalker:disruptor (3/4)"), inventory().toString());
        assertTrue(hears("minecraft:block.beacon.deactivate"));
    }

    @Test
    void flareAndDisruptorFailWithoutAHunt() {
        game.give("stalker:flare", 2);
        game.give("stalker:disruptor", 1);
        game.select(1);
        game.use();
        game.select(2);
        game.use();

        // Without a hunt neither item is used up, worn, put on cooldown or heard.
        assertTrue(inventory().containsAll(List.of("  slot 1: 2 stalker:flare", "> slot 2: 1 stalker:disruptor (4/4)")),
                inventory().toString());
        assertFalse(game.player().getCooldowns().isOnCooldown(ModItems.FLARE.get()));
        assertFalse(game.player().getCooldowns().isOnCooldown(ModItems.DISRUPTOR.get()));
        assertFalse(hears("minecraft:item.firecharge.use") || hears("minecraft:block.beacon.deactivate"));
    }

    @Test
    void hunterSwordIsOfTheHunterTierMendedWithTeeth() {
        game.give("stalker:hunter_sword", 1);

        // 1561 uses is the diamond tier's durability. The repair checks accept a hunter tooth and
        // reject an unrelated item.
        assertTrue(inventory().contains("  slot 1: 1 stalker:hunter_sword (1561/1561)"), inventory().toString());
        assertTrue(HunterTier.INSTANCE.getRepairIngredient().test(new ItemStack(ModItems.HUNTER_TOOTH.get())));
        assertFalse(HunterTier.INSTANCE.getRepairIngredient().test(new ItemStack(ModItems.FLARE.get())));
    }

    @Test
    void guideBookOpensItsSixteenPages() {
        game.tick(1);
        game.use();
        assertTrue(game.frame().stream().anyMatch(line -> line.contains("text \"Page 1 of 16\"")));
        // Fifteen key presses turn the book from page 1 to page 16.
        for (int i = 0; i < 15; i++) game.key(267);

        List<String> frame = game.frame();
        assertTrue(frame.stream().anyMatch(line -> line.contains("text \"Page 16 of 16\"")), frame.toString());
        // A raw key beginning with stalker.guide on screen would mean some page text lacks a
        // translation.
        assertFalse(frame.stream().anyMatch(line -> line.contains("stalker.guide")), "every page is translated");
    }

    @Test
    void guideBookIsGivenOnFirstJoinOnlyEvenAcrossRestarts() {
        assertEquals(List.of("> slot 0: 1 stalker:guide_book"), inventory());

        // A restart keeps the book without adding a second one. After slot 0 is emptied, another
        // restart still gives nothing, so the gift depends on the first join and not on the book
        // being missing.
        game.restart();
        assertEquals(List.of("> slot 0: 1 stalker:guide_book"), inventory(), "kept, not given again");

        game.player().getInventory().setItem(0, ItemStack.EMPTY);
        game.restart();
        assertEquals(List.of(), inventory(), "a lost book is not replaced");
    }
}
