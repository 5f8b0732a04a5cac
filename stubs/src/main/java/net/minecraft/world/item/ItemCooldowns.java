// Stand-in for Minecraft 1.21.1's host API (not the game's code): per-item use cooldowns of a player.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTick = new HashMap<>();
    private int tickCount;

    public void addCooldown(Item item, int ticks) {
        endTick.put(item, tickCount + ticks);
    }

    public boolean isOnCooldown(Item item) {
        return endTick.getOrDefault(item, 0) > tickCount;
    }

    public void tick() {
        tickCount++;
        endTick.values().removeIf(end -> end <= tickCount);
    }
}
