// Stand-in for Minecraft's net.minecraft.resources.Identifier: a "namespace:path" pair.
package net.minecraft.resources;

import net.minecraft.IdentifierException;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /**
     * Builds the id without checking either part, unlike Minecraft, which throws
     * IdentifierException on characters outside the allowed sets; withDefaultNamespace, withPath
     * and withPrefix skip that check here too.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    /**
     * "ns:path" or a bare "path" in the minecraft namespace. The namespace takes [a-z0-9_.-], the
     * path also '/'; anything else throws IdentifierException.
     */
    public static Identifier parse(String location) {
        int colon = location.indexOf(':');
        String namespace = colon < 0 ? DEFAULT_NAMESPACE : location.substring(0, colon);
        String path = location.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IdentifierException("Non [a-z0-9_.-] character in namespace or path of location: " + location);
        }
        return new Identifier(namespace, path);
    }

    public Identifier withPath(String path) {
        return new Identifier(namespace, path);
    }

    public Identifier withPrefix(String prefix) {
        return new Identifier(namespace, prefix + path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(Identifier o) {
        return toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
