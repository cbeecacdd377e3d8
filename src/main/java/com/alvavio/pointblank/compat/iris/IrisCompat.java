package com.alvavio.pointblank.compat.iris;

import com.alvavio.pointblank.CommonLoader;
import com.alvavio.pointblank.client.render.BufferSourceProvider;
import com.alvavio.pointblank.client.render.RenderTypeProvider;

/**
 * What the mod asks about the Iris shader mod. This implementation answers for a game without
 * Iris and loads no Iris class: no shader pack, no shadow pass, no Iris providers. With Iris
 * loaded the instance is an {@link IrisLoadedCompat}.
 */
public class IrisCompat {

    /**
     * IrisLoadedCompat is reached only through its factory, whose declared type is this class, so
     * a game without Iris never loads it, nor the Iris classes it uses.
     */
    private static final IrisCompat INSTANCE = CommonLoader.getInstance().getModInfo("iris") != null
            ? IrisLoadedCompat.create() : new IrisCompat();

    public static IrisCompat getInstance() {
        return INSTANCE;
    }

    /**
     * Without Iris every answer here is a constant, so callers can ask without checking for Iris
     * first.
     */
    public boolean isShaderPackEnabled() {
        return false;
    }

    /**
     * True while Iris renders its shadow map.
     */
    public boolean isRenderingShadow() {
        return false;
    }

    /**
     * Null when Iris offers no buffer source; callers then use the default one.
     */
    public BufferSourceProvider getBufferSourceProvider() {
        return null;
    }

    /**
     * Null when Iris offers no render type provider; callers then use the default one.
     */
    public RenderTypeProvider getRenderTypeProvider() {
        return null;
    }
}
