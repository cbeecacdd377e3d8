// Stand-in for Player Animator's animation, one layer of a player's animation stack.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
}
