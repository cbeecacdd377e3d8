/*
 * Connects the avatar renderer to Player Animator state in two stages. At the start of
 * extractRenderState it stores the entity's AnimationApplier, together with the frame's partial
 * tick, on the reused render state. For client players it also sets local-player and camera-entity
 * flags, and it sets the camera flag again at the end of extraction. After setupRotations it reads
 * the body part's scale, position and rotation from that stored applier and applies them to the
 * pose stack. Both hooks do nothing unless the objects implement the Player Animator interfaces.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.kosmx.playerAnim.api.PartKey;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.IPlayerAnimationState;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererPlayerAnimatorMixin {

    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
        at = @At("HEAD")
    )
    private void pointblank$injectAnimationState(Avatar avatar, AvatarRenderState reusedState, float partialTick, CallbackInfo ci) {
        // Avatars or states without the Player Animator interfaces leave the render state
        // untouched and render as vanilla does.
        if (!(avatar instanceof IAnimatedPlayer animatedPlayer)
                || !(reusedState instanceof IPlayerAnimationState playerAnimationState)) {
            return;
        }

        AnimationApplier animationApplier = animatedPlayer.playerAnimator_getAnimation();
        animationApplier.setTickDelta(partialTick);
        playerAnimationState.playerAnimator$setAnimationApplier(animationApplier);

        // Other Avatar implementations skip these flags, so the reused state keeps whatever values
        // it held before.
        if (avatar instanceof AbstractClientPlayer clientPlayer) {
            playerAnimationState.playerAnimator$setLocalPlayer(clientPlayer.isLocalPlayer());
            playerAnimationState.playerAnimator$setCameraEntity(
                clientPlayer == Minecraft.getInstance().getCameraEntity());
        }
    }

    /**
     * Recomputes the camera flag after vanilla extraction has run. This write is the value left in
     * the state when the method returns.
     */
    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
        at = @At("TAIL")
    )
    private void pointblank$injectCameraEntity(Avatar avatar, AvatarRenderState reusedState, float partialTick, CallbackInfo ci) {
        if (avatar instanceof AbstractClientPlayer clientPlayer
                && reusedState instanceof IPlayerAnimationState playerAnimationState) {
            playerAnimationState.playerAnimator$setCameraEntity(
                clientPlayer == Minecraft.getInstance().getCameraEntity());
        }
    }

    /**
     * Runs after the vanilla rotations, so the body transforms are multiplied on top of them.
     */
    @Inject(
        method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;FF)V",
        at = @At("RETURN")
    )
    private void pointblank$applyBodyTransforms(AvatarRenderState renderState, PoseStack poseStack,
        float bodyRot, float scale, CallbackInfo ci) {

        if (!(renderState instanceof IPlayerAnimationState playerAnimationState)) {
            return;
        }

        AnimationApplier bodyAnimation = playerAnimationState.playerAnimator$getAnimationApplier();
        if (!bodyAnimation.isActive()) {
            return;
        }

        // The defaults passed in are the identity (unit scale, zero offset and zero angles), so a
        // channel set to its default leaves the pose as it was.
        Vec3f scaleVec = bodyAnimation.get3DTransform(PartKey.BODY, TransformType.SCALE, new Vec3f(1f, 1f, 1f));
        poseStack.scale(scaleVec.getX(), scaleVec.getY(), scaleVec.getZ());

        Vec3f position = bodyAnimation.get3DTransform(PartKey.BODY, TransformType.POSITION, Vec3f.ZERO);
        // The extra 0.7 up, undone by the final translate, makes the rotation pivot 0.7 units
        // above the origin. The animation's position is added only to the first translate, so the
        // offset remains after the undo. For example, a Z rotation of 0.5 radians with zero
        // position tilts the body about that raised point.
        poseStack.translate(position.getX(), position.getY() + 0.7f, position.getZ());

        Vec3f rotation = bodyAnimation.get3DTransform(PartKey.BODY, TransformType.ROTATION, Vec3f.ZERO);
        // Because each mulPose multiplies on the right, vertices receive the X rotation first,
        // then Y, then Z.
        poseStack.mulPose(Axis.ZP.rotation(rotation.getZ()));
        poseStack.mulPose(Axis.YP.rotation(rotation.getY()));
        poseStack.mulPose(Axis.XP.rotation(rotation.getX()));

        poseStack.translate(0, -0.7, 0);
    }
}
