/*
 * Builds a screen that edits the LLM voice settings and writes them through LlmConfig. The first
 * init copies the saved values into fields, and the widgets edit those fields. Test and Save both
 * persist the values and call LlmVoice.invalidate; Test then starts an async connection check
 * whose result is shown in render. The provider field is shared by init, onProviderChanged and
 * render, and it must be set before render runs because render reads its hint and requiresKey.
 */
package com.lornetec.client.gui;

import com.lornetec.llm.LlmConfig;
import com.lornetec.llm.LlmProvider;
import com.lornetec.llm.LlmVoice;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Client-side settings screen for the LLM voice: toggle it, pick a provider
 * preset, enter a key, model and base URL, test the connection, save.
 */
public class LlmSettingsScreen extends Screen {

    private static final int FIELD_WIDTH = 260;
    private static final int ROW_HEIGHT = 24;

    /**
     * Screen restored by onClose, so cancelling or saving returns to whatever opened this one.
     */
    private final Screen parent;

    /**
     * Null until the first init, which is what marks that init as the first one.
     */
    private LlmProvider provider;
    private boolean enabled;

    /**
     * Kept outside the EditBox so that a rebuilt field after a resize can be refilled from it.
     */
    private String apiKey = "";

    private EditBox apiKeyField;
    private EditBox modelField;
    private EditBox baseUrlField;

    private Button testButton;
    /**
     * Empty means nothing is drawn; otherwise it holds the progress text or the result from
     * LlmVoice.testConnection.
     */
    private String testResult = "";
    private boolean testRunning = false;

