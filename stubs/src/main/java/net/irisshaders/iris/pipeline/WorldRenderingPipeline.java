// Stand-in for the rendering pipeline Iris builds for a dimension.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
}
