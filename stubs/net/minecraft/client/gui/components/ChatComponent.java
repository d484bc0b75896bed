// Stands in for Minecraft's chat: keeps the messages shown to the player.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    /**
     * This stub keeps every message, unlike Minecraft's chat, which drops the oldest beyond its
     * history limit.
     */
    public void addClientSystemMessage(Component message) {
        messages.add(message);
    }

    public List<Component> messages() {
        return messages;
    }
}
