// Stand-in for Minecraft 1.21.1's host API (not the game's code): a block class the mod tests for.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

public class IronBarsBlock extends Block {
    public IronBarsBlock(String id, boolean seeThrough, Set<TagKey<Block>> tags) {
        super(id, true, seeThrough, Fluid.EMPTY, 0, tags);
    }
}
