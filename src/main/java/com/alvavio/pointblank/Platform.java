/*
 * This is the boundary between shared code and the loader. CommonLoader.start stores the one
 * implementation a loader's start creates, and getInstance returns it from then on. Shared code
 * reaches the registries, both event buses, networking, config, packs, key mappings and mod
 * lookups only through it. Start calls registerConfig first, fills the registries through the
 * RegistryService getters, and ends with onRegistrationCompleted.
 */
package com.alvavio.pointblank;

import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.input.KeyModifierType;
import com.alvavio.pointblank.util.JarFileSystem;
import com.alvavio.pointblank.util.ModInfo;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * What the mod needs from the loader it runs on. Each loader's start creates one implementation.
 */
public interface Platform {

    /**
     * The platform the running start created, or null before any start.
     */
    static Platform getInstance() {
        // The field read here is volatile, so a platform set by start is seen from any thread.
        return CommonLoader.getInstance().getPlatform();
    }

    /**
     * CommonLoader.start calls this first, before any registry is initialised.
     */
    void registerConfig();

    /**
     * Stores a changed option in the loader's config. Answers false where the loader keeps no such
     * config.
     */
    default boolean setCommonConfigValue(String optionName, Object value) {
        // Config.store ignores this answer.
        return false;
    }

    BlockBehaviour.Properties createBlockProperties();

    Item.Properties createItemProperties();

    boolean isClientSide();

    /**
     * Game events such as logins and client ticks arrive here.
     */
    EventBus getEventBus();

    /**
     * Setup events arrive here, such as adding pack finders, gathering data, client setup and
     * key-mapping registration.
     */
    EventBus getBootstrapEventBus();

    Path getGameDir();

    PackResources createDelegatingPackResources(PackLocationInfo info, PackMetadataSection packMeta,
            List<? extends PackResources> packs);

    Pack.ResourcesSupplier createPackResourceSupplier(PackResources packResources);

    NetworkService getNetworkService();

    /**
     * Called after every registry init and packet registration in start, and before
     * onRegisteringPacketsCompleted.
     */
    void onRegistrationCompleted();

    /**
     * Each registry getter queues entries and returns a supplier that gives the entry once it is
     * registered.
     */
    RegistryService<BlockEntityType<?>> getBlockEntityTypeRegistry();

    RegistryService<Block> getBlockRegistryService();

    RegistryService<RecipeType<?>> getRecipeTypeRegistryService();

    RegistryService<RecipeSerializer<?>> getRecipeSerializerService();

    RegistryService<EntityType<?>> getEntityTypeRegistryService();

    RegistryService<DataComponentType<?>> getDataComponentTypeRegistry();

    RegistryService<MenuType<?>> getMenuTypeRegistry();

    RegistryService<SoundEvent> getSoundRegistry();

    RegistryService<ParticleType<?>> getParticleTypeRegistry();

    RegistryService<Item> getItemRegistry();

    RegistryService<CreativeModeTab> getCreativeModeTabRegistry();

    RegistryService<VillagerProfession> getVillagerProfessionRegistry();

    RegistryService<PoiType> getPoiTypeRegistry();

    boolean isClientThread();

    /**
     * Callers treat null as meaning the mod is not loaded.
     */
    ModInfo getModInfo(String modId);

    /**
     * CommonLoader passes the folder or jar holding the mod's classes, then reads
     * assets/pointblank/items inside it.
     */
    JarFileSystem getJarFileSystem(Path... segments);

    CompoundTag getPersistentData(Player player);

    Identifier parseRecipeIdentifier(String location);

    Function<ItemDisplayContext, ItemTransforms> getItemTransforms(Player player, ItemStack itemStack);

    Entity getParentEntity(Entity entity);

    /**
     * The settings key is created here with KeyModifierType.NONE.
     */
    KeyMapping createKeyMappingWithModifier(String name, int keyCode, String category, KeyModifierType modifier);

    boolean isKeyWithModifierDown(KeyMapping keyMapping, KeyModifierType modifier);

    boolean supportsKeyModifiers();

    <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(BlockEntityType.BlockEntitySupplier<T> factory,
            Block... blocks);
}
