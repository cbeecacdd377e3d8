// Stand-in for Minecraft's text formats.
package net.minecraft;

/**
 * The ordinals differ from Minecraft's, which lists sixteen colours first.
 */
public enum ChatFormatting {
    GRAY,
    YELLOW,
    RED,
    WHITE,
    BOLD,
    ITALIC
}
