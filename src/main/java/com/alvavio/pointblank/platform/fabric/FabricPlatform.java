/*
 * Adapts the mod's platform-neutral Platform interface to Fabric: common events are bridged to
 * Fabric callbacks, registrations are held in per-registry services and flushed into the built-in
 * registries later, and client, config, resource and path helpers wrap Fabric Loader and Minecraft
 * calls. Two static maps, filled once in the static initializer, tell the main FabricEventBus
 * which Fabric events back each common event class and how to wrap a common EventListener as the
 * matching Fabric callback. The registry services returned by the getters only store suppliers;
 * nothing reaches the game registries until onRegistrationCompleted runs, so that call must come
 * after all register calls.
 */
package com.alvavio.pointblank.platform.fabric;

import com.mojang.blaze3d.platform.InputConstants;
import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.RegistryService;
import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.EventListener;
import com.alvavio.pointblank.event.InputEvent;
import com.alvavio.pointblank.event.ModConfigEvent;
import com.alvavio.pointblank.event.PlayerEvent;
import com.alvavio.pointblank.event.ServerAboutToStartEvent;
import com.alvavio.pointblank.event.ServerStartedEvent;
import com.alvavio.pointblank.event.VillagerTradesEvent;
import com.alvavio.pointblank.input.KeyModifierType;
import com.alvavio.pointblank.mixin.SpecialModelWrapperAccessor;
import com.alvavio.pointblank.util.JarFileSystem;
import com.alvavio.pointblank.util.ModInfo;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;

