/*
 * Draws the hunt HUD each frame from ClientHuntState, ClientDialogue and JumpscareHandler, gated
 * by the HunterConfig client options. The layer render method forwards to the fuller overload.
 * That overload returns early when the HUD is off, there is no active hunt, the GUI is hidden,
 * there is no player, or the fade is near zero. Otherwise it draws the vignette first, so the
 * meter, the warning and the caption are drawn on top of it. withAlpha combines each RGB constant
 * with a 0 to 1 alpha.
 */
package com.lornetec.client.hud;

import com.lornetec.client.ClientDialogue;
import com.lornetec.client.ClientHuntState;
import com.lornetec.client.effect.JumpscareHandler;
import com.lornetec.config.HunterConfig;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The in-hunt HUD: a tension bar, a pulsing "RUN" warning at close range,
 * a dialogue caption line, and a screen-edge vignette that darkens as
 * tension climbs.
 *
 * <p>The alpha scales with {@link ClientHuntState#getFade()} so the overlay
 * fades in/out smoothly across hunt boundaries. The tension bar is centred
 * horizontally at the configured vertical offset.
 */
public class HuntHudOverlay implements LayeredDraw.Layer {

    /**
     * Fully opaque ARGB values; withAlpha keeps only the RGB bits and puts its own alpha on top.
     */
    private static final int COLOUR_CALM = 0xFFE8E8EC;  // pale grey
    private static final int COLOUR_ALERT = 0xFFFF2B2B; // alert red

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // The gui argument is unused by the overload, so null is passed.
        render(null, graphics, deltaTracker.getGameTimeDeltaPartialTick(false),
                graphics.guiWidth(), graphics.guiHeight());
    }

    public void render(Object gui, GuiGraphics graphics,
                       float partialTick,
                       int screenWidth, int screenHeight) {
        if (!HunterConfig.CLIENT.hudEnabled.get() || !ClientHuntState.isActive()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) return;

        // getFade() drives the smooth in/out alpha multiplier.
        float fade = ClientHuntState.getFade();
        float tension = ClientHuntState.getTension();
        // Below 1% fade nothing would be visible, so drawing stops here.
        if (fade <= 0.01F) return;

        renderVignette(graphics, screenWidth, screenHeight, tension);

        int cx = screenWidth / 2;
        int anchorY = HunterConfig.CLIENT.hudOffsetY.get();

        if (HunterConfig.CLIENT.showTensionMeter.get()) renderTensionMeter(graphics, cx, anchorY, fade, tension);

        if (HunterConfig.CLIENT.showRunWarning.get() && ClientHuntState.isCloseRange()) {
            renderRunWarning(graphics, mc.font, cx, screenHeight, fade);
        }

        if (HunterConfig.CLIENT.subtitlesEnabled.get()) {
            renderCaption(graphics, mc.font, cx, screenHeight);
        }
    }

    private void renderTensionMeter(GuiGraphics graphics, int cx, int anchorY, float fade, float tension) {
        int barW = 90;
        int barX = cx - barW / 2;
        int barY = anchorY;

        // The user opacity multiplies the hunt fade; the track drawn behind the fill gets 60% of
        // that.
        float visibility = (float) (double) HunterConfig.CLIENT.hudOpacity.get() * fade;
        int trackColor = 0xFF3A3A40;
        graphics.fill(barX, barY, barX + barW, barY + 1, withAlpha(trackColor, visibility * 0.6F));

        // ceil means any tension above zero lights at least 1 px. For example, 0.5 lights 45 of 90
        // px and 0.01 lights 1 px.
        int lit = Mth.ceil(barW * Mth.clamp(tension, 0.0F, 1.0F));
        if (lit > 0) {
            int fillColor = tension > 0.75F ? COLOUR_ALERT : COLOUR_CALM;
            graphics.fill(barX, barY, barX + lit, barY + 1, withAlpha(fillColor, visibility));
        }
    }

    private void renderRunWarning(GuiGraphics graphics, Font font,
                                  int cx, int screenHeight, float fade) {
        int tick = ClientHuntState.getActiveTicks();

        // The sine is moved into the range 0 to 1, so alpha swings between 55% and 100% of the
        // fade, about once every 18 ticks (2π / 0.35).
        float pulse = (Mth.sin(tick * 0.35F) + 1.0F) * 0.5F;
        float alpha = fade * (0.55F + pulse * 0.45F);

        String title = Component.translatable("stalker.hud.run").getString();
        int textW = font.width(title);

        float userScale = 3.0F * (float) (double) HunterConfig.CLIENT.hudScale.get();
        float centreY = screenHeight * 0.34F;

        // All offsets below are in scaled text space around the anchor; the pop at the end keeps
        // the scale from reaching later draws.
        graphics.pose().pushPose();
        graphics.pose().translate(cx, centreY, 0);
        graphics.pose().scale(userScale, userScale, 1.0F);

        int dx = -textW / 2;
        int dy = 0;

        // Combines the live jumpscare aberration with the configured constant amount. Offset
        // copies are only drawn when the total exceeds 0.05, shifted by ceil(aberrate) px to each
        // side.
        float aberrate = JumpscareHandler.aberration() * 1.5F
                + (float)(double) HunterConfig.CLIENT.chromaticAberration.get() * 0.4F;
        if (aberrate > 0.05F) {
            int shiftPx = Mth.ceil(aberrate);
            int redA = withAlpha(0x00FF0000, alpha * 0.6F);
            int cyanA = withAlpha(0x0000FFFF, alpha * 0.6F);

            graphics.drawString(font, title, dx - shiftPx, dy, redA,  false);
            graphics.drawString(font, title, dx + shiftPx, dy, cyanA, false);
        }

        // Drawn last so the red main text sits over the offset copies.
        int main = withAlpha(COLOUR_ALERT, alpha);
        graphics.drawString(font, title, dx, dy, main, false);

        graphics.pose().popPose();
    }

    private void renderCaption(GuiGraphics graphics, Font font,
                               int cx, int screenHeight) {
        Component line = ClientDialogue.getCurrent();
        if (line == null) return;

        // Fraction of the display window left; fades out over the final quarter.
        float total = ClientDialogue.getDisplayTicks();
        float left = ClientDialogue.getTicksLeft();
        // alpha = life * 4, clamped to 1. It stays at 1 until a quarter of the time is left; at
        // 10% left it is 0.4.
        float life = left / total;
        float alpha = Mth.clamp(life * 4.0F, 0.0F, 1.0F);

        String text = line.getString();

        // Directional hint: an arrow before/after the text, based on the
        // speaker's bearing relative to the player's view.
        float bearing = ClientDialogue.getBearing();
        String marker = "";
        if (bearing < -0.3F) marker = "◀ ";
        else if (bearing > 0.3F) marker = " ▶";

        // The arrow points toward a speaker more than 0.3 off to one side: a left arrow is put
        // before the text, a right arrow after it, and inside ±0.3 there is no arrow.
        String display = bearing < -0.3F ? marker + text : text + marker;

        int y = screenHeight - 58;
        int textW = font.width(display);
        int x0 = cx - textW / 2;

        // Low-alpha backing plate so the text reads over bright blocks.
        graphics.fill(x0 - 4, y - 3, cx + textW / 2 + 4, y + 11,
                withAlpha(0xFF000000, alpha * 0.45F));

        graphics.drawString(font, display, x0, y, withAlpha(0xFFDCDCE4, alpha), false);
    }

    private void renderVignette(GuiGraphics graphics, int width, int height, float tension) {
        // Blend in the jumpscare pulse so the vignette flashes hard on the snap.
        float scare = JumpscareHandler.vignette();
        // Tension alone reaches at most 0.55 intensity; the jumpscare pulse can push it up to
        // full.
        float intensity = Math.max(tension * 0.55F, scare);
        if (intensity <= 0.02F) return;

        // For example, a 480x270 GUI at intensity 0.55 gives a border of ceil(270 × 0.28 × 0.9) =
        // 69 px and a maximum alpha of 110.
        int borderW = Mth.ceil(Math.min(width, height) * 0.28F * Math.min(1.0F, intensity + 0.35F));
        int maxAlpha = (int) (200 * Mth.clamp(intensity, 0.0F, 1.0F));

        // The top band is darkest at the edge and the bottom band is the mirror image, each fading
        // to clear toward the middle.
        graphics.fillGradient(0, 0, width, borderW, (maxAlpha << 24), 0);
        graphics.fillGradient(0, height - borderW, width, height, 0, (maxAlpha << 24));

        // Side edges, drawn as fading strips.
        final int strips = 10;
        for (int i = 0; i < strips; i++) {
            int a = (int) (maxAlpha * (1.0F - (float) i / strips));
            // Integer division: with a 69 px border each strip is 6 px, so the ten strips on each
            // side cover 60 px, with alpha falling from maxAlpha to a tenth of it.
            int w = borderW / strips;
            int xLeft = i * w;
            int xRight = width - xLeft;
            graphics.fill(xLeft, 0, xLeft + w, height, a << 24);
            graphics.fill(xRight - w, 0, xRight, height, a << 24);
        }
    }

    private static int withAlpha(int rgb, float alpha01) {
        // Rounds up and clamps, so 0.45 gives ceil(114.75) = 115, and values outside 0 to 1 become
        // 0 or 255.
        int a = Mth.clamp(Mth.ceil(alpha01 * 255.0F), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
