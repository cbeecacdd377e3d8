/*
 * Checks that starting the Fabric host registers gun items from extension pack definition files.
 * The mod's own items come first, then pack guns in file name order, each under namespace
 * pointblank in both the mod's item list and the game's item registry. The test writes a folder
 * pack and a zip pack whose items folders mix guns, a grenade and a malformed file. It then checks
 * which names are registered, which guns may go in the offhand, and which cooldown and aiming
 * values come from a definition or fall back.
 */
package com.alvavio.pointblank.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.item.GunItem;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.FabricHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunDefinitionsTest {
    /**
     * Definition files live under this path inside each pack.
     */
    private static final String ITEMS = "assets/pointblank/items/";

    @TempDir
    Path gameDir;

    /**
     * A folder pack and a zip pack, each with a gun; the zip pack also defines a gun of each name
     * that comes before it (the mod's own m4a1, the folder pack's pistol), which are not taken.
     */
    @Test
    void startRegistersTheModsOwnGunThenThePacksGunsInFileNameOrder() throws Exception {
        // a_pack holds a pistol with every value set, a grenade whose type is not gun, and
        // broken.json, whose JSON stops mid-object; neither of the last two may appear among the
        // registered names.
        ExtensionPacksTest.write(gameDir.resolve("pointblank/a_pack"), Map.of("ext.json", "{}",
                ITEMS + "pistol.json", """
                        {"type": "gun", "name": "pistol", "drawCooldownDuration": 500, "hideCooldownDuration": 400,
                         "fireCooldownDuration": 100, "reloadCooldownDuration": 2000,
                         "aimingEnabled": false, "dualWieldingEnabled": false}""",
                ITEMS + "grenade.json", "{\"type\": \"grenade\", \"name\": \"grenade\"}",
                ITEMS + "broken.json", "{\"type\": \"gun\", \"name\": "));
        // Only rifle from the zip is expected to be new, so the pistol checked below keeps
        // a_pack's values rather than the zip pistol's empty ones.
        try (FileSystem zip = FileSystems.newFileSystem(gameDir.resolve("pointblank/b_pack.zip"), Map.of("create", "true"))) {
            ExtensionPacksTest.write(zip.getPath("/"), Map.of("ext.json", "{}",
                    ITEMS + "rifle.json", "{\"type\": \"gun\", \"name\": \"rifle\"}",
                    ITEMS + "m4a1.json", "{\"type\": \"gun\", \"name\": \"m4a1\", \"dualWieldingEnabled\": false}",
                    ITEMS + "pistol.json", "{\"type\": \"gun\", \"name\": \"pistol\"}"));
        }
        FabricHost.start(gameDir);

        // The key order shows registration order: ammocreative and m4a1 from the mod, then pistol
        // and rifle by file name, with no grenade and nothing from broken.json.
        assertEquals(List.of("ammocreative", "m4a1", "pistol", "rifle"),
                List.copyOf(ItemRegistry.ITEMS.getItemsByName().keySet()));
        GunItem m4a1 = gun("m4a1");
        GunItem pistol = gun("pistol");
        GunItem rifle = gun("rifle");
        // rifle leaves dualWieldingEnabled out and may go in the offhand, while the pistol's false
        // forbids it; m4a1 stays allowed because the zip's m4a1, which sets false, is not the one
        // registered.
        assertTrue(GunItem.canBePlacedInOffhand(new ItemStack(m4a1)));
        assertTrue(GunItem.canBePlacedInOffhand(new ItemStack(rifle)));
        assertFalse(GunItem.canBePlacedInOffhand(new ItemStack(pistol)));

        // The definition's values, and today's values where it has none.
        assertEquals(List.of(500L, 400L, 100L, 2000L, false),
                List.of(pistol.getDrawCooldownDuration(null, null, null), pistol.getHideCooldownDuration(null, null, null),
                        pistol.getFireCooldownDuration(null, null, null), pistol.getReloadCooldownDuration(null, null, null),
                        pistol.isAimingEnabled()));
        // m4a1 is the mod's own gun, so no pack value applies: all four cooldowns are 0 and aiming
        // is enabled.
        assertEquals(List.of(0L, 0L, 0L, 0L, true),
                List.of(m4a1.getDrawCooldownDuration(null, null, null), m4a1.getHideCooldownDuration(null, null, null),
                        m4a1.getFireCooldownDuration(null, null, null), m4a1.getReloadCooldownDuration(null, null, null),
                        m4a1.isAimingEnabled()));
    }

    /** The registered gun, also in the game's item registry under the mod's name. */
    private static GunItem gun(String name) {
        GunItem gun = (GunItem) ItemRegistry.ITEMS.getItemsByName().get(name).get();
        assertSame(gun, BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("pointblank", name)));
        return gun;
    }
}
