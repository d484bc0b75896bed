// Stands in for Minecraft's client: its player, level, crosshair target and GUI, and the attack, tick
// and stop that Fabric and the mod's mixins hook into.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;

public final class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean startAttack() {
        Knot.inject("startAttack", "HEAD");
        return false;
    }

    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.accept(this));
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(listener -> listener.accept(this));
    }
}
