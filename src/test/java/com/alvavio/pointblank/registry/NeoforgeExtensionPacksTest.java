/*
 * Checks that on NeoForge the extension packs reach the game through the AddPackFindersEvent as a
 * DelegatingPackResources, and that a texture in a folder pack can be read back through it. The
 * NeoForge host is started on a game folder holding one pack. The event is then posted on the
 * started container's bus.
 */
package com.alvavio.pointblank.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.alvavio.pointblank.platform.neoforge.DelegatingPackResources;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.fml.NeoforgeHost;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoforgeExtensionPacksTest {
    @TempDir
    Path gameDir;

    @Test
    void packFindersEventAddsTheExtensionPacksAsOneDelegatingPack() throws Exception {
        Path texture = gameDir.resolve("pointblank/a_pack/assets/pointblank/textures/gun.txt");
        Files.createDirectories(texture.getParent());
        // The pack folder gets an ext.json holding an empty object, the same file every pack in
        // these tests is given.
        Files.writeString(gameDir.resolve("pointblank/a_pack/ext.json"), "{}");
        Files.writeString(texture, "gun");
        NeoforgeHost.Started started = NeoforgeHost.start(gameDir);

        List<RepositorySource> sources = new ArrayList<>();
        // The finders are only collected here; packs are added when loadPacks runs below.
        started.container().getEventBus().post(new AddPackFindersEvent(sources::add));
        List<Pack> packs = new ArrayList<>();
        sources.forEach(source -> source.loadPacks(packs::add));

        // Only the first pack is checked, and it must be the delegating type; assertInstanceOf
        // returns it already cast.
        PackResources resources = assertInstanceOf(DelegatingPackResources.class, packs.get(0).open());
        try (InputStream in = resources.getResource(PackType.CLIENT_RESOURCES,
                Identifier.fromNamespaceAndPath("pointblank", "textures/gun.txt")).get()) {
            assertEquals("gun", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Closed by hand, and only reached when the read above succeeds.
        resources.close();
    }
}
