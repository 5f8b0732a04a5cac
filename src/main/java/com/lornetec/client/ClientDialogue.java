package com.lornetec.client;

import com.lornetec.network.DialoguePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Client store for the latest dialogue line, how long it is still shown, and
 * the bearing of where it came from relative to the player's facing.
 */
public final class ClientDialogue {

    private static final int DISPLAY_TICKS = 70; // 3.5 s

    private static Component current;
    private static int ticksLeft;
    private static float bearing; // sine of the angle between player facing and the source

    private ClientDialogue() {}

    public static void accept(DialoguePacket packet) {
        current = Component.translatable("stalker.line." + packet.lineKey());
        ticksLeft = DISPLAY_TICKS;
        bearing = computeBearing(packet.x(), packet.z());
    }

    private static float computeBearing(double x, double z) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player there is nothing to measure from, so the line gets a centred
        // bearing of 0.
        if (player == null) return 0.0F;
        double dx = x - player.getX();
        double dz = z - player.getZ();
        // Minecraft yaw 0 faces +Z, so adding 90 degrees puts the facing in atan2's XZ convention.
        // The sine is 0 for a source straight ahead or straight behind and ±1 for one directly to
        // a side.
        double angle = Math.atan2(dz, dx) - Math.toRadians(player.getYRot() + 90.0F);
        return (float) Math.sin(angle);
    }

    public static void tick() {
        // Decrements only while positive, so ticksLeft stops at 0 and the line clears once, on the
        // tick it reaches 0.
        if (ticksLeft > 0 && --ticksLeft == 0) {
            current = null;
        }
    }

    public static Component getCurrent() { return current; }
    public static int getTicksLeft() { return ticksLeft; }
    public static int getDisplayTicks() { return DISPLAY_TICKS; }
    public static float getBearing() { return bearing; }

    public static void reset() {
        current = null;
        ticksLeft = 0;
    }
}
