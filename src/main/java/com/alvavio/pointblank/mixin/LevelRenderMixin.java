/*
 * Hooks the start of LevelRenderer.renderLevel to store the frame's projection matrix in
 * RenderUtil and post a RenderLevelEvent.Pre carrying the inverse of the frustum matrix, so
 * listeners run before the level is rendered.
 */
package com.alvavio.pointblank.mixin;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.render.RenderUtil;
import com.alvavio.pointblank.event.RenderLevelEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Publishes camera matrices at renderLevel HEAD, before any level geometry is drawn.
 */
@Mixin(LevelRenderer.class)
public class LevelRenderMixin {
    
    @Inject(method = "renderLevel", at = @At("HEAD"))
    private void onRenderLevel(GraphicsResourceAllocator graphicsResourceAllocator, DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, Matrix4f frustumMatrix, Matrix4f projectionMatrix, Matrix4f cullingProjectionMatrix, GpuBufferSlice shaderFog, Vector4f fogColor, boolean renderSky, CallbackInfo ci) {
        // Cache the projection matrix
        RenderUtil.setProjectionMatrix(projectionMatrix);
        // A copy is inverted because JOML's invert() works in place; inverting frustumMatrix
        // itself would change the matrix renderLevel goes on to use.
        Matrix4f inverseFrustumMatrix = new Matrix4f(frustumMatrix).invert();
        Platform.getInstance().getEventBus().postEvent(new RenderLevelEvent.Pre(inverseFrustumMatrix));
    }
}
