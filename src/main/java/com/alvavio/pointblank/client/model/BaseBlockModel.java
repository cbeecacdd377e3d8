package com.alvavio.pointblank.client.model;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * The model of one of the mod's animated blocks, with the bones that glow while their condition
 * holds for the block entity.
 */
public abstract class BaseBlockModel<T extends BlockEntity & GeoAnimatable> extends GeoModel<T> {
    private final Map<String, Predicate<BlockEntity>> glowingParts;

    protected BaseBlockModel(Map<String, Predicate<BlockEntity>> glowingParts) {
        // Map.copyOf makes an immutable copy, so later changes to the caller's map never reach the
        // model. It throws on null keys or values.
        this.glowingParts = Map.copyOf(glowingParts);
    }

    /**
     * Bone names, each with the condition under which it glows.
     */
    public Map<String, Predicate<BlockEntity>> getGlowingParts() {
        return glowingParts;
    }
}
