// Stand-in for Minecraft 1.21.1's client API (not the game's code): reads a book page by page: the
// page's text wrapped to the page width, a "Page n of m" line, buttons (and Page Up / Page Down)
// to turn pages and Done to close.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Turns pages within bounds and hides the arrow at either end; unlike Minecraft's, this stub
 * ignores clicks on styled text in a page.
 */
public class BookViewScreen extends Screen {
    private static final ResourceLocation BOOK_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/book.png");
    private static final int IMAGE_WIDTH = 192;
    private static final int TEXT_WIDTH = 114;
    private static final int MAX_LINES = 14;

    private final BookAccess bookAccess;
    private int currentPage;
    private Button forwardButton;
    private Button backButton;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.empty());
        this.bookAccess = bookAccess;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 100, 196, 200, 20).build());
        int x = (width - IMAGE_WIDTH) / 2;
        // Plain text buttons take the place of Minecraft's arrow sprite buttons, which also play
        // the page-turn sound on a click.
        forwardButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> pageForward())
                .bounds(x + 116, 159, 23, 13).build());
        backButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> pageBack())
                .bounds(x + 43, 159, 23, 13).build());
        updateButtonVisibility();
    }

    private int getNumPages() {
        return bookAccess.pages().size();
    }

    private void pageBack() {
        if (currentPage > 0) currentPage--;
        updateButtonVisibility();
    }

    private void pageForward() {
        if (currentPage < getNumPages() - 1) currentPage++;
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        forwardButton.visible = currentPage < getNumPages() - 1;
        backButton.visible = currentPage > 0;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 266) {
            backButton.onPress();
            return true;
        }
        if (keyCode == 267) {
            forwardButton.onPress();
            return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int x = (width - IMAGE_WIDTH) / 2;
        graphics.blit(BOOK_LOCATION, x, 2, 0.0F, 0.0F, IMAGE_WIDTH, IMAGE_WIDTH, 256, 256);
        super.render(graphics, mouseX, mouseY, partialTick);
        Component indicator = Component.translatable("book.pageIndicator", currentPage + 1, Math.max(getNumPages(), 1));
        graphics.drawString(font, indicator, x - font.width(indicator) + IMAGE_WIDTH - 44, 18, 0, false);
        if (getNumPages() == 0) return;
        List<FormattedCharSequence> lines = font.split(bookAccess.pages().get(currentPage), TEXT_WIDTH);
        for (int i = 0; i < Math.min(MAX_LINES, lines.size()); i++) {
            graphics.drawString(font, lines.get(i), x + 36, 32 + i * font.lineHeight, 0, false);
        }
    }

    public record BookAccess(List<Component> pages) {
    }
}
