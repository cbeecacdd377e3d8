// Stand-in for the pipeline Iris builds from a shader pack: its render targets and programs.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.pipeline.programs.ShaderMap;
import net.irisshaders.iris.targets.RenderTargets;

public class IrisRenderingPipeline implements WorldRenderingPipeline {
    private final RenderTargets renderTargets = new RenderTargets();
    private final ShaderMap shaderMap = new ShaderMap();

    /** No GPU here: there are no GL objects to release. */
    public void destroy() {
    }
}
