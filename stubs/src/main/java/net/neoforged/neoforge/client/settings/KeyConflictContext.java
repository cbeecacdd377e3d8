// Stand-in for NeoForge's key conflict contexts.
package net.neoforged.neoforge.client.settings;

/**
 * Lacks NeoForge's GUI context.
 */
public enum KeyConflictContext {
    UNIVERSAL,
    IN_GAME
}
