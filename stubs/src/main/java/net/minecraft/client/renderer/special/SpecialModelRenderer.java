// Stand-in for Minecraft's renderer of a special (code-drawn) item model.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
}
