// Stand-in for Player Animator's interface on a model that holds an animation.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;


public interface IMutableModel {
    void playerAnimator$setAnimation(AnimationProcessor animation);
}
