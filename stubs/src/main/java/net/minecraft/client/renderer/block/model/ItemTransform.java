// Stand-in for Minecraft's item transform for one display context.
package net.minecraft.client.renderer.block.model;

import org.joml.Vector3fc;


public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
}
