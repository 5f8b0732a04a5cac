package com.lornetec.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;

/**
 * Opens the in-game field guide: a 16-page book shown in the vanilla
 * {@link BookViewScreen}, so layout, fonts and navigation match written
 * books. Page text lives in the language file as {@code stalker.guide.page.N}.
 */
public final class GuideBook {

    private static final int PAGE_COUNT = 16;

    private GuideBook() {}

    /** Build the book from its pages and show it. */
    public static void open() {
        List<Component> pages = new ArrayList<>(PAGE_COUNT);
        for (int page = 1; page <= PAGE_COUNT; page++) {
            // Keys run from stalker.guide.page.1 to stalker.guide.page.16 because the loop starts
            // at 1, so a page 0 key is never read.
            pages.add(Component.translatable("stalker.guide.page." + page));
        }
        Minecraft.getInstance().setScreen(new BookViewScreen(new BookViewScreen.BookAccess(pages)));
    }
}
