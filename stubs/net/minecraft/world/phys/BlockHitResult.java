// Stands in for Minecraft's block target; a swing at nothing is one of type MISS.
package net.minecraft.world.phys;

public final class BlockHitResult extends HitResult {
    public BlockHitResult(Type type) {
        super(type);
    }
}
