// Stand-in for Minecraft's text component.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static Component literal(String text) {
        return () -> text;
    }
}
