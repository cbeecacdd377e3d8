// Stand-in for Player Animator's modifier layer: a layer that plays the animation set on it (none here).
package dev.kosmx.playerAnim.api.layered;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
}
