// Stands in for Minecraft's button: a labelled box that the game can press.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class Button {
    public boolean active = true;
    private final Component message;
    private final OnPress onPress;
    private int x;
    private int y;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(new Button(message, onPress));
    }

    public Component getMessage() {
        return message;
    }

    public void onPress() {
        if (active) onPress.onPress(this);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        graphics.text(font, "[" + message.getString() + "]", x, y, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public record Builder(Button button) {
        /**
         * Width and height are dropped here; Minecraft keeps them as the button's size for drawing
         * and clicks.
         */
        public Builder bounds(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            return this;
        }

        public Button build() {
            return button;
        }
    }
}
