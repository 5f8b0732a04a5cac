/*
 * Supplies the hunter sword's tool tier as a single-constant enum, so INSTANCE is the one value
 * handed to wherever a Tier is needed. Each method returns a fixed figure.
 */
package com.lornetec.item;

import com.lornetec.registry.ModItems;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/** The material of the hunter sword; it is mended with hunter teeth. */
public enum HunterTier implements Tier {
    INSTANCE;

    @Override
    public int getUses() {
        return 1561;
    }

    @Override
    public float getSpeed() {
        return 8.0F;
    }

    @Override
    public float getAttackDamageBonus() {
        return 3.0F;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        // Uses the diamond tool's tag of blocks it cannot harvest, so this tier harvests what a
        // diamond tool harvests.
        return BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
    }

    @Override
    public int getEnchantmentValue() {
        return 10;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.of(ModItems.HUNTER_TOOTH);
    }
}
