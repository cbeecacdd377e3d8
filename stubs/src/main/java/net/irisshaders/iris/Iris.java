// Stand-in for Iris's main class: its pipeline manager, the shader pack in use and its config.
package net.irisshaders.iris;

import java.util.Optional;

import net.irisshaders.iris.config.IrisConfig;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.shaderpack.ShaderPack;

public class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();
    private static final IrisConfig IRIS_CONFIG = new IrisConfig();
    private static ShaderPack currentPack;
    private static String currentPackName;

    public static PipelineManager getPipelineManager() {
        return PIPELINE_MANAGER;
    }

    public static Optional<ShaderPack> getCurrentPack() {
        return Optional.ofNullable(currentPack);
    }

    public static String getCurrentPackName() {
        return currentPackName;
    }

    public static IrisConfig getIrisConfig() {
        return IRIS_CONFIG;
    }

    /** Stand-in only: the pack a player picked by this name and Iris loaded; a null pack is shaders off. */
    public static void setCurrentPack(String name, ShaderPack pack) {
        currentPackName = name;
        currentPack = pack;
        IRIS_CONFIG.setShaderPackName(name);
    }
}
