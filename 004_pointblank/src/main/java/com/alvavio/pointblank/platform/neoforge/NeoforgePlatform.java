/*
 * Adapts the mod's loader-independent Platform interface to NeoForge. It holds one
 * DeferredRegister-backed registry service per registry kind, two NeoforgeEventBus instances, a
 * network service and the common config. Callers fill the registry services through the getters,
 * and those services are attached to the mod event bus only when onRegistrationCompleted runs. For
 * events, the static maps give, for each common event class, the NeoForge event classes it
 * corresponds to, and toCommonEvent and toCommonBootstrapEvent wrap an incoming NeoForge event in
 * the matching common event. On the client dist, NeoforgeClientEventAdapter is consulted first.
 * The remaining methods cover paths, pack resources, key mappings, item transforms and recipe
 * identifier remapping.
 */
package com.alvavio.pointblank.platform.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.RegistryService;
import com.alvavio.pointblank.event.AddPackFindersEvent;
import com.alvavio.pointblank.event.CommonSetupEvent;
import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.LevelEvent;
import com.alvavio.pointblank.event.LivingDeathEvent;
import com.alvavio.pointblank.event.LivingDropsEvent;
import com.alvavio.pointblank.event.LivingEquipmentChangeEvent;
import com.alvavio.pointblank.event.LivingEvent;
import com.alvavio.pointblank.event.LivingSwapItemsEvent;
import com.alvavio.pointblank.event.LoadCompleteEvent;
import com.alvavio.pointblank.event.ModConfigEvent;
import com.alvavio.pointblank.event.PlayerEvent;
import com.alvavio.pointblank.event.ServerAboutToStartEvent;
import com.alvavio.pointblank.event.ServerStartedEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.event.VillagerTradesEvent;
import com.alvavio.pointblank.input.KeyModifierType;
import com.alvavio.pointblank.mixin.SpecialModelWrapperAccessor;
import com.alvavio.pointblank.util.JarFileSystem;
import com.alvavio.pointblank.util.ModInfo;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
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
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class NeoforgePlatform implements Platform {
	
	/**
	 * Maps each common game-bus event class to the NeoForge event classes it stands for, and is
	 * handed out through toForgetEventType. A list is used because one common event can cover
	 * several NeoForge classes. The map is a mutable HashMap because the constructor adds
	 * client-only entries to it on the client dist.
	 */
	private static final Map<Class<? extends CustomEvent>, List<Class<? extends Event>>> EVENT_TYPE_MAP = new HashMap<>();
	
	/**
	 * One-to-one counterpart of EVENT_TYPE_MAP for mod-lifecycle events on the mod bus.
	 * toBootstrapForgetEventType wraps each value in a one-element list, and the constructor adds
	 * client entries to it on the client dist.
	 */
	private static final Map<Class<? extends CustomEvent>, Class<? extends Event>> BOOTSTRAP_EVENT_TYPE_MAP;
	
	static {
		EVENT_TYPE_MAP.put(LivingEvent.LivingJumpEvent.class, List.of(net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent.class));
		EVENT_TYPE_MAP.put(LivingDropsEvent.class, List.of(net.neoforged.neoforge.event.entity.living.LivingDropsEvent.class));
		EVENT_TYPE_MAP.put(PlayerEvent.HarvestCheck.class, List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.HarvestCheck.class));
		// Both the Pre and the Post tick map to the one common class, and toCommonEvent tells them
		// apart by setting phase START or END.
		EVENT_TYPE_MAP.put(com.alvavio.pointblank.event.TickEvent.PlayerTickEvent.class, List.of(PlayerTickEvent.Pre.class, PlayerTickEvent.Post.class));
		EVENT_TYPE_MAP.put(PlayerEvent.PlayerLoggedInEvent.class, List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent.class));
		EVENT_TYPE_MAP.put(PlayerEvent.PlayerChangedDimensionEvent.class, List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent.class));
		EVENT_TYPE_MAP.put(PlayerEvent.PlayerRespawnEvent.class, List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent.class));
		EVENT_TYPE_MAP.put(LivingEquipmentChangeEvent.class, List.of(net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent.class));
		EVENT_TYPE_MAP.put(ServerStartedEvent.class, List.of(net.neoforged.neoforge.event.server.ServerStartedEvent.class));
		EVENT_TYPE_MAP.put(ServerAboutToStartEvent.class, List.of(net.neoforged.neoforge.event.server.ServerAboutToStartEvent.class));
		EVENT_TYPE_MAP.put(LivingSwapItemsEvent.Hands.class, List.of(net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent.Hands.class));
		EVENT_TYPE_MAP.put(LevelEvent.Load.class, List.of(net.neoforged.neoforge.event.level.LevelEvent.Load.class));
		EVENT_TYPE_MAP.put(LevelEvent.Unload.class, List.of(net.neoforged.neoforge.event.level.LevelEvent.Unload.class));
		EVENT_TYPE_MAP.put(LivingDeathEvent.class, List.of(net.neoforged.neoforge.event.entity.living.LivingDeathEvent.class));

		BOOTSTRAP_EVENT_TYPE_MAP = new HashMap<>();
		BOOTSTRAP_EVENT_TYPE_MAP.put(CommonSetupEvent.class, FMLCommonSetupEvent.class);
        BOOTSTRAP_EVENT_TYPE_MAP.put(LoadCompleteEvent.class, FMLLoadCompleteEvent.class);
        BOOTSTRAP_EVENT_TYPE_MAP.put(AddPackFindersEvent.class, net.neoforged.neoforge.event.AddPackFindersEvent.class);
        BOOTSTRAP_EVENT_TYPE_MAP.put(ModConfigEvent.class, net.neoforged.fml.event.config.ModConfigEvent.class);
	}

	/**
	 * Each service wraps a DeferredRegister under the "pointblank" namespace. Entries added
	 * through the getters reach the game only after onRegistrationCompleted hooks these registers
	 * onto the mod bus.
	 */
	private final NeoforgeRegistryService<BlockEntityType<?>> forgeBlockEntityTypeRegistryservice = 
			new NeoforgeRegistryService<>(DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pointblank"));
    private final NeoforgeBlockRegistryService blockRegsitryService = new NeoforgeBlockRegistryService(DeferredRegister.createBlocks("pointblank"));
    private final NeoforgeRegistryService<RecipeType<?>> recipeTypeRegistryService = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(Registries.RECIPE_TYPE, "pointblank"));
    private final NeoforgeRegistryService<RecipeSerializer<?>> recipeSerializerService = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(Registries.RECIPE_SERIALIZER, "pointblank"));
    private final NeoforgeRegistryService<EntityType<?>> entityTypeRegistryService = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(Registries.ENTITY_TYPE, "pointblank"));
    private final NeoforgeRegistryService<DataComponentType<?>> dataComponentTypeRegistry = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(BuiltInRegistries.DATA_COMPONENT_TYPE.key(), "pointblank"));
    private final NeoforgeRegistryService<MenuType<?>> menuTypeRegistry = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(Registries.MENU, "pointblank"));
    private final NeoforgeRegistryService<SoundEvent> soundRegistry = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(Registries.SOUND_EVENT, "pointblank"));
    private final NeoforgeRegistryService<ParticleType<?>> particleTypeRegistry = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(Registries.PARTICLE_TYPE, "pointblank"));
    private final NeoforgeItemRegistryService itemRegistry = 
    		new NeoforgeItemRegistryService(DeferredRegister.createItems("pointblank"));
    private final NeoforgeRegistryService<CreativeModeTab> creativeModeTabRegistry = 
    		new NeoforgeRegistryService<>(DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "pointblank"));
    
    private final NeoforgeRegistryService<VillagerProfession> villagerProfessionRegistry = 
            new NeoforgeRegistryService<>(DeferredRegister.create(Registries.VILLAGER_PROFESSION, "pointblank"));
    private final NeoforgeRegistryService<PoiType> poiTypeRegistry = 
            new NeoforgeRegistryService<>(DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "pointblank"));
    
	private final NeoforgeNetworkService networkService = new NeoforgeNetworkService();
	/**
	 * The game bus is paired with the EVENT_TYPE_MAP lookup and the toCommonEvent converter. The
	 * bootstrap bus uses the active mod container's bus, so this object must be constructed while
	 * a mod container is active during loading.
	 */
	private final NeoforgeEventBus eventBus = new NeoforgeEventBus(NeoForge.EVENT_BUS, this::toForgetEventType, this::toCommonEvent);
	private final NeoforgeEventBus bootstrapEventBus = new NeoforgeEventBus(ModLoadingContext.get().getActiveContainer().getEventBus(), this::toBootstrapForgetEventType, this::toCommonBootstrapEvent);
	
	/**
	 * Stays null until registerConfig runs, and setCommonConfigValue returns false until then.
	 */
	private NeoforgeConfig config;

	/**
	 * Client entries are merged into the shared static maps before any lookup through the buses.
	 * The network registration listener goes on the mod bus, and the villager trade hook goes on
	 * the game bus.
	 */
	public NeoforgePlatform() {
		if(FMLEnvironment.getDist().isClient()) {
		    NeoforgeClientEventAdapter.addEventTypes(EVENT_TYPE_MAP);
		    NeoforgeClientEventAdapter.addBootstrapEventTypes(BOOTSTRAP_EVENT_TYPE_MAP);
        }
		ModLoadingContext.get().getActiveContainer().getEventBus().addListener(networkService::registerAll);
		NeoForge.EVENT_BUS.addListener(this::handleVillagerTrades);
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void handleVillagerTrades(net.neoforged.neoforge.event.server.ServerAboutToStartEvent event) {
	    for(VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
	        // A profession with no resource key is skipped rather than posted with a null key.
	        ResourceKey<VillagerProfession> professionKey = BuiltInRegistries.VILLAGER_PROFESSION.getResourceKey(profession).orElse(null);
	        if(professionKey == null) {
	            continue;
	        }
	        Int2ObjectOpenHashMap map = new Int2ObjectOpenHashMap();
	        for(int level = 1; level < 6; level++) {
	            map.put(level, new ArrayList<>());
	        }
	        Platform.getInstance().getEventBus().postEvent(new VillagerTradesEvent(map, professionKey));
	    }
	}
	
	@Override
	public void registerConfig() {
		// The config must exist before its spec is registered as COMMON, and the load listener
		// reads the config field when it fires. The cast relies on the bootstrap bus delivering
		// the common ModConfigEvent that toCommonBootstrapEvent builds from NeoForge's
		// ModConfigEvent.
		config = new NeoforgeConfig();
		ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, config.SPEC);
		getBootstrapEventBus().addListener(ModConfigEvent.class, e -> config.onLoad((ModConfigEvent) e));
	}
	
	@Override
	public boolean setCommonConfigValue(String optionName, Object value) {
		// Returns false when registerConfig has not run yet, or when the config rejects the
		// option.
		return config != null && config.setValue(optionName, value);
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
		// Reports the physical distribution, so it is true on a client even for code running on
		// the integrated server thread; compare isClientThread.
		return FMLEnvironment.getDist().isClient();
	}

	@Override
	public EventBus getEventBus() {
		return eventBus;
	}

	@Override
	public EventBus getBootstrapEventBus() {
		return bootstrapEventBus;
	}
	
	/**
	 * Returns null for a common event class that has no mapping.
	 */
	private List<Class<? extends Event>> toForgetEventType(Class<? extends CustomEvent> commonEvent) {
		return EVENT_TYPE_MAP.get(commonEvent);
	}
	
	/**
	 * Returns null when unmapped, otherwise an immutable one-element list, so both buses see the
	 * same list-shaped lookup.
	 */
	private List<Class<? extends Event>> toBootstrapForgetEventType(Class<? extends CustomEvent> commonEvent) {
		Class<? extends Event> event = BOOTSTRAP_EVENT_TYPE_MAP.get(commonEvent);
		return event != null ? Collections.singletonList(event) : null;
	}
	
	private CustomEvent toCommonBootstrapEvent(Event event) {
	    // On the client the client adapter gets the first try. Only when it returns null do the
	    // common cases below apply, and on a dedicated server the adapter is never touched.
	    if(FMLEnvironment.getDist().isClient()) {
	        CustomEvent clientEvent = NeoforgeClientEventAdapter.toCommonBootstrapEvent(event);
	        if(clientEvent != null) {
	            return clientEvent;
	        }
	    }
		return switch(event) {
		    case FMLCommonSetupEvent ev -> new com.alvavio.pointblank.event.CommonSetupEvent();
            // Passes the generator and lookup provider through; the third constructor argument is
            // fixed to true.
            case GatherDataEvent ev -> new com.alvavio.pointblank.event.GatherDataEvent(ev.getGenerator(), ev.getLookupProvider(), true);
		    case FMLLoadCompleteEvent ev -> new com.alvavio.pointblank.event.LoadCompleteEvent();
		    case net.neoforged.fml.event.config.ModConfigEvent ev -> new com.alvavio.pointblank.event.ModConfigEvent();
		    // The common event is built with null, and this anonymous subclass forwards each added
		    // repository source to the NeoForge event, so sources from common listeners reach
		    // NeoForge's pack finder list.
		    case net.neoforged.neoforge.event.AddPackFindersEvent ev -> new com.alvavio.pointblank.event.AddPackFindersEvent(null) {
                @Override
                public void addRepositorySource(RepositorySource source) {
                    ev.addRepositorySource(source);
                }};
	    	// Unrecognized NeoForge events yield null.
	    	default -> null;
		};
	}
	
	private CustomEvent toCommonEvent(Event event) {
	    if(FMLEnvironment.getDist().isClient()) {
            CustomEvent clientEvent = NeoforgeClientEventAdapter.toCommonEvent(event);
            if(clientEvent != null) {
                return clientEvent;
            }
        }
		return switch(event) {
		    case net.neoforged.neoforge.event.level.LevelEvent.Load ev -> new com.alvavio.pointblank.event.LevelEvent.Load(ev.getLevel());
		    case net.neoforged.neoforge.event.level.LevelEvent.Unload ev -> new com.alvavio.pointblank.event.LevelEvent.Unload(ev.getLevel());
			case net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent ev -> new LivingEvent.LivingJumpEvent(ev.getEntity());
			case net.neoforged.neoforge.event.entity.living.LivingDeathEvent ev -> new com.alvavio.pointblank.event.LivingDeathEvent(ev.getEntity(), ev.getSource());
			case net.neoforged.neoforge.event.entity.living.LivingDropsEvent ev -> new com.alvavio.pointblank.event.LivingDropsEvent(ev.getEntity(), ev.getDrops());
			// The initial value is copied from the NeoForge event. Overriding setCanHarvest writes
			// each change to both events, so a common listener's decision actually changes
			// harvesting.
			case net.neoforged.neoforge.event.entity.player.PlayerEvent.HarvestCheck ev -> new com.alvavio.pointblank.event.PlayerEvent.HarvestCheck(ev.getEntity(), ev.getTargetBlock(), ev.canHarvest()) {
				public void setCanHarvest(boolean success) {
					super.setCanHarvest(success);
					ev.setCanHarvest(success);
				}
			};
			// Pre becomes phase START and Post becomes phase END, the two classes mapped together
			// in EVENT_TYPE_MAP.
			case PlayerTickEvent.Pre ev -> new com.alvavio.pointblank.event.TickEvent.PlayerTickEvent(ev.getEntity(), TickEvent.Phase.START);
			case PlayerTickEvent.Post ev -> new com.alvavio.pointblank.event.TickEvent.PlayerTickEvent(ev.getEntity(), TickEvent.Phase.END);
			case net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent ev -> new com.alvavio.pointblank.event.PlayerEvent.PlayerLoggedInEvent(ev.getEntity());
			case net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent ev -> new com.alvavio.pointblank.event.PlayerEvent.PlayerChangedDimensionEvent(ev.getEntity());
			case net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent ev -> new com.alvavio.pointblank.event.PlayerEvent.PlayerRespawnEvent(ev.getEntity());
			case net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent ev -> new com.alvavio.pointblank.event.LivingEquipmentChangeEvent(ev.getEntity(), ev.getSlot(), ev.getFrom(), ev.getTo());
			case net.neoforged.neoforge.event.server.ServerStartedEvent ev -> new com.alvavio.pointblank.event.ServerStartedEvent(ev.getServer());
			case net.neoforged.neoforge.event.server.ServerAboutToStartEvent ev -> new com.alvavio.pointblank.event.ServerAboutToStartEvent(ev.getServer());
			// Cancelling the common event also cancels the NeoForge event, because setCanceled is
			// mirrored to both.
			case net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent.Hands ev -> new com.alvavio.pointblank.event.LivingSwapItemsEvent.Hands(ev.getEntity()) {
				public void setCanceled(boolean isCancelled) {
					super.setCanceled(isCancelled);
					ev.setCanceled(isCancelled);
				}
			};
	    	default -> null;
		};
	}

	@Override
	public Path getGameDir() {
		// Uses the game directory that FMLPaths resolves at startup.
		return FMLPaths.GAMEDIR.get();
	}

	@Override
	public PackResources createDelegatingPackResources(PackLocationInfo info, PackMetadataSection packMeta, List<? extends PackResources> packs) {
		return new DelegatingPackResources(info, packMeta, packs);
	}

	@Override
	public Pack.ResourcesSupplier createPackResourceSupplier(PackResources packResources) {
		// The cast works only for objects created by createDelegatingPackResources; any other
		// PackResources throws ClassCastException.
		return ((DelegatingPackResources)packResources).supplier();
	}

	@Override
	public NetworkService getNetworkService() {
		return networkService;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRegistrationCompleted() {
		// Attaches all thirteen deferred registers to the mod bus. It reads the active container's
		// bus, so it has to be called while that container is active.
		@SuppressWarnings("deprecation")
		IEventBus modEventBus = ModLoadingContext.get().getActiveContainer().getEventBus();
		forgeBlockEntityTypeRegistryservice.registerWithModEventBus(modEventBus);
		blockRegsitryService.registerWithModEventBus(modEventBus);
		recipeTypeRegistryService.registerWithModEventBus(modEventBus);
		recipeSerializerService.registerWithModEventBus(modEventBus);
		entityTypeRegistryService.registerWithModEventBus(modEventBus);
		dataComponentTypeRegistry.registerWithModEventBus(modEventBus);
		menuTypeRegistry.registerWithModEventBus(modEventBus);
		soundRegistry.registerWithModEventBus(modEventBus);
		particleTypeRegistry.registerWithModEventBus(modEventBus);
		itemRegistry.registerWithModEventBus(modEventBus);
		creativeModeTabRegistry.registerWithModEventBus(modEventBus);
		villagerProfessionRegistry.registerWithModEventBus(modEventBus);
		poiTypeRegistry.registerWithModEventBus(modEventBus);
	}

	@Override
	public RegistryService<BlockEntityType<?>> getBlockEntityTypeRegistry() {
		return forgeBlockEntityTypeRegistryservice;
	}
	
	@Override
	public RegistryService<Block> getBlockRegistryService() {
		return blockRegsitryService;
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
		// Checks the logical side of the current thread. On a client, the integrated server thread
		// gives false here while isClientSide gives true.
		return EffectiveSide.get() == LogicalSide.CLIENT;
	}

	@Override
	public ModInfo getModInfo(String modId) {
		// Returns null when no mod file with that id is loaded, and otherwise pairs the id with
		// the file's version string.
		ModFileInfo forgeModInfo = LoadingModList.get().getModFileById(modId);
		return forgeModInfo != null ? new ModInfo(modId, forgeModInfo.versionString()) : null;
	}

	@Override
	public JarFileSystem getJarFileSystem(Path ... segments) {
		// Joins all segments onto the first one, so at least one segment is required; an empty
		// array throws ArrayIndexOutOfBoundsException. A path ending in .zip or .jar is opened as
		// a zip file system and its root is used instead, so later lookups resolve inside the
		// archive. For example, segments (gameDir, "mods", "a.jar") followed by a lookup of
		// ("assets", "x.json") resolve to /assets/x.json inside a.jar. Open failures are rethrown
		// as RuntimeException.
		Path rootPath = segments[0];
		for(int i = 1; i < segments.length; i++) {
			rootPath = rootPath.resolve(segments[i]);
		}		
		if(rootPath.toString().endsWith(".zip") || rootPath.toString().endsWith(".jar")) {
			try {
				FileSystem zipfs = FileSystems.newFileSystem(rootPath);
				rootPath = zipfs.getPath("/");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		Path rootPathFinal = rootPath;
		return (first, rest) -> {
			// The relative path is built with the root's own file system because resolving a path
			// from a different provider, such as a default path against a zip root, throws
			// ProviderMismatchException.
			Path rel = rootPathFinal.getFileSystem().getPath(first, rest);
			return rootPathFinal.resolve(rel);
		};
	}

	@Override
	public CompoundTag getPersistentData(Player player) {
		// Returns the compound tag NeoForge keeps on the player for mod data.
		return player.getPersistentData();
	}

	@Override
	public Identifier parseRecipeIdentifier(String location) {
		// Moves "forge" tags to the "c" namespace and keeps the path, except that "gunpowder"
		// becomes "gunpowders". For example, "forge:gunpowder" becomes "c:gunpowders" and
		// "forge:ingots/iron" becomes "c:ingots/iron". Identifiers in any other namespace are
		// returned unchanged.
		Identifier resourceLocation = Identifier.parse(location);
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
		 try {
        	Minecraft mc = Minecraft.getInstance();
			// The ITEM_MODEL component takes precedence, and the item's registry key is used only
			// when the stack has no such component.
			Identifier modelId = itemStack.get(net.minecraft.core.component.DataComponents.ITEM_MODEL);
			if(modelId == null) {
				modelId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
			}
			var itemModel = mc.getModelManager().getItemModel(modelId);
        	// Transforms are read only from a SpecialModelWrapper, through the mixin accessor. The
        	// returned function gives the same transforms for every display context. Any other
        	// model type, or any exception during lookup, yields NO_TRANSFORMS for all contexts.
        	if(itemModel instanceof SpecialModelWrapper<?> specialWrapper) {
        		SpecialModelWrapperAccessor wrapperAccessor = (SpecialModelWrapperAccessor)specialWrapper;
				ModelRenderProperties properties = wrapperAccessor.getProperties();
				ItemTransforms transforms = properties.transforms();
				return d -> transforms;
        	}
        	return d -> ItemTransforms.NO_TRANSFORMS;
        } catch(Exception e) {
        	return displayContext -> ItemTransforms.NO_TRANSFORMS;
        }
	}

	@Override
	public Entity getParentEntity(Entity entity) {
		// Returns the owning entity for a NeoForge multipart piece, and null for every other
		// entity.
		if(entity instanceof PartEntity<?> entityPart) {
			return entityPart.getParent();
		}
		return null;
	}

	@Override
	public KeyMapping createKeyMappingWithModifier(String name, int keyCode, String category, KeyModifierType modifier) {
		// The switch covers the four modifier values one to one.
		KeyModifier neoModifier = switch(modifier) {
            case ALT -> KeyModifier.ALT;
            case CONTROL -> KeyModifier.CONTROL;
            case SHIFT -> KeyModifier.SHIFT;
            case NONE -> KeyModifier.NONE;
        };
        // Create a proper Identifier for the category
        Identifier categoryId;
        // The mod's own category key maps to pointblank:pointblank. Any other category is
        // lowercased and has spaces turned into underscores, so "My Keys" becomes
        // pointblank:my_keys.
        if ("key.categories.pointblank".equals(category)) {
            categoryId = Identifier.fromNamespaceAndPath("pointblank", "pointblank");
        } else {
            categoryId = Identifier.fromNamespaceAndPath("pointblank", category.toLowerCase().replace(" ", "_"));
        }
        
        KeyMapping.Category keyCategory;
        // Falling back to a new Category object lets several key mappings share one category
        // without the second registration failing.
        try {
            keyCategory = KeyMapping.Category.register(categoryId);
        } catch (IllegalArgumentException e) {
            // Category already exists, create a new Category object
            keyCategory = new KeyMapping.Category(categoryId);
        }
        
        // Every mapping made here is a keyboard key (KEYSYM) that conflicts only with other
        // IN_GAME bindings.
        return new KeyMapping(name, net.neoforged.neoforge.client.settings.KeyConflictContext.IN_GAME, neoModifier, 
                          InputConstants.Type.KEYSYM, keyCode, keyCategory);
	}

	@Override
	public boolean isKeyWithModifierDown(KeyMapping keyMapping, KeyModifierType modifier) {
    	// True only while the key is held and the modifier stored on the mapping is active in the
    	// in-game context. The modifier argument is not consulted.
    	return keyMapping.isDown() && keyMapping.getKeyModifier().isActive(net.neoforged.neoforge.client.settings.KeyConflictContext.IN_GAME);
	}

	@Override
	public boolean supportsKeyModifiers() {
		// Returns true because key mappings here carry a NeoForge KeyModifier.
		return true;
	}

	@Override
	public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
			BlockEntityType.BlockEntitySupplier<T> factory, Block ... blocks) {		
		// Set.of throws IllegalArgumentException if the same block is passed twice and
		// NullPointerException for a null block.
		return new BlockEntityType<>(factory, Set.of(blocks));
	}
}
