// Stands in for Minecraft's GUI drawing: keeps what is drawn as lines of text instead of pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> lines = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add(String.format(Locale.ROOT, "fill %d,%d %d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        lines.add(String.format(Locale.ROOT, "text %d,%d #%08X %s", x, y, color, text));
    }

    /**
     * No wrapping happens here: the whole text becomes one line, where Minecraft breaks it at the
     * width.
     */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        text(font, text.getString(), x, y, color, false);
    }

    /**
     * Clips nothing in this stub, unlike Minecraft, which limits drawing to the box.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public List<String> lines() {
        return lines;
    }
}
