// Stand-in for Player Animator's animation processor.
package dev.kosmx.playerAnim.core.impl;

public class AnimationProcessor {
}
