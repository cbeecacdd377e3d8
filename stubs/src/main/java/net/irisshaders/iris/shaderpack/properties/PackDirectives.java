// Stand-in for a shader pack's directives, which Iris hands to its render targets.
package net.irisshaders.iris.shaderpack.properties;

public class PackDirectives {
}
