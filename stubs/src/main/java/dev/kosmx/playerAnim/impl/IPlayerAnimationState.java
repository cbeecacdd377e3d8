// Stand-in for Player Animator's interface on a player render state.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.impl.animation.AnimationApplier;


public interface IPlayerAnimationState {
    void playerAnimator$setAnimationApplier(AnimationApplier animationApplier);

    AnimationApplier playerAnimator$getAnimationApplier();

    void playerAnimator$setLocalPlayer(boolean localPlayer);

    void playerAnimator$setCameraEntity(boolean cameraEntity);
}
