// Stand-in for Player Animator's kinds of part transform.
package dev.kosmx.playerAnim.api;

public enum TransformType {
    POSITION,
    ROTATION,
    SCALE
}
