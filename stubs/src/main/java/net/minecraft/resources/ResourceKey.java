// Stand-in for Minecraft's registry key: a registry name and an id.
package net.minecraft.resources;

import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;


public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    /**
     * Makes a new key on each call, unlike Minecraft, which hands back one shared instance per
     * registry and id; equals here compares by value, so equal keys still match.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier identifier) {
        return new ResourceKey<>(registryKey.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier registryName) {
        return new ResourceKey<>(ROOT, registryName);
    }

    /** Writes the key's id; reads it back as a key of the given registry. */
    public static <T> StreamCodec<FriendlyByteBuf, ResourceKey<T>> streamCodec(ResourceKey<? extends Registry<T>> registryKey) {
        return StreamCodec.of((buf, key) -> buf.writeIdentifier(key.identifier), buf -> create(registryKey, buf.readIdentifier()));
    }

    public Identifier identifier() {
        return identifier;
    }

    public Identifier registry() {
        return registryName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registryName.equals(other.registryName) && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
