// Stand-in for Minecraft 1.21.1's host API (not the game's code): the blocks of the stand-in world.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluid;

/**
 * Unlike the game, which registers each block in its block registry under a namespaced id and
 * rejects a duplicate id, this stub keeps blocks only in BY_NAME by bare path, so a repeated path
 * would quietly replace the earlier block.
 */
public final class Blocks {
    /** Every block by its path, so a typed block name can be looked up. */
    public static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = add(new Block("air", false, true, Fluid.EMPTY, 0, Set.of()));
    public static final Block STONE = add(new Block("stone", true, false, Fluid.EMPTY, 0, Set.of()));
    public static final Block DIRT = add(new Block("dirt", true, false, Fluid.EMPTY, 0, Set.of()));
    public static final Block GRASS_BLOCK = add(new Block("grass_block", true, false, Fluid.EMPTY, 0, Set.of()));
    public static final Block COBBLESTONE = add(new Block("cobblestone", true, false, Fluid.EMPTY, 0, Set.of()));
    public static final Block WATER = add(new Block("water", false, true, Fluid.WATER, 0, Set.of()));
    public static final Block OAK_LOG = add(new Block("oak_log", true, false, Fluid.EMPTY, 0, Set.of(BlockTags.LOGS)));
    public static final Block OAK_LEAVES = add(new Block("oak_leaves", true, false, Fluid.EMPTY, 0, Set.of(BlockTags.LEAVES)));
    public static final Block OAK_PLANKS = add(new Block("oak_planks", true, false, Fluid.EMPTY, 0, Set.of(BlockTags.PLANKS)));
    public static final Block OAK_FENCE = add(new Block("oak_fence", true, true, Fluid.EMPTY, 0, Set.of(BlockTags.WOODEN_FENCES)));
    public static final Block OAK_SLAB = add(new Block("oak_slab", true, false, Fluid.EMPTY, 0, Set.of(BlockTags.WOODEN_SLABS)));
    public static final Block OAK_STAIRS = add(new Block("oak_stairs", true, false, Fluid.EMPTY, 0, Set.of(BlockTags.WOODEN_STAIRS)));
    public static final Block OAK_TRAPDOOR = add(new Block("oak_trapdoor", true, true, Fluid.EMPTY, 0, Set.of(BlockTags.WOODEN_TRAPDOORS)));
    public static final Block OAK_DOOR = add(new DoorBlock("oak_door", false, Set.of(BlockTags.WOODEN_DOORS)));
    public static final Block GLASS = add(new TransparentBlock("glass", true, Set.of()));
    public static final Block IRON_BARS = add(new IronBarsBlock("iron_bars", true, Set.of()));
    public static final Block TORCH = add(new Block("torch", false, true, Fluid.EMPTY, 14, Set.of()));

    private Blocks() {}

    private static Block add(Block block) {
        BY_NAME.put(block.getId().getPath(), block);
        return block;
    }
}
