// Stand-in for Player Animator's model part keys.
package dev.kosmx.playerAnim.api;

public enum PartKey {
    HEAD,
    BODY,
    TORSO,
    RIGHT_ARM,
    LEFT_ARM,
    RIGHT_LEG,
    LEFT_LEG
}
