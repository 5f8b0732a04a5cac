/*
 * Draws the jumpscare screen while JumpscareHandler reports a strength above 0.01. It darkens the
 * screen first, then draws a face texture scaled past the screen height, then a greeting line. The
 * face is chosen by looking up the scare's source entity in the client level. Scale, veil opacity
 * and face opacity all grow with strength.
 */
package com.lornetec.client.hud;

import com.lornetec.HunterMod;
import com.lornetec.client.effect.JumpscareHandler;
import com.lornetec.entity.StalkerEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the close-up jumpscare face over a dark veil, picking the stalker or
 * hunter face from the scare's source entity, followed by a greeting line.
 */
public class JumpscareOverlay implements LayeredDraw.Layer {

    private static final ResourceLocation HUNTER_FACE = HunterMod.id("textures/gui/hunter_face.png");
    private static final ResourceLocation STALKER_FACE = HunterMod.id("textures/gui/stalker_face.png");

    /**
     * Pixel sizes of the two face textures; they are used only for the drawn aspect ratio.
     */
    private static final int HUNTER_WIDTH = 602;
    private static final int HUNTER_HEIGHT = 773;
    private static final int STALKER_WIDTH = 636;
    private static final int STALKER_HEIGHT = 833;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        render(null, graphics, deltaTracker.getGameTimeDeltaPartialTick(false),
                graphics.guiWidth(), graphics.guiHeight());
    }

    public void render(Object gui, GuiGraphics graphics, float partialTick, int width, int height) {
        float strength = JumpscareHandler.strength();
        if (strength <= 0.01F) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null) {
            return;
        }

        // The veil reaches full black once strength passes about 0.77 (1 / 1.3).
        int veilAlpha = (int) (Mth.clamp(strength * 1.3F, 0.0F, 1.0F) * 255.0F);
        graphics.fill(0, 0, width, height, veilAlpha << 24);

        boolean stalker = isStalker(mc);
        ResourceLocation face = stalker ? STALKER_FACE : HUNTER_FACE;
        int sourceWidth = stalker ? STALKER_WIDTH : HUNTER_WIDTH;
        int sourceHeight = stalker ? STALKER_HEIGHT : HUNTER_HEIGHT;

        // The scale runs from 1.15 to 1.5 of the screen height, so the face is always cropped. At
        // height 270 and strength 1, the stalker face is drawn 405 high and 405 × 636 / 833 = 309
        // wide, at y = -67.
        float faceScale = 1.15F + strength * 0.35F;
        int drawHeight = (int) (height * faceScale);
        int drawWidth = drawHeight * sourceWidth / sourceHeight;
        int x = (width - drawWidth) / 2;
        int y = (height - drawHeight) / 2;

        graphics.setColor(1.0F, 1.0F, 1.0F, Mth.clamp(strength * 1.4F, 0.0F, 1.0F));
        // The region and texture sizes passed are equal, so the whole texture is stretched into
        // the drawWidth by drawHeight rectangle.
        graphics.blit(face, x, y, 0.0F, 0.0F, drawWidth, drawHeight, drawWidth, drawHeight);
        // Reset to opaque white so the tint does not affect later draws.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        renderGreeting(graphics, mc, width, height, strength);
    }

    private static boolean isStalker(Minecraft minecraft) {
        int sourceId = JumpscareHandler.sourceEntityId();
        // A negative id means there is no source; that case, a missing level, or any other entity
        // type all fall back to the hunter face.
        return sourceId >= 0
                && minecraft.level != null
                && minecraft.level.getEntity(sourceId) instanceof StalkerEntity;
    }

    private void renderGreeting(GuiGraphics graphics, Minecraft minecraft, int width, int height, float strength) {
        // If no name can be found, the greeting is not drawn.
        String name = OperatingSystemName.get();
        if (name == null) {
            return;
        }

        Component text = Component.literal("Hello " + name);
        float scale = 2.0F;
        int alpha = (int) (Mth.clamp(strength * 1.6F, 0.0F, 1.0F) * 255.0F);
        // Almost invisible text is skipped.
        if (alpha <= 4) {
            return;
        }

        graphics.pose().pushPose();
        // Anchored at 78% of the height and drawn at double scale; the text is centred by
        // offsetting half its unscaled width.
        graphics.pose().translate(width / 2.0F, height * 0.78F, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        int textWidth = minecraft.font.width(text);
        graphics.drawString(minecraft.font, text, -textWidth / 2, 0, (alpha << 24) | 0xFFFFFF, false);
        graphics.pose().popPose();
    }

}
