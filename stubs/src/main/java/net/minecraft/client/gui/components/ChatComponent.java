// Stand-in for Minecraft 1.21.1's client API (not the game's code): the chat: every line received,
// and the last ten of the past ten seconds drawn above the hotbar.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private static final int SHOWN_TICKS = 200;
    private static final int SHOWN_LINES = 10;

    private final List<Component> messages = new ArrayList<>();
    private final List<Integer> receivedAt = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
        receivedAt.add(-1);
    }

    /** Every line received, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }

    /** Lines get their time on the first tick after they arrive. */
    public void tick(int guiTicks) {
        for (int i = receivedAt.size() - 1; i >= 0 && receivedAt.get(i) < 0; i--) receivedAt.set(i, guiTicks);
    }

    public void render(GuiGraphics graphics, Font font, int guiTicks) {
        int y = graphics.guiHeight() - 40;
        for (int i = messages.size() - 1, shown = 0; i >= 0 && shown < SHOWN_LINES; i--, shown++) {
            int age = receivedAt.get(i) < 0 ? 0 : guiTicks - receivedAt.get(i);
            if (age >= SHOWN_TICKS) break;
            graphics.drawString(font, messages.get(i), 4, y - shown * font.lineHeight, 0xFFFFFFFF, true);
        }
    }
}
