/*
 * Hooks the game's handling of damage event packets so that each packet, once the game has dealt
 * with it, is passed on to FightAnalyzerClient.damage.
 */
package com.torletor.fightanalyzer.mixin;

import com.torletor.fightanalyzer.FightAnalyzerClient;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {
    /**
     * At TAIL the handler runs after the method's own body, at its normal return.
     */
    @Inject(method = "handleDamageEvent", at = @At("TAIL"))
    private void fightanalyzer$damage(ClientboundDamageEventPacket packet, CallbackInfo info) {
        FightAnalyzerClient.damage(packet);
    }
}
