/*
 * Hooks two methods of class_1007 to pass player-animation data through rendering. At the head of
 * method_62604 it takes the AnimationApplier from the IAnimatedPlayer, sets its tick delta, and
 * stores it on the IPlayerAnimationState together with local-player and camera-entity flags. At
 * the tail of method_62604 the camera flag is set again. When method_4212 returns, that applier is
 * read back from the state and its BODY transforms are applied to the class_4587, so method_62604
 * must fill the state first.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import dev.kosmx.playerAnim.api.PartKey;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.IPlayerAnimationState;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class AvatarRendererPlayerAnimatorMixin {

    @Inject(method = "method_62604", at = @At("HEAD"))
    private void pointblank$injectAnimationState(class_11890 avatar, class_10055 playerRenderState, float partialTick, CallbackInfo ci) {

        // If either interface is missing, this hook leaves the state untouched; the casts below
        // depend on these checks.
        if(!(avatar instanceof IAnimatedPlayer)
                || !(playerRenderState instanceof IPlayerAnimationState)) {
            return;
        }

        //noinspection ConstantConditions
        IAnimatedPlayer animatedPlayer = (IAnimatedPlayer) avatar;
        AnimationApplier playerAnimation = animatedPlayer.playerAnimator_getAnimation();
        playerAnimation.setTickDelta(partialTick);

        //noinspection ConstantConditions
        IPlayerAnimationState animationState = (IPlayerAnimationState) playerRenderState;
        animationState.playerAnimator$setAnimationApplier(playerAnimation);
        // Casting to Object lets the instanceof compile whatever the declared relation between
        // class_11890 and class_742.
        if((Object) avatar instanceof class_742 clientPlayer) {
            animationState.playerAnimator$setLocalPlayer(clientPlayer.method_7340());
            animationState.playerAnimator$setCameraEntity(clientPlayer == class_310.method_1551().method_1560());
        }
    }

    @Inject(method = "method_62604", at = @At("TAIL"))
    private void pointblank$injectCameraEntity(class_11890 avatar, class_10055 playerRenderState, float partialTick, CallbackInfo ci) {
        // Recomputes the camera-entity flag by identity after the target's body has run, so this
        // is the value left on the state.
        if ((Object) avatar instanceof class_742 clientPlayer && playerRenderState instanceof IPlayerAnimationState) {
            //noinspection ConstantConditions
            ((IPlayerAnimationState) playerRenderState).playerAnimator$setCameraEntity(clientPlayer == class_310.method_1551().method_1560());
        }
    }

    @Inject(method = "method_4212", at = @At("RETURN"))
    private void pointblank$applyBodyTransforms(class_10055 playerRenderState, class_4587 poseStack, float bodyRot, float renderScale, CallbackInfo ci) {
        if (!(playerRenderState instanceof IPlayerAnimationState)) {
            return;
        }
        //noinspection ConstantConditions
        AnimationApplier animationApplier = ((IPlayerAnimationState) playerRenderState).playerAnimator$getAnimationApplier();

        // With an inactive applier the pose stack is left as the target method made it.
        if(!animationApplier.isActive()) {
            return;
        }

        //apply body transforms to lower body

        // Apply scale
        Vec3f scale = animationApplier.get3DTransform(PartKey.BODY, TransformType.SCALE, new Vec3f(1F, 1F, 1F));
        poseStack.method_22905(scale.getX(), scale.getY(), scale.getZ());

        // Apply position offset
        Vec3f pos = animationApplier.get3DTransform(PartKey.BODY, TransformType.POSITION, Vec3f.ZERO);

        // The same 0.7 is passed negated to method_22904 after the rotations, so the two values
        // must change together; e.g. pos Y 0.2 sends 0.9 up, then 0.7 down, leaving 0.2.
        float offset = 0.7f;

        // Lift the pivot before rotating the body
        poseStack.method_46416(pos.getX(), pos.getY()+offset, pos.getZ());

        // Apply rotation
        Vec3f rot = animationApplier.get3DTransform(PartKey.BODY, TransformType.ROTATION, Vec3f.ZERO);
        // The order is Z, Y, X; rotations do not commute, so reordering these lines changes the
        // pose when two or more angles are non-zero.
        poseStack.method_22907(class_7833.field_40718.rotation(rot.getZ()));
        poseStack.method_22907(class_7833.field_40716.rotation(rot.getY()));
        poseStack.method_22907(class_7833.field_40714.rotation(rot.getX()));

        // Move the pivot back down
        poseStack.method_22904(0, -0.7, 0);
    }
}
