// Stand-in for Minecraft's texture atlas sprite.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
