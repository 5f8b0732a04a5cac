// Stand-in for Minecraft 1.21.1's host API (not the game's code): a status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public String getDescriptionId() {
        return "effect.minecraft." + name;
    }

    @Override
    public String toString() {
        return name;
    }
}
