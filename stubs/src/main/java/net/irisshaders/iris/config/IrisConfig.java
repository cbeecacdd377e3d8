// Stand-in for Iris's config: the name of the shader pack picked.
package net.irisshaders.iris.config;

import java.util.Optional;

public class IrisConfig {
    private String shaderPackName;

    public Optional<String> getShaderPackName() {
        return Optional.ofNullable(shaderPackName);
    }

    /** Stand-in only: set with the pack Iris loads. */
    public void setShaderPackName(String name) {
        shaderPackName = name;
    }
}