public class FabricPlatform implements Platform {
	/**
	 * Per-thread flag that isClientThread falls back on; the overridden initialValue gives FALSE
	 * rather than null, so the unboxing in isClientThread cannot fail on threads that never set
	 * it.
	 */
	public static final ThreadLocal<Boolean> isClientThread = new ThreadLocal<>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE; // default value
        }
    };

	/**
	 * Maps a common event class to the Fabric events that must be listened to for it; one common
	 * event can need several, as the interaction event spans four callbacks.
	 */
	private static final Map<Class<? extends CustomEvent>, List<Event<?>>> 
	    CUSTOM_EVENT_TO_FABRIC_EVENT_MAP = new HashMap<>();

	/**
	 * Maps a Fabric event to a factory that wraps a common EventListener in that event's callback
	 * type; each callback builds the common event, hands it to the listener and turns the event's
	 * state into the Fabric return value.
	 */
	private static final Map<Event<?>, Function<EventListener, Object>> 
	   FABRIC_EVENT_TO_LISTENER_FACTORY_MAP;

	static {
		// Using an entity or an item and attacking a block or an entity are all reported as the
		// same interaction event, so a listener cannot tell which of the four fired.
		CUSTOM_EVENT_TO_FABRIC_EVENT_MAP.put(InputEvent.InteractionKeyMappingTriggered.class, List.of(
				UseEntityCallback.EVENT, 
				UseItemCallback.EVENT, 
				AttackBlockCallback.EVENT, 
				AttackEntityCallback.EVENT));

		CUSTOM_EVENT_TO_FABRIC_EVENT_MAP.put(ServerAboutToStartEvent.class, List.of(
				ServerLifecycleEvents.SERVER_STARTING));

		CUSTOM_EVENT_TO_FABRIC_EVENT_MAP.put(ServerStartedEvent.class, List.of(
				ServerLifecycleEvents.SERVER_STARTED));

		CUSTOM_EVENT_TO_FABRIC_EVENT_MAP.put(PlayerEvent.HarvestCheck.class, List.of(
				PlayerBlockBreakEvents.BEFORE));

		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP = new HashMap<>();

		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP.put(UseEntityCallback.EVENT, commonEventListener -> new UseEntityCallback() {

			@Override
			public InteractionResult interact(Player player, Level world, InteractionHand hand, Entity entity,
					EntityHitResult hitResult) {
				InputEvent.InteractionKeyMappingTriggered inputEvent = new InputEvent.InteractionKeyMappingTriggered(
						player);
				commonEventListener.handleEvent(inputEvent);
				// A canceled event returns CONSUME, which ends the interaction; PASS lets Fabric
				// go on to other callbacks and the normal behaviour.
				return inputEvent.isCanceled() ? InteractionResult.CONSUME : InteractionResult.PASS;
			}
		});

		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP.put(UseItemCallback.EVENT, commonEventListener -> new UseItemCallback() {

			@Override
			public InteractionResult interact(Player player, Level world, InteractionHand hand) {
				final InputEvent.InteractionKeyMappingTriggered inputEvent = new InputEvent.InteractionKeyMappingTriggered(
						player);
				commonEventListener.handleEvent(inputEvent);
				return inputEvent.isCanceled() ? InteractionResult.CONSUME : InteractionResult.PASS;
			}
		});

		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP.put(AttackBlockCallback.EVENT, commonEventListener -> new AttackBlockCallback() {

			@Override
			public InteractionResult interact(Player player, Level world, InteractionHand hand, BlockPos pos,
					Direction direction) {
				final InputEvent.InteractionKeyMappingTriggered inputEvent = new InputEvent.InteractionKeyMappingTriggered(
						player);
				commonEventListener.handleEvent(inputEvent);
				// Unlike the other three callbacks, a canceled block attack returns FAIL rather
				// than CONSUME; either way the result is not PASS, so the attack is not carried
				// further.
				return inputEvent.isCanceled() ? InteractionResult.FAIL: InteractionResult.PASS;
			}
		});

		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP.put(AttackEntityCallback.EVENT, commonEventListener -> new AttackEntityCallback() {

			@Override
			public InteractionResult interact(Player player, Level world, InteractionHand hand, Entity entity,
					EntityHitResult hitResult) {
				final InputEvent.InteractionKeyMappingTriggered inputEvent = new InputEvent.InteractionKeyMappingTriggered(
						player);
				commonEventListener.handleEvent(inputEvent);
				return inputEvent.isCanceled() ? InteractionResult.CONSUME: InteractionResult.PASS;
			}
		});

		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP.put(ServerLifecycleEvents.SERVER_STARTING, 
				commonEventListener -> new ServerLifecycleEvents.ServerStarting() {

					@Override
					public void onServerStarting(MinecraftServer server) {						
						final ServerAboutToStartEvent event = new ServerAboutToStartEvent(server);
						commonEventListener.handleEvent(event);						
						// Villager trade events are posted right after the about-to-start event,
						// once for each server start, while the server is still starting.
						handleVillagerTrades(commonEventListener, server);
					}
				});
		
		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP.put(ServerLifecycleEvents.SERVER_STARTED, 
				commonEventListener -> new ServerLifecycleEvents.ServerStarted() {

					@Override
					public void onServerStarted(MinecraftServer server) {
						// Only notifies the listener; nothing the listener sets on the event is
						// returned to Fabric.
						final ServerStartedEvent event = new ServerStartedEvent(server);
						commonEventListener.handleEvent(event);
					}
				});
		
		FABRIC_EVENT_TO_LISTENER_FACTORY_MAP.put(PlayerBlockBreakEvents.BEFORE,  
				commonEventListener -> new PlayerBlockBreakEvents.Before() {

					@Override
					public boolean beforeBlockBreak(Level world, Player player, BlockPos pos, BlockState state,
							BlockEntity blockEntity) {
						// The check starts as harvestable (true); BEFORE cancels the break on a
						// false return, so the block breaks unless a listener sets canHarvest to
						// false.
						PlayerEvent.HarvestCheck event = new PlayerEvent.HarvestCheck(player, state, true);
						commonEventListener.handleEvent(event);
						return event.canHarvest();
					}


		});
	}

	/**
	 * Bus returned by getEventBus, built on both static maps so a subscription to a common event
	 * can reach the Fabric events mapped above.
	 */
	private final FabricEventBus eventBus = new FabricEventBus(
			CUSTOM_EVENT_TO_FABRIC_EVENT_MAP, 
			FABRIC_EVENT_TO_LISTENER_FACTORY_MAP);

	/**
	 * Separate bus built on empty maps, so no common event class is mapped to a Fabric event
	 * through it.
	 */
	private final FabricEventBus bootstrapEventBus = new FabricEventBus(new HashMap<>(), new HashMap<>());
	
	/**
	 * Posts one VillagerTradesEvent per registered villager profession, each carrying a fresh map
	 * from trade level to an empty list that listeners can fill. The loop runs i from 1 while
	 * below 6, so levels 1 to 5 each get an empty list, five lists per profession. A profession
	 * whose registry key cannot be found is skipped.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void handleVillagerTrades(EventListener commonEventListener,
			MinecraftServer server) {
		
	    for (VillagerProfession prof : BuiltInRegistries.VILLAGER_PROFESSION) {
	        ResourceKey<VillagerProfession> profKey =
	            BuiltInRegistries.VILLAGER_PROFESSION
	                             .getResourceKey(prof)
	                             .orElse(null);
	        if (profKey == null) {
	            continue;
	        }
	        Int2ObjectMap map = new Int2ObjectOpenHashMap();
	        for(int i = 1; i < 6; i++) {
                map.put(i, new ArrayList<>());
            }
	        // Each profession gets its own map, so trades added for one never appear under
	        // another.
	        VillagerTradesEvent villagerTradesEvent = new VillagerTradesEvent(map, profKey);
	        Platform.getInstance().getEventBus().postEvent(villagerTradesEvent);
	    }
	    
	}


	/**
	 * One deferred registry service per game registry; the getters below hand them out and
	 * onRegistrationCompleted flushes them.
	 */
	private final FabricRegistryService<BlockEntityType<?>> blockEntityTypeRegistryService 
	    = new FabricRegistryService<>(BuiltInRegistries.BLOCK_ENTITY_TYPE);
	private final FabricBlockRegistryService blockRegistryService 
	    = new FabricBlockRegistryService(BuiltInRegistries.BLOCK);
	private final FabricRegistryService<RecipeType<?>> recipeTypeRegistryService 
	    = new FabricRegistryService<>(BuiltInRegistries.RECIPE_TYPE);
	private final FabricRegistryService<RecipeSerializer<?>> recipeSerializerService 
	    = new FabricRegistryService<>(BuiltInRegistries.RECIPE_SERIALIZER);
	private final FabricRegistryService<EntityType<?>> entityTypeRegistryService
		= new FabricRegistryService<>(BuiltInRegistries.ENTITY_TYPE);
	private final FabricRegistryService<DataComponentType<?>> dataComponentTypeRegistry
	    = new FabricRegistryService<>(BuiltInRegistries.DATA_COMPONENT_TYPE);
	private final FabricRegistryService<MenuType<?>> menuTypeRegistry
	    = new FabricRegistryService<>(BuiltInRegistries.MENU);
	private final FabricRegistryService<SoundEvent> soundRegistry
	    = new FabricRegistryService<>(BuiltInRegistries.SOUND_EVENT);
	private final FabricRegistryService<ParticleType<?>> particleTypeRegistry
        = new FabricRegistryService<>(BuiltInRegistries.PARTICLE_TYPE);
	private final FabricItemRegistryService itemRegistry
		= new FabricItemRegistryService(BuiltInRegistries.ITEM);
	private final FabricRegistryService<CreativeModeTab> creativeModeTabRegistry
	    = new FabricRegistryService<>(BuiltInRegistries.CREATIVE_MODE_TAB);
	private final FabricRegistryService<VillagerProfession> villagerProfessionRegistry
	    = new FabricRegistryService<>(BuiltInRegistries.VILLAGER_PROFESSION);
	/**
	 * POI types also need their matching block states linked once registered, so this subclass
	 * hooks onRegisteringDeferred and passes the registry holder of the just-registered type, with
	 * its states, to PoiTypes.
	 */
	private final FabricRegistryService<PoiType> poiTypeRegistry 
    = new FabricRegistryService<>(BuiltInRegistries.POINT_OF_INTEREST_TYPE) {
        @SuppressWarnings("deprecation")
        @Override
        protected void onRegisteringDeferred(String name, PoiType registered) {
            PoiTypes.registerBlockStates(
                BuiltInRegistries.POINT_OF_INTEREST_TYPE.wrapAsHolder(registered),
                registered.matchingStates()
            );
        }
    };
    private final FabricNetworkService networkService = new FabricNetworkService();

	/**
	 * Null until registerConfig runs.
	 */
	private FabricConfig config;

	@Override
	public void registerConfig() {
		config = new FabricConfig();
		config.onLoad(new ModConfigEvent());
	}

	@Override
	public boolean setCommonConfigValue(String optionName, Object value) {
		// Returns false when registerConfig has not run yet, otherwise whatever the config manager
		// reports for setting the option.
		return config != null && config.manager.setValue(optionName, value);
	}

	@Override
	public BlockBehaviour.Properties createBlockProperties() {
		return BlockPropertiesUtil.createProperties();
	}

	@Override
	public net.minecraft.world.item.Item.Properties createItemProperties() {
	    return ItemPropertiesUtil.createProperties();
    }

	@Override
	public boolean isClientSide() {
		// Reflects the environment Fabric Loader started in, so it is true for a client install
		// even on its integrated server's thread.
		return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
	}

	@Override
	public EventBus getEventBus() {
		return eventBus;
	}
	
	@Override
	public EventBus getBootstrapEventBus() {
	    return bootstrapEventBus ;
	}

	@Override
	public Path getGameDir() {
		return FabricLoader.getInstance().getGameDir();
	}

	@Override
	public PackResources createDelegatingPackResources(PackLocationInfo info, PackMetadataSection packMeta, List<? extends PackResources> packs) {
        return new ExtensionPackResources(info, packMeta, packs);
    }

	@Override
	public Pack.ResourcesSupplier createPackResourceSupplier(PackResources packResources) {
	    // Expects an ExtensionPackResources, such as one made by createDelegatingPackResources;
	    // any other PackResources fails the cast with ClassCastException.
	    return ((ExtensionPackResources)packResources).supplier();
	}

    @Override
    public NetworkService getNetworkService() {
        return networkService;
    }

    @Override
    public void onRegistrationCompleted() {
        // Block suppliers run here before those for block entity types and items, and each
        // DeferredValue keeps its first non-null result, so a later supplier that reads an earlier
        // one gets the same instance already placed in the registry.
        blockRegistryService.registerDeferred();
        blockEntityTypeRegistryService.registerDeferred();
        recipeTypeRegistryService.registerDeferred();
        recipeSerializerService.registerDeferred();
        entityTypeRegistryService.registerDeferred();
        dataComponentTypeRegistry.registerDeferred();
        menuTypeRegistry.registerDeferred();
        soundRegistry.registerDeferred();
        particleTypeRegistry.registerDeferred();
        itemRegistry.registerDeferred();
        creativeModeTabRegistry.registerDeferred();
        villagerProfessionRegistry.registerDeferred();
        poiTypeRegistry.registerDeferred();
	}

    @Override
    public RegistryService<BlockEntityType<?>> getBlockEntityTypeRegistry() {
        return blockEntityTypeRegistryService;
    }

    @Override
    public RegistryService<Block> getBlockRegistryService() {
        return blockRegistryService;
    }

    @Override
    public RegistryService<RecipeType<?>> getRecipeTypeRegistryService() {
        return recipeTypeRegistryService;
    }

    @Override
    public RegistryService<RecipeSerializer<?>> getRecipeSerializerService() {
        return recipeSerializerService;
    }

    @Override
    public RegistryService<EntityType<?>> getEntityTypeRegistryService() {
        return entityTypeRegistryService;
    }


    @Override
    public RegistryService<DataComponentType<?>> getDataComponentTypeRegistry() {
        return dataComponentTypeRegistry;
    }

    @Override
    public RegistryService<MenuType<?>> getMenuTypeRegistry() {
        return menuTypeRegistry;
    }

    @Override
    public RegistryService<SoundEvent> getSoundRegistry() {
        return soundRegistry;
    }
    
    @Override
    public RegistryService<ParticleType<?>> getParticleTypeRegistry() {
        return particleTypeRegistry;
    }

    @Override
	public RegistryService<Item> getItemRegistry() {
		return itemRegistry;
	}

    @Override
    public RegistryService<CreativeModeTab> getCreativeModeTabRegistry() {
        return creativeModeTabRegistry;
    }

    @Override
    public RegistryService<VillagerProfession> getVillagerProfessionRegistry() {
        return villagerProfessionRegistry;
    }
    
    @Override
    public RegistryService<PoiType> getPoiTypeRegistry() {
        return poiTypeRegistry;
    }

    @Override
    public boolean isClientThread() {
        // True on the thread with this exact name, or on any thread that has set the
        // isClientThread flag to true.
        return "pointblank:state_ticker_thread".equals(Thread.currentThread().getName())
                || isClientThread.get();
    }
    
    @Override
    public ModInfo getModInfo(String modId) {
        // Returns null when no mod with this id is loaded; otherwise the version comes from the
        // mod's metadata in its display form.
        ModContainer modContainer = FabricLoader.getInstance().getModContainer(modId).orElse(null);
        if(modContainer == null) {
            return null;
        }
        
        Version version = modContainer.getMetadata().getVersion();
        return new ModInfo(modId, version.getFriendlyString());
    }

    @Override
    public JarFileSystem getJarFileSystem(Path ... segments) {
        // Needs at least one segment, since an empty array throws ArrayIndexOutOfBoundsException;
        // later segments are resolved onto the first in order.
        Path rootPath = segments[0];
        
        for(int i = 1; i < segments.length; i++) {
            rootPath = rootPath.resolve(segments[i]);
        }
        
        // A path ending in .zip or .jar is opened as a zip file system and the root becomes its
        // "/", so lookups happen inside the archive; any other path, such as a directory, is used
        // as is. An IOException while opening is rethrown unchecked.
        if(rootPath.toString().endsWith(".zip") || rootPath.toString().endsWith(".jar")) {
            FileSystem zipfs;
            try {
                zipfs = FileSystems.newFileSystem(rootPath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }                
            rootPath = zipfs.getPath("/");
        }
        final Path rootPathFinal = rootPath; 
        
        // Names are first turned into a Path of the root's own file system, so resolving works
        // inside an archive too. Example: with the root "/" of a jar, ("assets", "a.png") resolves
        // to /assets/a.png within that jar.
        return (String first, String... more) -> {
            Path rel = rootPathFinal.getFileSystem().getPath(first, more);
            return rootPathFinal.resolve(rel);
        };
        
    }

    @Override
    public CompoundTag getPersistentData(Player player) {
        // The Player instance must implement PersistentDataSupport; otherwise the cast throws
        // ClassCastException.
        return ((PersistentDataSupport) player).getPointBlankPersistentData();
    }

    @Override
    public Identifier parseRecipeIdentifier(String location) {
        Identifier resourceLocation = Identifier.parse(location);
        // "forge:ingots/iron" becomes "c:ingots/iron", and "forge:gunpowder" becomes the common
        // tag "c:gunpowders"; other ids are returned as parsed.
        if(resourceLocation.getNamespace().equals("forge")) {
            String path = resourceLocation.getPath();
            if(path.equals("gunpowder")) {
                path = "gunpowders";
            }
            resourceLocation = Identifier.fromNamespaceAndPath("c", path);
        }
        return resourceLocation;
    }

    @Override
    public Function<ItemDisplayContext, ItemTransforms> getItemTransforms(Player player, ItemStack itemStack) {
        // Only an item model that is a SpecialModelWrapper yields real transforms; any other
        // model, or any exception thrown while looking it up, falls back to NO_TRANSFORMS. The
        // returned function ignores the display context and gives the same transforms for every
        // context.
        try {
            Minecraft mc = Minecraft.getInstance();
            
            // Model id of the item stack, falling back to the item's registry key
            Identifier modelId = itemStack.get(DataComponents.ITEM_MODEL);
            if (modelId == null) {
                modelId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
            }
            ItemModel itemModel = mc.getModelManager().getItemModel(modelId);
            
            if(itemModel instanceof SpecialModelWrapper<?> specialWrapper) {
                // The accessor exposes the wrapper's render properties; the transforms are read
                // from them once and captured by the returned function.
                SpecialModelWrapperAccessor wrapperAccessor = (SpecialModelWrapperAccessor)specialWrapper;
                ModelRenderProperties properties = wrapperAccessor.getProperties();
                ItemTransforms transforms = properties.transforms();
                return (displayContext) -> {
                    return transforms;
                };
            } else {
                return (displayContext) -> {
                    return ItemTransforms.NO_TRANSFORMS;
                };
            }
        } catch(Exception e) {
            return (displayContext) -> {
                return ItemTransforms.NO_TRANSFORMS;
            };
        }
    }

    @Override
    public Entity getParentEntity(Entity entity) {
        // No parent is resolved here; every entity gets null.
        return null;
    }

    @Override
    public KeyMapping createKeyMappingWithModifier(String name, int keyCode, String category,
            KeyModifierType modifier) {
        // Use key category owned by the mod
        Identifier categoryId = "key.categories.pointblank".equals(category) ?
            Identifier.fromNamespaceAndPath("pointblank", "pointblank") :
            Identifier.fromNamespaceAndPath("pointblank", category.toLowerCase().replace(" ", "_"));
        // Example of the id built above: category "My Keys" becomes pointblank:my_keys, while
        // "key.categories.pointblank" maps to pointblank:pointblank.
        KeyMapping.Category keyCategory;
        try {
            keyCategory = KeyMapping.Category.register(categoryId);
        } catch (IllegalArgumentException e) {
            // Category already registered, create an unregistered instance with the same id
            keyCategory = new KeyMapping.Category(categoryId);
        }
        // The mapping starts bound to the given key code.
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, keyCategory);
    }

    @Override
    public boolean isKeyWithModifierDown(KeyMapping keyMapping, KeyModifierType modifier) {
        // True only when both the mapping's key and the modifier are held; the key is checked
        // first.
        if (!keyMapping.isDown()) {
            return false;
        }
        return modifier.isDown();
    }

    @Override
    public boolean supportsKeyModifiers() {
        // Reports that key modifiers are not supported on this platform.
        return false;
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BlockEntityType.BlockEntitySupplier<T> factory, Block... blocks) {
        // Adapts the common factory to the Fabric builder's (pos, state) constructor and attaches
        // every given block to the built type.
        return FabricBlockEntityTypeBuilder.create(
            (pos, state) -> factory.create(pos, state), blocks).build();
    }
	
}
