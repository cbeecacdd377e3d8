// Stand-in for Minecraft's data generator: runs the providers added to it into one pack folder.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    /** A provider added with run false is left out. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            providers.add(provider);
        }
        return provider;
    }

    /**
     * Writes every file; Minecraft's hash cache skips unchanged ones.
     */
    public void run() {
        CompletableFuture.allOf(providers.stream()
                .map(provider -> provider.run(CachedOutput.NO_CACHE))
                .toArray(CompletableFuture[]::new)).join();
    }
}
