// Stand-in for Minecraft 1.21.1's client API (not the game's code): the in-game HUD: the chat, the
// action-bar line (shown for 3 s) and the layers mods registered, drawn in that order.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Gui {
    private static final int OVERLAY_TICKS = 60;

    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    /** Registered layers by id, in drawing order. */
    private final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    private Component overlayMessage;
    private int overlayMessageTime;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public Map<ResourceLocation, LayeredDraw.Layer> getLayers() {
        return layers;
    }

    /** The action-bar line. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = OVERLAY_TICKS;
    }

    /** The action-bar line while it shows, else null. */
    public Component getOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void tick(boolean paused) {
        if (paused) return;
        tickCount++;
        chat.tick(tickCount);
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    /**
     * Hiding the GUI (F1) hides the chat and the action bar; each layer decides for itself. What a
     * layer draws is headed by its id in the recording.
     */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (!minecraft.options.hideGui) {
            chat.render(graphics, minecraft.font, tickCount);
            Component overlay = getOverlayMessage();
            if (overlay != null) {
                graphics.drawCenteredString(minecraft.font, overlay, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
            }
        }
        layers.forEach((id, layer) -> {
            int before = graphics.lines().size();
            layer.render(graphics, deltaTracker);
            if (graphics.lines().size() > before) graphics.lines().add(before, "layer " + id + ":");
        });
    }
}
