// Stand-in for Player Animator's interface on an animated player.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.impl.animation.AnimationApplier;


public interface IAnimatedPlayer {
    AnimationApplier playerAnimator_getAnimation();
}
