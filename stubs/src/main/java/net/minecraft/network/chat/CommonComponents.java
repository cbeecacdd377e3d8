// Stand-in for Minecraft's common texts.
package net.minecraft.network.chat;

public final class CommonComponents {
    /**
     * Only four of Minecraft's common texts.
     */
    public static final Component EMPTY = Component.literal("");
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");

    private CommonComponents() {
    }
}
