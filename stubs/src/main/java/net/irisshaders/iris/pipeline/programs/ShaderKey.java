// Stand-in for the keys of the programs an Iris pipeline builds from the shader pack.
package net.irisshaders.iris.pipeline.programs;

/**
 * Only a few of Iris's keys are here.
 */
public enum ShaderKey {
    TEXTURED,
    TEXTURED_COLOR,
    ENTITIES_CUTOUT,
    ENTITIES_EYES,
    HAND_TRANSLUCENT
}
