package com.alvavio.pointblank.feature;

/**
 * Something a gun can do or show beyond its base, read from the gun's definition.
 */
public interface Feature {
}
