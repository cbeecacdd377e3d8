package com.alvavio.pointblank.util;

/**
 * A loaded mod's id and version.
 */
public record ModInfo(String modId, String version) {
}
