/*
 * Reports every attack attempt to FightAnalyzerClient by hooking the start of
 * Minecraft.startAttack, before the game acts on the attack.
 */
package com.torletor.fightanalyzer.mixin;

import com.torletor.fightanalyzer.FightAnalyzerClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class MinecraftMixin {
    /**
     * The handler takes only callback info typed for startAttack's boolean result, and never
     * changes that result.
     */
    @Inject(method = "startAttack", at = @At("HEAD"))
    private void fightanalyzer$attack(CallbackInfoReturnable<Boolean> info) {
        FightAnalyzerClient.attack();
    }
}
