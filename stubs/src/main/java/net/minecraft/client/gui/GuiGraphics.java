// Stand-in for Minecraft 1.21.1's client API (not the game's code): the 2D drawing of a frame,
// recorded as lines of text instead of drawn: each fill, gradient, text and texture with its
// place on the GUI-scaled screen (after the pose), size and colour (#aarrggbb).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> lines = new ArrayList<>();
    private float[] tint = {1.0F, 1.0F, 1.0F, 1.0F};

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public PoseStack pose() { return pose; }

    /** What has been drawn so far, one line per call. */
    public List<String> lines() { return lines; }

    public void setColor(float red, float green, float blue, float alpha) {
        tint = new float[] {red, green, blue, alpha};
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add("fill " + area(x1, y1, x2, y2) + " " + colour(color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        lines.add("gradient " + area(x1, y1, x2, y2) + " " + colour(colorFrom) + " to " + colour(colorTo));
    }

    /** The whole texture (or the given part of it) stretched over the area. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        lines.add("blit " + texture + " " + area(x, y, x + width, y + height) + tintText());
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        lines.add("sprite " + sprite + " " + area(x, y, x + width, y + height) + tintText());
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        lines.add("text \"" + text + "\" at " + point(x, y) + scaleText() + " " + colour(opaque(color))
                + (dropShadow ? " shadow" : ""));
        return x + font.width(text);
    }

    /** A colour in the text's style wins over the given one; the alpha stays the given one's. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        Integer styled = text.getStyle().color();
        return drawString(font, text.getString(), x, y, styled == null ? color : (opaque(color) & 0xFF000000) | styled, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        Integer styled = text.style().color();
        return drawString(font, text.text(), x, y, styled == null ? color : (opaque(color) & 0xFF000000) | styled, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Text colours given without alpha (top byte 0) are drawn opaque. */
    private static int opaque(int color) {
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }

    private Vector3f at(float x, float y) {
        return pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
    }

    private String point(float x, float y) {
        Vector3f p = at(x, y);
        return number(p.x()) + "," + number(p.y());
    }

    private String area(int x1, int y1, int x2, int y2) {
        Vector3f a = at(Math.min(x1, x2), Math.min(y1, y2));
        Vector3f b = at(Math.max(x1, x2), Math.max(y1, y2));
        return number(a.x()) + "," + number(a.y()) + " " + number(b.x() - a.x()) + "x" + number(b.y() - a.y());
    }

    private String scaleText() {
        Matrix4f m = pose.last().pose();
        float scale = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01());
        return Math.abs(scale - 1.0F) < 1.0E-4F ? "" : " scale " + number(scale);
    }

    private String tintText() {
        if (tint[0] == 1.0F && tint[1] == 1.0F && tint[2] == 1.0F && tint[3] == 1.0F) return "";
        return String.format(Locale.ROOT, " tint %.2f,%.2f,%.2f,%.2f", tint[0], tint[1], tint[2], tint[3]);
    }

    private static String colour(int argb) {
        return String.format("#%08x", argb);
    }

    private static String number(float v) {
        return Math.abs(v - Math.round(v)) < 1.0E-3F ? Integer.toString(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }
}
