/*
 * Adapts the mod's common Platform interface to NeoForge by holding a deferred register for each
 * of thirteen game registries, a network service, a lazily created config and two event bridges.
 * Two static tables link each common event class to the NeoForge event class or classes behind it:
 * one for the game-wide NeoForge bus and one for the mod's lifecycle bus. The matching switches
 * toCommonEvent and toCommonBootstrapEvent turn each incoming NeoForge event into a fresh common
 * event, and overridden setters push changes back into the NeoForge event. Callers queue entries
 * through the registry getters, and onRegistrationCompleted hands every register to the mod event
 * bus. The remaining methods wrap NeoForge or Minecraft calls for paths, pack resources, key
 * mappings, item transforms and recipe identifiers.
 */
package com.alvavio.pointblank.platform.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.RegistryService;
import com.alvavio.pointblank.event.AddPackFindersEvent;
import com.alvavio.pointblank.event.ClientSetupEvent;
import com.alvavio.pointblank.event.CommonSetupEvent;
import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.EntityRenderersEvent;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.InputEvent;
import com.alvavio.pointblank.event.LivingDeathEvent;
import com.alvavio.pointblank.event.LivingDropsEvent;
import com.alvavio.pointblank.event.LivingEquipmentChangeEvent;
import com.alvavio.pointblank.event.LivingEvent;
import com.alvavio.pointblank.event.LivingSwapItemsEvent;
import com.alvavio.pointblank.event.LoadCompleteEvent;
import com.alvavio.pointblank.event.ModConfigEvent;
import com.alvavio.pointblank.event.PlayerEvent;
import com.alvavio.pointblank.event.RegisterKeyMappingsEvent;
import com.alvavio.pointblank.event.RegisterParticleProvidersEvent;
import com.alvavio.pointblank.event.RenderGuiEventPost;
import com.alvavio.pointblank.event.RenderLivingEvent;
import com.alvavio.pointblank.event.RenderTooltipEvent;
import com.alvavio.pointblank.event.ServerAboutToStartEvent;
import com.alvavio.pointblank.event.ServerStartedEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.event.ViewportEvent;
import com.alvavio.pointblank.event.VillagerTradesEvent;
import com.alvavio.pointblank.input.KeyModifierType;
import com.alvavio.pointblank.mixin.ItemInHandRendererAccessor;
import com.alvavio.pointblank.mixin.ItemModelResolverAccessor;
import com.alvavio.pointblank.mixin.SpecialModelWrapperAccessor;
import com.alvavio.pointblank.util.JarFileSystem;
import com.alvavio.pointblank.util.ModInfo;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class NeoforgePlatform implements Platform {
    /**
     * Game-bus lookup from a common event class to the NeoForge event classes that carry it. One
     * common class may stand for several NeoForge classes: for example, RenderTickEvent covers
     * both RenderFrameEvent.Pre and RenderFrameEvent.Post, and toCommonEvent restores the START or
     * END phase from whichever one arrives. The static block fills this map once;
     * toNeoforgeEventTypes returns null for any class not put here.
     */
    private static final Map<Class<? extends CustomEvent>, List<Class<? extends Event>>> EVENT_TYPE_MAP =
            new HashMap<>();
    /**
     * Mod-bus lookup for lifecycle and registration events, one NeoForge class per common class.
     * toBootstrapNeoforgeEventTypes wraps each value in a one-element list so both buses use the
     * same list-returning lookup shape.
     */
    private static final Map<Class<? extends CustomEvent>, Class<? extends Event>> BOOTSTRAP_EVENT_TYPE_MAP;

    /**
     * Stays null until registerConfig runs, so every reader must check for null first, as
     * setCommonConfigValue does.
     */
    private NeoforgeConfig config;

    static {
        // Both the Pre and the Post class are listed, so one common listener sees a frame both
        // before and after rendering.
        EVENT_TYPE_MAP.put(TickEvent.RenderTickEvent.class,
                List.of(RenderFrameEvent.Pre.class, RenderFrameEvent.Post.class));

        EVENT_TYPE_MAP.put(TickEvent.ClientTickEvent.class,
                List.of(ClientTickEvent.Pre.class, ClientTickEvent.Post.class));

        // The player-specific render event and the generic living render event both feed the same
        // common Pre event. toCommonEvent resolves a LivingEntity only for the player variant and
        // passes null for the generic one.
        EVENT_TYPE_MAP.put(RenderLivingEvent.Pre.class,
                List.of(net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre.class,
                        net.neoforged.neoforge.client.event.RenderLivingEvent.Pre.class));

        EVENT_TYPE_MAP.put(RenderLivingEvent.Post.class,
                List.of(net.neoforged.neoforge.client.event.RenderPlayerEvent.Post.class,
                        net.neoforged.neoforge.client.event.RenderLivingEvent.Post.class));

        EVENT_TYPE_MAP.put(ViewportEvent.ComputeFov.class,
                List.of(net.neoforged.neoforge.client.event.ViewportEvent.ComputeFov.class));

        EVENT_TYPE_MAP.put(ViewportEvent.ComputeCameraAngles.class,
                List.of(net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles.class));

        EVENT_TYPE_MAP.put(LivingEvent.LivingJumpEvent.class,
                List.of(net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent.class));

        EVENT_TYPE_MAP.put(RenderTooltipEvent.Pre.class,
                List.of(net.neoforged.neoforge.client.event.RenderTooltipEvent.Pre.class));

        EVENT_TYPE_MAP.put(RenderTooltipEvent.GatherComponents.class,
                List.of(net.neoforged.neoforge.client.event.RenderTooltipEvent.GatherComponents.class));

        EVENT_TYPE_MAP.put(InputEvent.InteractionKeyMappingTriggered.class,
                List.of(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered.class));

        EVENT_TYPE_MAP.put(LivingDropsEvent.class,
                List.of(net.neoforged.neoforge.event.entity.living.LivingDropsEvent.class));

        EVENT_TYPE_MAP.put(PlayerEvent.HarvestCheck.class,
                List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.HarvestCheck.class));

        // Same Pre/Post split as the frame and client ticks; the phase is carried in the common
        // event rather than in its class.
        EVENT_TYPE_MAP.put(TickEvent.PlayerTickEvent.class,
                List.of(PlayerTickEvent.Pre.class, PlayerTickEvent.Post.class));

        EVENT_TYPE_MAP.put(PlayerEvent.PlayerLoggedInEvent.class,
                List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent.class));

        EVENT_TYPE_MAP.put(PlayerEvent.PlayerChangedDimensionEvent.class,
                List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent.class));

        EVENT_TYPE_MAP.put(PlayerEvent.PlayerRespawnEvent.class,
                List.of(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent.class));

        EVENT_TYPE_MAP.put(LivingEquipmentChangeEvent.class,
                List.of(net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent.class));

        EVENT_TYPE_MAP.put(ServerStartedEvent.class,
                List.of(net.neoforged.neoforge.event.server.ServerStartedEvent.class));

        EVENT_TYPE_MAP.put(ServerAboutToStartEvent.class,
                List.of(net.neoforged.neoforge.event.server.ServerAboutToStartEvent.class));

        EVENT_TYPE_MAP.put(VillagerTradesEvent.class,
                List.of(net.neoforged.neoforge.event.village.VillagerTradesEvent.class));

        EVENT_TYPE_MAP.put(LivingSwapItemsEvent.Hands.class,
                List.of(net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent.Hands.class));

        EVENT_TYPE_MAP.put(RenderGuiEventPost.class,
                List.of(RenderGuiEvent.Post.class));


        EVENT_TYPE_MAP.put(LivingDeathEvent.class,
                List.of(net.neoforged.neoforge.event.entity.living.LivingDeathEvent.class));

        // Assigned here rather than at the declaration, because the final field is set in the
        // static block after EVENT_TYPE_MAP has been filled.
        BOOTSTRAP_EVENT_TYPE_MAP = new HashMap<>();

        // FML lifecycle events are posted on the mod container's bus, not on NeoForge.EVENT_BUS,
        // which is why they sit in the bootstrap table.
        BOOTSTRAP_EVENT_TYPE_MAP.put(CommonSetupEvent.class,
                FMLCommonSetupEvent.class);

        BOOTSTRAP_EVENT_TYPE_MAP.put(ClientSetupEvent.class,
                FMLClientSetupEvent.class);

        BOOTSTRAP_EVENT_TYPE_MAP.put(LoadCompleteEvent.class,
                FMLLoadCompleteEvent.class);

        BOOTSTRAP_EVENT_TYPE_MAP.put(AddPackFindersEvent.class,
                net.neoforged.neoforge.event.AddPackFindersEvent.class);

        BOOTSTRAP_EVENT_TYPE_MAP.put(RegisterKeyMappingsEvent.class,
                net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent.class);

        BOOTSTRAP_EVENT_TYPE_MAP.put(com.alvavio.pointblank.event.GatherDataEvent.class,
                GatherDataEvent.class);


        BOOTSTRAP_EVENT_TYPE_MAP.put(EntityRenderersEvent.RegisterRenderers.class,
                net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers.class);

        BOOTSTRAP_EVENT_TYPE_MAP.put(RegisterParticleProvidersEvent.class,
                net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent.class);

        // Lets registerConfig listen for config loads through the bootstrap bus using the common
        // ModConfigEvent class.
        BOOTSTRAP_EVENT_TYPE_MAP.put(ModConfigEvent.class, net.neoforged.fml.event.config.ModConfigEvent.class);
    }

    /**
     * Each register is created with the "pointblank" namespace, so every entry queued through the
     * matching getter gets an id in that namespace. Field initialisers run before the constructor
     * body.
     */
    private final NeoforgeRegistryService<BlockEntityType<?>> blockEntityTypeRegistryService =
            new NeoforgeRegistryService<>(DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "pointblank"));

    /**
     * Blocks and items use NeoForge's dedicated createBlocks and createItems factories and their
     * own service subclasses; the other registries use the generic NeoforgeRegistryService.
     */
    private final NeoforgeBlockRegistryService blockRegistryService =
            new NeoforgeBlockRegistryService(DeferredRegister.createBlocks("pointblank"));

    private final NeoforgeRegistryService<RecipeType<?>> recipeTypeRegistryService =
            new NeoforgeRegistryService<>(DeferredRegister.create(Registries.RECIPE_TYPE, "pointblank"));

    private final NeoforgeRegistryService<RecipeSerializer<?>> recipeSerializerService =
            new NeoforgeRegistryService<>(DeferredRegister.create(Registries.RECIPE_SERIALIZER, "pointblank"));

    private final NeoforgeRegistryService<EntityType<?>> entityTypeRegistryService =
            new NeoforgeRegistryService<>(DeferredRegister.create(Registries.ENTITY_TYPE, "pointblank"));

    /**
     * Built from the key of the built-in data component registry rather than from a Registries
     * constant; it still targets the same registry.
     */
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
     * Bridges NeoForge.EVENT_BUS, passing the two lookups as method references: one from a common
     * class to NeoForge classes, and one from a NeoForge event back to a common event.
     */
    private final NeoforgeEventBus eventBus = new NeoforgeEventBus(NeoForge.EVENT_BUS,
            this::toNeoforgeEventTypes, this::toCommonEvent);

    /**
     * ModLoadingContext.get().getActiveContainer() is read while the field initialiser runs, so an
     * instance can only be built while a mod container is active, which means during mod loading.
     */
    private final NeoforgeEventBus bootstrapEventBus = new NeoforgeEventBus(ModLoadingContext.get().getActiveContainer().getEventBus(),
            this::toBootstrapNeoforgeEventTypes, this::toCommonBootstrapEvent);

    public NeoforgePlatform() {
        // Adds networkService::registerAll as a listener on the mod container's bus; NeoForge
        // picks the event type from that method's parameter.
        ModLoadingContext.get().getActiveContainer().getEventBus().addListener(networkService::registerAll);
    }

    @Override
    public void registerConfig() {
        // Creates the config, registers its SPEC as the COMMON config of the active container, and
        // forwards each config event from the bootstrap bus to config.onLoad. The common
        // ModConfigEvent built by toCommonBootstrapEvent carries no data, so onLoad receives only
        // a signal.
        config = new NeoforgeConfig();
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, config.SPEC);
        getBootstrapEventBus().addListener(ModConfigEvent.class, e -> config.onLoad((ModConfigEvent) e));
    }

    @Override
    public boolean setCommonConfigValue(String optionName, Object value) {
        // Returns false, rather than throwing, when registerConfig has not yet run.
        return config != null && config.setValue(optionName, value);
    }

    @Override
    public BlockBehaviour.Properties createBlockProperties() {
        return BlockPropertiesUtil.createProperties();
    }

    @Override
    public Item.Properties createItemProperties() {
        return ItemPropertiesUtil.createProperties();
    }

    @Override
    public boolean isClientSide() {
        return EffectiveSide.get().isClient();
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public EventBus getBootstrapEventBus() {
        return bootstrapEventBus;
    }

    private List<Class<? extends Event>> toNeoforgeEventTypes(Class<? extends CustomEvent> commonEvent) {
        // Returns null for any common class missing from EVENT_TYPE_MAP.
        return EVENT_TYPE_MAP.get(commonEvent);
    }

    /**
     * Returns null for unmapped types, matching how toNeoforgeEventTypes treats a missing key.
     */
    private List<Class<? extends Event>> toBootstrapNeoforgeEventTypes(Class<? extends CustomEvent> commonEvent) {
        Class<? extends Event> event = BOOTSTRAP_EVENT_TYPE_MAP.get(commonEvent);
        return event != null ? Collections.singletonList(event) : null;

    }

    /**
     * Turns a mod-bus event into its common counterpart, or returns null for a type it does not
     * know. A pattern switch with no case null throws NullPointerException if event is null.
     * Several cases forward a NeoForge registration method as a lambda or method reference, so
     * registering through the common event goes straight to NeoForge.
     */
    private CustomEvent toCommonBootstrapEvent(Event event) {
        return switch(event) {
            case FMLCommonSetupEvent e -> new CommonSetupEvent();
            case FMLClientSetupEvent e -> new ClientSetupEvent();
            case net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent e -> new RegisterKeyMappingsEvent(e::register);
            case GatherDataEvent e -> new com.alvavio.pointblank.event.GatherDataEvent(
                    e.getGenerator(), e.getLookupProvider(), true);
            case FMLLoadCompleteEvent e -> new LoadCompleteEvent();
            case net.neoforged.fml.event.config.ModConfigEvent e -> new ModConfigEvent();
            // The common event is built with null and its addRepositorySource is overridden, so
            // pack sources reach the NeoForge event directly rather than the null argument.
            case net.neoforged.neoforge.event.AddPackFindersEvent e
                -> new AddPackFindersEvent(null) {
                @Override
                public void addRepositorySource(RepositorySource source) {
                    e.addRepositorySource(source);
                }
            };
            case net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers e
                -> new EntityRenderersEvent.RegisterRenderers<>(
                    e::registerEntityRenderer, e::registerBlockEntityRenderer);
            // registration::create adapts the common sprite-set registration to the functional
            // interface that NeoForge's registerSpriteSet expects.
            case net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent e
                -> new RegisterParticleProvidersEvent() {
                @Override
                public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> particleType, SpriteParticleRegistration<T> registration) {
                    e.registerSpriteSet(particleType, registration::create);
                }
            };
            // Unmapped mod-bus events yield null.
            default -> null;
        };
    }

    /**
     * Turns a game-bus event into a new common event object on each dispatch. Getters return
     * values copied when the object is built. Where the common side may change the outcome, an
     * anonymous subclass overrides the setter: it calls super so later common listeners see the
     * new value, and it calls the NeoForge event so the game sees it too. The first matching case
     * wins, so a more specific type must come before any supertype it extends.
     */
    private CustomEvent toCommonEvent(Event event) {

        return switch(event) {
            // For example, RenderFrameEvent.Pre with partial tick 0.5 becomes RenderTickEvent(0.5,
            // START), and the Post event becomes RenderTickEvent(0.5, END).
            case RenderFrameEvent.Pre e -> new TickEvent.RenderTickEvent(
                    e.getPartialTick(), TickEvent.Phase.START);
            case RenderFrameEvent.Post e -> new TickEvent.RenderTickEvent(
                    e.getPartialTick(), TickEvent.Phase.END);
            case ClientTickEvent.Pre e -> new TickEvent.ClientTickEvent(TickEvent.Phase.START);
            case ClientTickEvent.Post e -> new TickEvent.ClientTickEvent(TickEvent.Phase.END);
            // The render state is cast through Object to AvatarRenderState so that its entity id
            // can be looked up in the client level. The renderer is cast to the raw
            // LivingEntityRenderer type that the common event expects.
            case net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre e -> new RenderLivingEvent.Pre<>(
                    resolveLivingEntity((AvatarRenderState) (Object) e.getRenderState()),
                    (LivingEntityRenderer) e.getRenderer(), e.getRenderState());
            case net.neoforged.neoforge.client.event.RenderPlayerEvent.Post e -> new RenderLivingEvent.Post<>(
                    resolveLivingEntity((AvatarRenderState) (Object) e.getRenderState()),
                    (LivingEntityRenderer) e.getRenderer(), e.getRenderState());
            // The generic living render event gets a null entity, so common listeners must handle
            // a missing entity here.
            case net.neoforged.neoforge.client.event.RenderLivingEvent.Pre e -> new RenderLivingEvent.Pre<>(
                    null, e.getRenderer(), e.getRenderState());
            case net.neoforged.neoforge.client.event.RenderLivingEvent.Post e -> new RenderLivingEvent.Post<>(
                    null, e.getRenderer(), e.getRenderState());
            // Works through the NeoForge event instead of copying values, so every read sees the
            // latest FOV. The double passed to setFOV is narrowed to float.
            case net.neoforged.neoforge.client.event.ViewportEvent.ComputeFov e
                -> new ViewportEvent.ComputeFov() {
                @Override
                public void setFOV(double fov) {
                    e.setFOV((float)fov);
                }

                @Override
                public double getFOV() {
                    return e.getFOV();
                }

                @Override
                public boolean useFovSetting() {
                    return e.usedConfiguredFov();
                }
            };

            // The yaw, pitch and roll at construction time seed the common event. Each setter
            // updates both the common copy and the NeoForge event so the two stay in step.
            case net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles e
                -> new ViewportEvent.ComputeCameraAngles(
                    e.getYaw(), e.getPitch(), e.getRoll()) {
                @Override
                public void setYaw(float yaw) {
                    super.setYaw(yaw);
                    e.setYaw(yaw);
                }

                @Override
                public void setPitch(float pitch) {
                    super.setPitch(pitch);
                    e.setPitch(pitch);
                }

                @Override
                public void setRoll(float roll) {
                    super.setRoll(roll);
                    e.setRoll(roll);
                }
            };

            case net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent e
                -> new LivingEvent.LivingJumpEvent(e.getEntity());
            case net.neoforged.neoforge.event.entity.living.LivingDeathEvent e
                -> new LivingDeathEvent(e.getEntity(), e.getSource());
            // Only cancellation is mirrored back; the other tooltip fields are copied once when
            // the object is built.
            case net.neoforged.neoforge.client.event.RenderTooltipEvent.Pre e
                -> new RenderTooltipEvent.Pre(e.getGraphics(), e.getItemStack(), e.getComponents(), e.getX(),
                    e.getY(), e.getFont(), e.getTooltipPositioner()) {
                @Override
                public void setCanceled(boolean isCancelled) {
                    super.setCanceled(isCancelled);
                    e.setCanceled(isCancelled);
                }
            };
            case net.neoforged.neoforge.client.event.RenderTooltipEvent.GatherComponents e
                -> new RenderTooltipEvent.GatherComponents(
                    e.getItemStack(), e.getTooltipElements());
            // The common event is built with null and reports its state only through setCanceled.
            // Cancelling also turns off the hand swing on the NeoForge event, while un-cancelling
            // leaves the swing flag as it was.
            case net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered e
                -> new InputEvent.InteractionKeyMappingTriggered(null) {
                @Override
                public void setCanceled(boolean isCancelled) {
                    super.setCanceled(isCancelled);
                    e.setCanceled(isCancelled);
                    if (isCancelled) {
                        e.setSwingHand(false);
                    }
                }
            };
            case net.neoforged.neoforge.event.entity.living.LivingDropsEvent e
                -> new LivingDropsEvent(e.getEntity(), e.getDrops());
            // Seeded with the current canHarvest value; a setCanHarvest call updates both the
            // common and the NeoForge result.
            case net.neoforged.neoforge.event.entity.player.PlayerEvent.HarvestCheck e
                -> new PlayerEvent.HarvestCheck(e.getEntity(), e.getTargetBlock(), e.canHarvest()) {
                @Override
                public void setCanHarvest(boolean success) {
                    super.setCanHarvest(success);
                    e.setCanHarvest(success);
                }
            };
            // The player tick is split by phase like the client tick, using the player from the
            // NeoForge event.
            case PlayerTickEvent.Pre e -> new TickEvent.PlayerTickEvent(
                    e.getEntity(), TickEvent.Phase.START);
            case PlayerTickEvent.Post e -> new TickEvent.PlayerTickEvent(
                    e.getEntity(), TickEvent.Phase.END);
            case net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e
                -> new PlayerEvent.PlayerLoggedInEvent(e.getEntity());
            case net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e
                -> new PlayerEvent.PlayerChangedDimensionEvent(e.getEntity());
            case net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e
                -> new PlayerEvent.PlayerRespawnEvent(e.getEntity());
            case net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent e
                -> new LivingEquipmentChangeEvent(
                        e.getEntity(), e.getSlot(), e.getFrom(), e.getTo());
            case net.neoforged.neoforge.event.server.ServerStartedEvent e -> new ServerStartedEvent(e.getServer());
            case net.neoforged.neoforge.event.server.ServerAboutToStartEvent e
                -> new ServerAboutToStartEvent(e.getServer());
            case net.neoforged.neoforge.event.village.VillagerTradesEvent e
                -> new VillagerTradesEvent(e.getTrades(), e.getType());
            // Cancelling the common hand-swap event also cancels the NeoForge event.
            case net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent.Hands e
                -> new LivingSwapItemsEvent.Hands(e.getEntity()) {
                @Override
                public void setCanceled(boolean isCancelled) {
                    super.setCanceled(isCancelled);
                    e.setCanceled(isCancelled);
                }
            };
            case RenderGuiEvent.Post e -> new RenderGuiEventPost(e.getGuiGraphics(), e.getPartialTick());
            // Any game-bus event not listed above yields null.
            default -> null;
        };

    }

    /**
     * Looks up the render state's entity id in the client level. It returns null when there is no
     * level (for example, before joining a world), when no entity has that id, or when the entity
     * is not a LivingEntity, because instanceof is false for null.
     */
    private static LivingEntity resolveLivingEntity(AvatarRenderState renderState) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        Entity entity = minecraft.level.getEntity(renderState.id);
        return entity instanceof LivingEntity livingEntity ? livingEntity : null;
    }

    @Override
    public Path getGameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public PackResources createDelegatingPackResources(PackLocationInfo info,
            PackMetadataSection packMeta,
            List<? extends PackResources> packs) {
        // Builds the pack resources that createPackResourceSupplier later unwraps.
        return new DelegatingPackResources(info, packMeta, packs);
    }

    @Override
    public Pack.ResourcesSupplier createPackResourceSupplier(PackResources packResources) {
        // Only accepts objects made by createDelegatingPackResources; any other PackResources
        // causes a ClassCastException here.
        return ((DelegatingPackResources) packResources).supplier();
    }

    @Override
    public NetworkService getNetworkService() {
        return networkService;
    }

    @Override
    public void onRegistrationCompleted() {
        // Hands every deferred register to the active mod container's bus. Entries must already be
        // queued through the getters below, and the method needs an active mod container just as
        // the constructor does.
        IEventBus modEventBus = ModLoadingContext.get().getActiveContainer().getEventBus();

        blockEntityTypeRegistryService.registerWithModEventBus(modEventBus);
        blockRegistryService.registerWithModEventBus(modEventBus);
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
    public RegistryService<SoundEvent> getSoundRegistry(){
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
        return EffectiveSide.get() == LogicalSide.CLIENT;
    }

    @Override
    public ModInfo getModInfo(String modId) {
        // Returns null when no mod file with this id is in the loading list; otherwise it pairs
        // the id with the file's version string.
        ModFileInfo forgeModInfo = LoadingModList.get().getModFileById(modId);
        return forgeModInfo != null ? new ModInfo(modId, forgeModInfo.versionString()) : null;
    }

    @Override
    public JarFileSystem getJarFileSystem(Path...segments) {
        // Joins the segments by successive resolve calls, for example (gameDir, "mods", "x.jar")
        // becomes gameDir/mods/x.jar. At least one segment is required; empty varargs throws
        // ArrayIndexOutOfBoundsException.
        Path rootPath = segments[0];
        for (int i = 1; i < segments.length; i++) {
            rootPath = rootPath.resolve(segments[i]);
        }

        // The suffix test is case-sensitive, so a name ending in ".ZIP" is treated as a plain
        // directory path. A matching archive is opened as a zip file system and its root "/"
        // becomes the new root.
        if (rootPath.toString().endsWith(".zip") || rootPath.toString().endsWith(".jar")) {
            try {
                FileSystem zipfs = FileSystems.newFileSystem(rootPath);
                rootPath = zipfs.getPath("/");
            } catch (IOException e) {
                // The IOException from opening the archive is rethrown unchecked, so callers see a
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
        final Path rootPathFinal = rootPath;
        // The relative path is built in the root's own file system before it is resolved, so
        // lookups inside an archive stay zip paths. For example, ("assets", "a", "b.json")
        // resolves to root/assets/a/b.json.
        return (first, rest) -> {
            Path rel = rootPathFinal.getFileSystem().getPath(first, rest);
            return rootPathFinal.resolve(rel);
        };
    }

    @Override
    public CompoundTag getPersistentData(Player player) {
        return player.getPersistentData();
    }

    @Override
    public Identifier parseRecipeIdentifier(String location) {
        // Only the "forge" namespace is rewritten to "c", keeping the path, for example
        // "forge:ingots/iron" becomes "c:ingots/iron". The single path "gunpowder" is also
        // renamed, so "forge:gunpowder" becomes "c:gunpowders". All other namespaces pass through
        // unchanged.
        Identifier resourceLocation = Identifier.parse(location);
        if (resourceLocation.getNamespace().equals("forge")) {
            String path = resourceLocation.getPath();
            if (path.equals("gunpowder")) {
                path = "gunpowders";
            }
            resourceLocation = Identifier.fromNamespaceAndPath("c", path);
        }
        return resourceLocation;
    }

    @Override
    public Function<ItemDisplayContext, ItemTransforms> getItemTransforms(Player player, ItemStack itemStack) {
        // Reaches the item model getter through the accessor interfaces on ItemInHandRenderer and
        // ItemModelResolver. Only a SpecialModelWrapper yields real transforms. Any other model, a
        // missing piece along the chain, or any exception leads to NO_TRANSFORMS. Both returned
        // functions ignore the display context.
        try {
            Minecraft mc = Minecraft.getInstance();
            GameRenderer gameRenderer = mc.gameRenderer;
            ItemInHandRenderer itemInHandRenderer = gameRenderer.itemInHandRenderer;
            ItemInHandRendererAccessor accessor = (ItemInHandRendererAccessor) itemInHandRenderer;
            ItemModelResolver itemModelResolver = accessor.getItemModelResolver();
            ItemModelResolverAccessor resolverAccessor = (ItemModelResolverAccessor) itemModelResolver;
            Function<Identifier, ItemModel> modelGetter = resolverAccessor.getModelGetter();
            // Prefers the stack's ITEM_MODEL component and falls back to the item's registry key
            // when the stack has none.
            Identifier modelId = itemStack.get(DataComponents.ITEM_MODEL);
            if (modelId == null) {
                modelId = BuiltInRegistries.ITEM.getKey(itemStack.getItem());
            }
            ItemModel itemModel = modelGetter.apply(modelId);
            if (itemModel instanceof SpecialModelWrapper<?> specialWrapper) {
                SpecialModelWrapperAccessor wrapperAccessor = (SpecialModelWrapperAccessor) specialWrapper;
                ModelRenderProperties properties = wrapperAccessor.getProperties();
                var transforms = properties.transforms();
                // The same ItemTransforms object is returned for every display context.
                return displayContext -> transforms;
            }

        } catch (Exception e) {
            // fall back to no transforms
        }
        return itemDisplayContext -> ItemTransforms.NO_TRANSFORMS;
    }

    @Override
    public Entity getParentEntity(Entity entity) {
        // Multipart sub-entities report their owning entity; any other entity gives null.
        if (entity instanceof PartEntity<?> entityPart) {
            return entityPart.getParent();
        }
        return null;
    }

    @Override
    public KeyMapping createKeyMappingWithModifier(String name, int keyCode, String category, KeyModifierType modifier) {
        // The switch covers every KeyModifierType constant; a null modifier throws
        // NullPointerException before any mapping is built.
        KeyModifier neoModifier = switch (modifier) {
            case ALT -> KeyModifier.ALT;
            case CONTROL -> KeyModifier.CONTROL;
            case SHIFT -> KeyModifier.SHIFT;
            case NONE -> KeyModifier.NONE;
        };

        // The category string "key.categories.pointblank" maps to pointblank:pointblank. Any other
        // string is lower-cased with spaces turned into underscores, for example "My Keys" becomes
        // pointblank:my_keys.
        Identifier categoryId = "key.categories.pointblank".equals(category) ?
            Identifier.fromNamespaceAndPath("pointblank", "pointblank") :
            Identifier.fromNamespaceAndPath("pointblank", category.toLowerCase().replace(" ", "_"));

        KeyMapping.Category keyCategory;
        try {
            // If register rejects the id with IllegalArgumentException, a Category with the same
            // id is built directly instead of failing.
            keyCategory = KeyMapping.Category.register(categoryId);
        } catch (IllegalArgumentException e) {
            keyCategory = new KeyMapping.Category(categoryId);
        }

        // Every mapping made here uses the IN_GAME conflict context and the keyboard KEYSYM input
        // type.
        return new KeyMapping(name, KeyConflictContext.IN_GAME, neoModifier, InputConstants.Type.KEYSYM, keyCode, keyCategory);
    }

    @Override
    public boolean isKeyWithModifierDown(KeyMapping keyMapping, KeyModifierType modifier) {
        // The modifier argument is not read; the check uses the modifier stored on the mapping
        // itself, which must be active in the IN_GAME context while the key is down.
        return keyMapping.isDown() && keyMapping.getKeyModifier().isActive(KeyConflictContext.IN_GAME);
    }

    @Override
    public boolean supportsKeyModifiers() {
        return true;
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> createBlockEntityType(
            BlockEntityType.BlockEntitySupplier<T> factory, Block...blocks) {
        // Set.of throws IllegalArgumentException if the same block is passed twice, and
        // NullPointerException if any block is null.
        return new BlockEntityType<>(factory, Set.of(blocks));
    }

}
