// Stands in for Minecraft's damage source.
package net.minecraft.world.damagesource;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public final class DamageSource {
    private final Identifier type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(Identifier type, Entity causingEntity, Entity directEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
    }

    public boolean is(Identifier type) {
        return this.type.equals(type);
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }
}
