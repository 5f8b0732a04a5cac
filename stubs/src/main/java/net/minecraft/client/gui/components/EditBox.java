// Stand-in for Minecraft 1.21.1's client API (not the game's code): a one-line text field. Typed
// characters go to the end of the text while it is focused; Backspace removes the last one. Every
// change is handed to the responder. The formatter decides only what is drawn.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * A text field with no cursor or selection; unlike Minecraft's, this stub has no arrow keys, word
 * deletion, clipboard or input filter, and edits only the end of the text.
 */
public class EditBox extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.withDefaultNamespace("widget/text_field");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = ResourceLocation.withDefaultNamespace("widget/text_field_highlighted");

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (text, firstCharacterIndex) -> FormattedCharSequence.forward(text, Style.EMPTY);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the maximum length. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    /** Printable characters only (no control characters, no section sign). */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || !active) return false;
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value + codePoint;
            onValueChange();
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused() || !active) return false;
        if (keyCode == 259 && !value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            onValueChange();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(isFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), width, height);
        int textX = getX() + 4;
        int textY = getY() + (height - 8) / 2;
        // The formatter always gets index 0 and the whole text is drawn unclipped, where Minecraft
        // passes the first shown character and scrolls long text.
        int end = graphics.drawString(font, formatter.apply(value, 0), textX, textY, 0xE0E0E0, true);
        if (isFocused()) graphics.drawString(font, "_", end, textY, 0xE0E0E0, true);
    }
}
