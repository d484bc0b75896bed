// Stands in for Minecraft's key mapping: counts the presses of its key, made by its name, until the mod consumes them.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final Category category;
    private int clicks;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public static void click(String name) {
        for (KeyMapping mapping : KeyMappingHelper.mappings()) {
            if (mapping.name.equals(name)) mapping.clicks++;
        }
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /**
     * Gives "Key " and the raw key code, where Minecraft gives the bound key's localized name.
     */
    public Component getTranslatedKeyMessage() {
        return Component.literal("Key " + keyCode);
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
