// Stand-in for Minecraft 1.21.1's host API (not the game's code): what a cell is to a walking mob,
// with its default path cost (negative: never).
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED(-1.0F), OPEN(0.0F), WALKABLE(0.0F), FENCE(-1.0F), LEAVES(-1.0F), WATER(8.0F), WATER_BORDER(8.0F),
    DAMAGE_FIRE(16.0F), DANGER_FIRE(8.0F), DOOR_OPEN(0.0F), DOOR_WOOD_CLOSED(-1.0F), DOOR_IRON_CLOSED(-1.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return malus;
    }
}
