// Stand-in for NeoForge's part of a multipart entity.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;


public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    protected PartEntity(T parent) {
        super(parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
