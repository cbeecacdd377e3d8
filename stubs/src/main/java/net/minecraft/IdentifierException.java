// Stand-in for Minecraft's error for a malformed identifier.
package net.minecraft;

public class IdentifierException extends RuntimeException {
    public IdentifierException(String message) {
        super(message);
    }
}
