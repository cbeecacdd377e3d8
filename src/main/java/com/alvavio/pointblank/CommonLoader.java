package com.alvavio.pointblank;

import com.alvavio.pointblank.network.AimingChangeRequestPacket;
import com.alvavio.pointblank.network.ClientBoundPlayerDataSyncPacket;
import com.alvavio.pointblank.network.ClientBoundRecipeSyncPacket;
import com.alvavio.pointblank.registry.AmmoRegistry;
import com.alvavio.pointblank.registry.ExtensionRegistry;
import com.alvavio.pointblank.registry.ItemRegistry;
import com.alvavio.pointblank.registry.RecipeTypeRegistry;
import com.alvavio.pointblank.util.ModInfo;

import java.net.URISyntaxException;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/**
 * The loader-independent part of the mod's start. It keeps the platform that the running start
 * created, and answers which mods are loaded even before any start, as mixin plugins ask.
 */
public final class CommonLoader {
    private static final CommonLoader INSTANCE = new CommonLoader();

    /**
     * Volatile so that a thread reading this field, such as a mixin plugin through getModInfo,
     * sees the platform once start has set it.
     */
    private volatile Platform platform;

    private CommonLoader() {
    }

    public static CommonLoader getInstance() {
        return INSTANCE;
    }

    Platform getPlatform() {
        return platform;
    }

    /**
     * Called by each loader's start with its platform: registers the config, then completes the
     * registries and the packets, which must all be queued by then.
     */
    public void start(Platform platform) {
        // Set first, because Platform.getInstance() returns this field and gives null until then.
        // Everything below reaches the platform through that call.
        this.platform = platform;
        platform.registerConfig();
        RecipeTypeRegistry.init();
        AmmoRegistry.init();
        // Guns from the item definitions: the mod's own, then the extension packs' in file name order.
        ItemRegistry.ITEMS.registerGuns(getOwnItemDefinitions(platform));
        ExtensionRegistry.forEachPack(pack -> ItemRegistry.ITEMS.registerGuns(pack.resolve("assets/pointblank/items")));
        NetworkService networkService = platform.getNetworkService();
        networkService.registerPacket(AimingChangeRequestPacket.class, NetworkService.Direction.CLIENT_TO_SERVER,
                AimingChangeRequestPacket::encode, AimingChangeRequestPacket::decode, AimingChangeRequestPacket::handle);
        // Recipes and player data, sent to each player at login.
        networkService.registerPacket(ClientBoundRecipeSyncPacket.class, NetworkService.Direction.SERVER_TO_CLIENT,
                ClientBoundRecipeSyncPacket::encode, ClientBoundRecipeSyncPacket::decode, ClientBoundRecipeSyncPacket::handle);
        networkService.registerPacket(ClientBoundPlayerDataSyncPacket.class, NetworkService.Direction.SERVER_TO_CLIENT,
                ClientBoundPlayerDataSyncPacket::encode, ClientBoundPlayerDataSyncPacket::decode,
                ClientBoundPlayerDataSyncPacket::handle);
        // Logins; extension packs and data generation.
        platform.getEventBus().register(new CommonEventHandler());
        platform.getBootstrapEventBus().register(new CommonBootstrapEventHandler());
        // Registries complete only after every entry above is queued, and packets only after every
        // registerPacket call. Moving a registration below these calls puts it after completion.
        platform.onRegistrationCompleted();
        networkService.onRegisteringPacketsCompleted();
    }

    /**
     * The folder of the mod's own item definitions, in the folder or jar that holds its classes.
     */
    private static Path getOwnItemDefinitions(Platform platform) {
        try {
            // The code source location is the folder or jar holding this class. A location that is
            // not a valid URI fails the whole start with an IllegalStateException.
            Path modFile = Path.of(CommonLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return platform.getJarFileSystem(modFile).getPath("assets", "pointblank", "items");
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when no mod with this id is loaded.
     */
    public ModInfo getModInfo(String modId) {
        // Read once into a local, so the null check and the call use the same platform.
        Platform current = platform;
        if (current != null) {
            return current.getModInfo(modId);
        }
        // Before any start there is no platform, so the loader present on the classpath is asked
        // directly.
        return isFabric() ? getFabricModInfo(modId) : getNeoforgeModInfo(modId);
    }

    private static boolean isFabric() {
        try {
            // initialize is false, so this only tests whether the class exists and runs none of
            // its static code. Finding it means the game runs on Fabric.
            Class.forName("net.fabricmc.loader.api.FabricLoader", false, CommonLoader.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static ModInfo getFabricModInfo(String modId) {
        // An absent container gives null, matching the NeoForge path and the platform's answer.
        return FabricLoader.getInstance().getModContainer(modId)
                .map(container -> new ModInfo(modId, container.getMetadata().getVersion().getFriendlyString()))
                .orElse(null);
    }

    private static ModInfo getNeoforgeModInfo(String modId) {
        ModFileInfo modFileInfo = LoadingModList.get().getModFileById(modId);
        return modFileInfo != null ? new ModInfo(modId, modFileInfo.versionString()) : null;
    }
}
