// Stands in for Minecraft's font, with every character 6 pixels wide.
package net.minecraft.client.gui;

public final class Font {
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.min(text.length(), width / 6));
    }
}
