// Stand-in for Minecraft 1.21.1's host API (not the game's code): the block tags the mod tests.
// Which blocks carry them is set where the blocks are made (Blocks).
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = TagKey.create("logs");
    public static final TagKey<Block> LEAVES = TagKey.create("leaves");
    public static final TagKey<Block> PLANKS = TagKey.create("planks");
    public static final TagKey<Block> WOODEN_DOORS = TagKey.create("wooden_doors");
    public static final TagKey<Block> WOODEN_TRAPDOORS = TagKey.create("wooden_trapdoors");
    public static final TagKey<Block> WOODEN_FENCES = TagKey.create("wooden_fences");
    public static final TagKey<Block> WOODEN_SLABS = TagKey.create("wooden_slabs");
    public static final TagKey<Block> WOODEN_STAIRS = TagKey.create("wooden_stairs");
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = TagKey.create("incorrect_for_diamond_tool");

    private BlockTags() {}
}
