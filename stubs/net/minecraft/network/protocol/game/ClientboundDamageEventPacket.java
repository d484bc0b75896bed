// Stands in for Minecraft's damage packet: who was hurt, by what kind of damage, caused by whom, dealt by what.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;

public record ClientboundDamageEventPacket(int entityId, Identifier sourceType, int sourceCauseId, int sourceDirectId) {
    public DamageSource getSource(ClientLevel level) {
        return new DamageSource(sourceType, level.getEntity(sourceCauseId), level.getEntity(sourceDirectId));
    }
}
