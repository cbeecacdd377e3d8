// Stand-in for Minecraft's text component.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    /**
     * Resolved through the language when the text is read; %s and %1$s take the arguments.
     */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(() -> net.minecraft.locale.Language.getInstance().format(key, args));
    }
}
