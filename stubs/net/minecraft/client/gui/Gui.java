// Stands in for Minecraft's GUI: the open screen and the HUD, drawn in a 640 x 360 window.
package net.minecraft.client.gui;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * Only stores and initializes the new screen; Minecraft's setScreen also calls removed() on
     * the one it replaces.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(minecraft, 640, 360);
    }

    public List<String> render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(640, 360);
        HudElementRegistry.draw(graphics);
        if (screen != null) screen.extractRenderState(graphics, 0, 0, 0F);
        return graphics.lines();
    }

    public static final class Hud {
        public boolean hidden;
        private final ChatComponent chat = new ChatComponent();

        public boolean isHidden() {
            return hidden;
        }

        public ChatComponent getChat() {
            return chat;
        }
    }
}
