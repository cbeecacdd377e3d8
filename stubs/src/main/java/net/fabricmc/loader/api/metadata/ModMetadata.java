// Stand-in for Fabric Loader's mod metadata.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/**
 * Fabric's metadata also gives the id, name and more; this one gives only the version.
 */
public interface ModMetadata {
    Version getVersion();
}
