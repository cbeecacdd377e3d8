// Stand-in for Iris's pipeline manager.
package net.irisshaders.iris.pipeline;

public class PipelineManager {
    /** No level is drawn here, so no pipeline is ever prepared. */
    public WorldRenderingPipeline getPipelineNullable() {
        return null;
    }
}
