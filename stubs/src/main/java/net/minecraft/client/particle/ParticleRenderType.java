// Stand-in for Minecraft's particle render type: the key of a particle group.
package net.minecraft.client.particle;

public record ParticleRenderType(String name) {
    public static final ParticleRenderType NO_RENDER = new ParticleRenderType("NO_RENDER");
}
