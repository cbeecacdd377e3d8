// Stand-in for an Iris shader pack: its profile description.
package net.irisshaders.iris.shaderpack;

public class ShaderPack {
    private final String profileInfo;

    /** Stand-in only: a pack with this profile description. */
    public ShaderPack(String profileInfo) {
        this.profileInfo = profileInfo;
    }

    public String getProfileInfo() {
        return profileInfo;
    }
}
