// Stands in for Fabric API's HUD registry: keeps the HUD layers in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Identifier> LAYERS = new ArrayList<>();
    private static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>();

    private HudElementRegistry() {}

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        LAYERS.add(LAYERS.indexOf(before), id);
        ELEMENTS.put(id, element);
    }

    public static List<Identifier> layers() {
        return List.copyOf(LAYERS);
    }

    public static void reset() {
        LAYERS.clear();
        LAYERS.add(VanillaHudElements.CHAT);
        ELEMENTS.clear();
    }

    public static void draw(GuiGraphicsExtractor graphics) {
        for (Identifier id : LAYERS) {
            HudElement element = ELEMENTS.get(id);
            // Elements get a null tick counter here, where Minecraft passes a real one.
            if (element != null) element.extractRenderState(graphics, null);
        }
    }
}
