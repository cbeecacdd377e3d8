package com.alvavio.pointblank.mixin;

import software.bernie.geckolib.cache.model.GeoBone;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Bones compare and hash by identity. Two distinct bones with equal contents stay separate keys in
 * hash maps and sets.
 */
@Mixin(value = GeoBone.class, remap = false)
public class GeoBoneHashSafetyMixin {

    /**
     * @reason Compares bones by reference.
     */
    @Override
    @Overwrite
    public boolean equals(Object obj) {
        return this == obj;
    }

    /**
     * @reason Identity hashing, consistent with reference equality.
     */
    @Override
    @Overwrite
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
