// Stand-in for Minecraft's pack read from a folder (any file system, so also the root of a zip).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources extends AbstractPackResources {
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        super(location);
        this.root = root;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... paths) {
        return open(root.resolve(String.join("/", paths)));
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        return open(root.resolve(type.getDirectory()).resolve(location.getNamespace()).resolve(location.getPath()));
    }

    /** Every file under <type>/<namespace>/<path>, with its id. */
    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput resourceOutput) {
        Path namespaceRoot = root.resolve(type.getDirectory()).resolve(namespace);
        Path folder = namespaceRoot.resolve(path);
        if (!Files.isDirectory(folder)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            String relative = namespaceRoot.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
            // File names are not checked here, unlike Minecraft, which skips files whose path is
            // not a valid identifier.
            resourceOutput.accept(Identifier.fromNamespaceAndPath(namespace, relative), () -> Files.newInputStream(file));
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Path folder = root.resolve(type.getDirectory());
        if (!Files.isDirectory(folder)) {
            return Set.of();
        }
        try (Stream<Path> entries = Files.list(folder)) {
            // Folder names go in unchecked; Minecraft leaves out those that are not valid
            // namespaces.
            return entries.filter(Files::isDirectory)
                    .map(entry -> entry.getFileName().toString().replace("/", ""))
                    .collect(Collectors.toSet());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** pack.mcmeta sections are not read here. */
    @Override
    public <T> T getMetadataSection(MetadataSectionType<T> type) {
        return null;
    }

    @Override
    public void close() {
    }

    private static IoSupplier<InputStream> open(Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }
}
