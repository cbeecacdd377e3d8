// Stand-in for Minecraft's model before baking.
package net.minecraft.client.resources.model;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Lacks the parent-resolving methods of Minecraft's.
 */
public interface UnbakedModel {
    BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state);
}
