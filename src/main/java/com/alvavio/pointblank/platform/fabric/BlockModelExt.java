package com.alvavio.pointblank.platform.fabric;

/**
 * What BlockModelMixin adds to every block model: its baking context.
 */
public interface BlockModelExt {
    /**
     * Must never return null, because callers use the result without a check.
     */
    BlockModelBakingContext getPointBlankCustomData();
}
