// Stand-in for Blaze3D's built-in vertex formats.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * These formats carry only a name, with no vertex elements.
     */
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");

    private DefaultVertexFormat() {
    }
}
