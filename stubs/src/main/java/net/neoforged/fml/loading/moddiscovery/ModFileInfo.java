// Stand-in for FML's mod file info.
package net.neoforged.fml.loading.moddiscovery;

public record ModFileInfo(String modId, String versionString) {
}
