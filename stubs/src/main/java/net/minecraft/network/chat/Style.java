// Stand-in for Minecraft 1.21.1's host API (not the game's code): the colour and bold flag of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return new Style(format.getColor(), bold, italic);
        if (format == ChatFormatting.BOLD) return new Style(color, true, italic);
        if (format == ChatFormatting.ITALIC) return new Style(color, bold, true);
        if (format == ChatFormatting.RESET) return EMPTY;
        return this;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic);
    }
}
