// Stand-in for Iris's depth buffer formats.
package net.irisshaders.iris.gl.texture;

/**
 * This stub has no constants, unlike Iris's enum.
 */
public enum DepthBufferFormat {
}
