// Stands in for Minecraft's damage type names.
package net.minecraft.world.damagesource;

import net.minecraft.resources.Identifier;

public final class DamageTypes {
    public static final Identifier PLAYER_ATTACK = Identifier.fromNamespaceAndPath("minecraft", "player_attack");

    private DamageTypes() {}
}
