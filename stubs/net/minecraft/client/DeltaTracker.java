// Stands in for Minecraft's frame timing, which the mod's HUD element receives and does not read.
package net.minecraft.client;

public interface DeltaTracker {
}
