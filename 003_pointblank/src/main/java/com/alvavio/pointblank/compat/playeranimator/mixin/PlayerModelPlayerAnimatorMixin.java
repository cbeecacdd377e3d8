/*
 * After method_62110 returns on a class_591 model, copies the render state's AnimationApplier onto
 * the model and lets it update the head, arms, legs and torso parts. When the state lacks the
 * animation-state interface, or its applier is inactive, AnimationApplier.EMPTY is stored instead.
 * That replaces whatever an earlier call left on the model.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import dev.kosmx.playerAnim.api.PartKey;
import dev.kosmx.playerAnim.impl.IMutableModel;
import dev.kosmx.playerAnim.impl.IPlayerAnimationState;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.class_10055;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class PlayerModelPlayerAnimatorMixin extends class_572<class_10055> {

    protected PlayerModelPlayerAnimatorMixin(class_630 modelPart) {
        super(modelPart);
    }

    @Inject(method = "method_62110", at = @At("RETURN"))
    private void pointblank$setupPlayerAnimation(class_10055 playerRenderState, CallbackInfo ci) {
        // The model implements IMutableModel only when that interface is mixed into class_572, as
        // HumanoidModelPlayerAnimatorMixin does; otherwise nothing changes.
        if(!(this instanceof IMutableModel)) {
            return;
        }
        if(!(playerRenderState instanceof IPlayerAnimationState)) {
            //noinspection ConstantConditions
            ((IMutableModel) this).playerAnimator$setAnimation(AnimationApplier.EMPTY);
            return;
        }

        //noinspection ConstantConditions
        AnimationApplier emote = ((IPlayerAnimationState) playerRenderState).playerAnimator$getAnimationApplier();

        if(!emote.isActive()) {
            ((IMutableModel) this).playerAnimator$setAnimation(AnimationApplier.EMPTY);
            return;
        }

        ((IMutableModel) this).playerAnimator$setAnimation(emote);

        emote.updatePart(PartKey.HEAD, this.field_3398);
        // Copies field_3398's method_32084 value into field_3394 through method_32085; it must
        // follow the HEAD update so that field_3394 receives the animated value.
        this.field_3394.method_32085(this.field_3398.method_32084());

        emote.updatePart(PartKey.RIGHT_ARM, this.field_3401);
        emote.updatePart(PartKey.LEFT_ARM, this.field_27433);
        emote.updatePart(PartKey.RIGHT_LEG, this.field_3392);
        emote.updatePart(PartKey.LEFT_LEG, this.field_3397);
        emote.updatePart(PartKey.TORSO, this.field_3391);
    }
}
