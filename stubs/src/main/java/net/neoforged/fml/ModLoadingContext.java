// Stand-in for FML's loading context: the container of the mod being called.
package net.neoforged.fml;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    /** Stand-in only: the host makes a mod's container active while it calls into that mod. */
    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }
}