    public LlmSettingsScreen(Screen parent) {
        super(Component.translatable("stalker.gui.voice.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Only the first init reads the saved config; a later one (after a resize) keeps the
        // edits made since.
        boolean first = provider == null;
        if (first) {
            provider = LlmConfig.provider();
            enabled = LlmConfig.COMMON.enabled.get();
            apiKey = LlmConfig.COMMON.apiKey.get();
        }
        // On a rebuild the old EditBoxes still hold the user's unsaved text, so their values are
        // read here before new boxes replace them; a saved model that is null or blank falls back
        // to the provider default.
        String model = first ? currentOr(LlmConfig.COMMON.model.get(), provider.defaultModel)
                : modelField.getValue();
        String baseUrl = first ? currentOr(LlmConfig.COMMON.baseUrl.get(), provider.defaultBaseUrl)
                : baseUrlField.getValue();

        int cx = width / 2 - FIELD_WIDTH / 2;
        // Layout top is half the height minus 90, but never above 40 px, so the title drawn 28 px
        // above it stays on screen.
        int y = Math.max(40, height / 2 - 90);

        // Enable toggle.
        addRenderableWidget(CycleButton.onOffBuilder(enabled)
                .create(cx, y, FIELD_WIDTH, 20,
                        Component.translatable("stalker.gui.voice.enabled"),
                        (button, value) -> enabled = value));
        y += ROW_HEIGHT;

        // Provider preset.
        addRenderableWidget(CycleButton.builder((LlmProvider p) -> Component.literal(p.displayName))
                .withValues(List.of(LlmProvider.values()))
                .withInitialValue(provider)
                .create(cx, y, FIELD_WIDTH, 20,
                        Component.translatable("stalker.gui.voice.provider"),
                        (button, value) -> onProviderChanged(value)));
        // Extra 4 px gap, because render draws the provider hint in the space between this row and
        // the key label.
        y += ROW_HEIGHT + 4;

        // API key (masked).
        apiKeyField = new EditBox(font, cx, y, FIELD_WIDTH, 20,
                Component.translatable("stalker.gui.voice.key"));
        // The cap is set before setValue, so a stored key longer than 512 characters is cut to
        // that length in the box.
        apiKeyField.setMaxLength(512);
        // The formatter draws one asterisk per character, so the key is never rendered, while
        // getValue still returns the real text.
        apiKeyField.setFormatter((value, pos) ->
                FormattedCharSequence.forward("*".repeat(value.length()), Style.EMPTY));
        apiKeyField.setValue(apiKey);
        // Keeps the apiKey field in step with every keystroke, so persist and a later rebuild see
        // the current text.
        apiKeyField.setResponder(value -> apiKey = value);
        addRenderableWidget(apiKeyField);
        y += ROW_HEIGHT;

        // Model.
        modelField = new EditBox(font, cx, y, FIELD_WIDTH, 20,
                Component.translatable("stalker.gui.voice.model"));
        modelField.setMaxLength(128);
        modelField.setValue(model);
        addRenderableWidget(modelField);
        y += ROW_HEIGHT;

        // Base URL.
        baseUrlField = new EditBox(font, cx, y, FIELD_WIDTH, 20,
                Component.translatable("stalker.gui.voice.url"));
        baseUrlField.setMaxLength(256);
        baseUrlField.setValue(baseUrl);
        addRenderableWidget(baseUrlField);
        y += ROW_HEIGHT + 8;

        // Test + save.
        testButton = Button.builder(Component.translatable("stalker.gui.voice.test"), button -> runTest())
                .bounds(cx, y, FIELD_WIDTH / 2 - 4, 20).build();
        addRenderableWidget(testButton);
        addRenderableWidget(Button.builder(Component.translatable("stalker.gui.voice.save"), button -> saveAndClose())
                .bounds(cx + FIELD_WIDTH / 2 + 4, y, FIELD_WIDTH / 2 - 4, 20).build());
        y += ROW_HEIGHT + 4;

        // Each half-width button is 126 px wide, so the offset of FIELD_WIDTH/2 - 63 (130 - 63 =
        // 67) puts this button's centre at cx + 130, the centre of the field row.
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(cx + FIELD_WIDTH / 2 - 63, y, FIELD_WIDTH / 2 - 4, 20).build());
    }

    private void onProviderChanged(LlmProvider next) {
        // Swap model and URL to the new provider's defaults unless the user
        // already customised them away from the previous defaults.
        if (modelField.getValue().equals(provider.defaultModel) || modelField.getValue().isBlank()) {
            modelField.setValue(next.defaultModel);
        }
        if (baseUrlField.getValue().equals(provider.defaultBaseUrl) || baseUrlField.getValue().isBlank()) {
            baseUrlField.setValue(next.defaultBaseUrl);
        }
        provider = next;
        // A result from the old provider no longer applies, so it is cleared.
        testResult = "";
    }

    private void runTest() {
        // Save the current fields and drop the cached voice before testing.
        persist();
        LlmVoice.invalidate();
        testRunning = true;
        testResult = Component.translatable("stalker.gui.voice.testing").getString();
        // Disabled until the result arrives, so only one test runs at a time.
        testButton.active = false;

        LlmVoice.testConnection().thenAccept(result -> {
            // If the screen no longer has a client reference, the result is dropped.
            if (minecraft == null) {
                return;
            }
            // The future may complete off the client thread, so the screen state is changed inside
            // minecraft.execute, on the client thread.
            minecraft.execute(() -> {
                testResult = result;
                testRunning = false;
                if (testButton != null) {
                    testButton.active = true;
                }
            });
        });
    }

    private void persist() {
        LlmConfig.apply(enabled, provider, apiKey, modelField.getValue(), baseUrlField.getValue());
    }

    private void saveAndClose() {
        persist();
        LlmVoice.invalidate();
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        int cx = width / 2;
        // Same layout top as in init, so these labels line up with the widgets created there.
        int y = Math.max(40, height / 2 - 90);

        graphics.drawCenteredString(font, title, cx, y - 28, 0xFFFFFF);

        // Labels above the fields.
        int labelX = cx - FIELD_WIDTH / 2;
        // Each label sits 10 px above its box: the key box starts at top + 52 (24 + 28), the model
        // box at + 76 and the URL box at + 100.
        drawLabel(graphics, "stalker.gui.voice.key", labelX, y + ROW_HEIGHT * 2 + 4);
        drawLabel(graphics, "stalker.gui.voice.model", labelX, y + ROW_HEIGHT * 3 + 4);
        drawLabel(graphics, "stalker.gui.voice.url", labelX, y + ROW_HEIGHT * 4 + 4);

        // Provider hint above the key field.
        graphics.drawCenteredString(font,
                Component.literal(provider.hint).withStyle(ChatFormatting.GRAY),
                cx, y + ROW_HEIGHT * 2 - 12, 0xAAAAAA);

        // Providers that need no key get a green note to the right of the key box.
        if (!provider.requiresKey) {
            graphics.drawString(font,
                    Component.translatable("stalker.gui.voice.nokey")
                            .withStyle(ChatFormatting.DARK_GREEN),
                    labelX + FIELD_WIDTH + 6, y + ROW_HEIGHT * 2 + 6, 0x55FF55, false);
        }

        // Test result, wrapped over several lines.
        if (!testResult.isEmpty()) {
            // Grey while the test runs, then green if the text starts with "Working" and red
            // otherwise.
            int color = testRunning ? 0xAAAAAA
                    : testResult.startsWith("Working") ? 0x55FF55 : 0xFF5555;
            String[] lines = wrap(testResult, 58);
            int ty = y + ROW_HEIGHT * 6 + 34;
            for (int i = 0; i < lines.length; i++) {
                graphics.drawCenteredString(font, lines[i], cx, ty + i * 10, color);
            }
        }
    }

    private void drawLabel(GuiGraphics graphics, String key, int x, int y) {
        graphics.drawString(font, Component.translatable(key).withStyle(ChatFormatting.GRAY),
                x, y - 10, 0xAAAAAA, false);
    }

    /**
     * Cuts into fixed 58-character slices with no regard for word breaks, so a 130-character
     * message becomes 58 + 58 + 14.
     */
    private static String[] wrap(String text, int width) {
        if (text.length() <= width) {
            return new String[]{text};
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < text.length(); i += width) {
            lines.add(text.substring(i, Math.min(text.length(), i + width)));
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Null or blank counts as unset and gives the fallback.
     */
    private static String currentOr(String current, String fallback) {
        return current == null || current.isBlank() ? fallback : current;
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
