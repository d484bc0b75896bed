// Stands in for Minecraft's client packet listener, the target of the mod's damage mixin.
package net.minecraft.client.multiplayer;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;

public final class ClientPacketListener {
    public void handleDamageEvent(ClientboundDamageEventPacket packet) {
        Knot.inject("handleDamageEvent", "TAIL", packet);
    }
}
