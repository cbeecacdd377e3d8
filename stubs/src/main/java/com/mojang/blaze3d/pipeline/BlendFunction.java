// Stand-in for Blaze3D's blend functions: the named ways a pipeline blends its colour in.
package com.mojang.blaze3d.pipeline;

public final class BlendFunction {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
    public static final BlendFunction ADDITIVE = new BlendFunction("additive");
    public static final BlendFunction LIGHTNING = new BlendFunction("lightning");

    private final String name;

    private BlendFunction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
