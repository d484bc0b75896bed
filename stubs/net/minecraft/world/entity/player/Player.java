// Stands in for Minecraft's player: health and game mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    public float health = 20F;
    public boolean spectator;

    public Player(String name) {
        super(name);
    }

    public boolean isDeadOrDying() {
        return health <= 0F;
    }

    public boolean isSpectator() {
        return spectator;
    }
}
