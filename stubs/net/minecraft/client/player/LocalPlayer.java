// Stands in for Minecraft's player on this client.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
    public LocalPlayer(String name) {
        super(name);
    }
}
