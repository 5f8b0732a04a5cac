/*
 * Declares the mod's five items in the "stalker" namespace through a deferred register. Each
 * supplier runs only when registration happens, so the item objects do not exist until then. Only
 * the sword uses HunterTier. It takes the tier both as its material and when building its attack
 * modifiers.
 */
package com.lornetec.registry;

import com.lornetec.item.DisruptorItem;
import com.lornetec.item.FlareItem;
import com.lornetec.item.GuideBookItem;
import com.lornetec.item.HunterTier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("stalker");

    /**
     * A flare stacks to at most 8 per slot.
     */
    public static final DeferredItem<Item> FLARE = REGISTRY.register("flare",
            () -> new FlareItem(new Item.Properties().stacksTo(8)));

    /**
     * The disruptor can be used 4 times before it breaks. It also stacks to 1, so each copy tracks
     * its own damage.
     */
    public static final DeferredItem<Item> DISRUPTOR = REGISTRY.register("disruptor",
            () -> new DisruptorItem(new Item.Properties().stacksTo(1).durability(4)));

    /**
     * A plain item with no behaviour of its own beyond its rarity and a stack size of 16.
     */
    public static final DeferredItem<Item> HUNTER_TOOTH = REGISTRY.register("hunter_tooth",
            () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));

    /**
     * The damage bonus of 4 is added on top of the tier's own bonus. The speed modifier of -1.5
     * applies to the player's base of 4.0, giving 2.5 attacks per second.
     */
    public static final DeferredItem<Item> HUNTER_SWORD = REGISTRY.register("hunter_sword",
            () -> new SwordItem(HunterTier.INSTANCE, new Item.Properties()
                    .rarity(Rarity.RARE)
                    .attributes(SwordItem.createAttributes(HunterTier.INSTANCE, 4, -1.5f))));

    public static final DeferredItem<Item> GUIDE_BOOK = REGISTRY.register("guide_book",
            () -> new GuideBookItem(new Item.Properties().stacksTo(1)));

    private ModItems() {}
}
