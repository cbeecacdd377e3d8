package com.alvavio.pointblank.item;

import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.GunClientState.FireState;
import com.alvavio.pointblank.client.GunStateListener;
import com.alvavio.pointblank.client.controller.GunStateAnimationController;
import com.alvavio.pointblank.client.render.GunItemRenderer;
import com.alvavio.pointblank.feature.Feature;
import com.alvavio.pointblank.feature.Features;
import com.alvavio.pointblank.util.JsonUtil;
import com.alvavio.pointblank.util.MiscUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A gun. Each gun stack carries an id of its own in its custom data, which the client uses to find
 * the gun's state and to tell one gun from another when its other data changes.
 */
public class GunItem extends Item implements GeoItem, ItemExtra {
    /**
     * Keys in the stack's custom data. Renaming one leaves existing stacks' ids and aiming flags
     * unread.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_TIMESTAMP = "ts";
    private static final String TAG_AIMING = "aim";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final long drawCooldownDuration;
    private final long hideCooldownDuration;
    private final long fireCooldownDuration;
    private final boolean aimingEnabled;
    private final boolean dualWieldingEnabled;
    private final long reloadCooldownDuration;
    /**
     * Set only by Builder.build. A gun made through the constructor alone has no features.
     */
    private List<Feature> features = List.of();

    /**
     * Durations are in milliseconds; a single shot takes the fire cooldown, a reload the reload
     * cooldown.
     */
    public GunItem(Item.Properties properties, long drawCooldownDuration, long hideCooldownDuration,
            long fireCooldownDuration, long reloadCooldownDuration, boolean aimingEnabled, boolean dualWieldingEnabled) {
        super(properties);
        this.drawCooldownDuration = drawCooldownDuration;
        this.hideCooldownDuration = hideCooldownDuration;
        this.fireCooldownDuration = fireCooldownDuration;
        this.reloadCooldownDuration = reloadCooldownDuration;
        this.aimingEnabled = aimingEnabled;
        this.dualWieldingEnabled = dualWieldingEnabled;
    }

    /**
     * A gun stack with the hand it is held in, its inventory slot (40 for the offhand) and whether
     * that is the offhand.
     */
    public record OperableGunContext(ItemStack itemStack, InteractionHand hand, int slotIndex, boolean offhand) {
    }

    /**
     * The parameters are not read here; overriding methods receive them.
     */
    public long getDrawCooldownDuration(Player player, GunClientState state, ItemStack itemStack) {
        return drawCooldownDuration;
    }

    public long getHideCooldownDuration(Player player, GunClientState state, ItemStack itemStack) {
        return hideCooldownDuration;
    }

    public long getFireCooldownDuration(Player player, GunClientState state, ItemStack itemStack) {
        return fireCooldownDuration;
    }

    public boolean isAimingEnabled() {
        return aimingEnabled;
    }

    public boolean isDualWieldingEnabled() {
        return dualWieldingEnabled;
    }

    /**
     * Advances the gun's client state; the gun counts as held when selected or in the offhand.
     */
    @Override
    public void clientInventoryTick(ItemStack itemStack, Level level, Player player, int slot, boolean isOffhand, boolean isSelected) {
        // When there is no state, nothing advances this tick.
        GunClientState state = GunClientState.getState(player, itemStack, slot, isOffhand);
        if (state != null) {
            state.updateState(player, itemStack, isOffhand || isSelected);
        }
    }

    /**
     * Gives a gun stack without an id a fresh one, on the server, once it is in an inventory, and
     * has GeckoLib give it its own too, so each gun stack animates on its own manager.
     */
    @Override
    public void inventoryTick(ItemStack itemStack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        // Only a stack without a readable id gets one, so an id stays with its stack. Text that is
        // not a UUID counts as no id and is replaced.
        if (getItemStackId(itemStack) == null) {
            assignFreshItemStackId(itemStack);
            GeoItem.getOrAssignId(itemStack, level);
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * The id kept on a gun stack; null for other stacks and for guns not given one yet.
     */
    @Nullable
    public static UUID getItemStackId(ItemStack itemStack) {
        if (itemStack == null || !(itemStack.getItem() instanceof GunItem)) {
            return null;
        }
        CompoundTag tag = MiscUtil.getTag(itemStack);
        if (tag == null) {
            return null;
        }
        try {
            // A missing "id" gives an empty Optional, and text that is not a UUID throws. Both
            // read as no id.
            return tag.getString(TAG_ID).map(UUID::fromString).orElse(null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Gives the stack a new random id and stamps the time it was given.
     */
    public static void assignFreshItemStackId(ItemStack itemStack) {
        // The id and its timestamp are written in one update, so they land together.
        updateTag(itemStack, tag -> {
            tag.putString(TAG_ID, UUID.randomUUID().toString());
            // Milliseconds since the epoch.
            tag.putLong(TAG_TIMESTAMP, System.currentTimeMillis());
        });
    }

    /**
     * True when a stack in the player's inventory other than the one about to be replaced already
     * has the incoming gun's id, so placing the incoming stack would make two guns share it.
     */
    public static boolean hasConflictingItemStackId(ServerPlayer player, ItemStack incoming, ItemStack replaced) {
        UUID incomingId = getItemStackId(incoming);
        // A gun without an id yet cannot conflict.
        if (player == null || incomingId == null) {
            return false;
        }
        Inventory inventory = player.getInventory();
        // Scans every container slot of the inventory, not just the hotbar.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // The replaced stack is skipped by reference, even when it carries the same id.
            // Putting a gun back over itself is no conflict.
            if (stack != replaced && incomingId.equals(getItemStackId(stack))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records on the server whether the player aims with this gun stack.
     */
    public static void setAiming(ItemStack itemStack, boolean isAiming) {
        updateTag(itemStack, tag -> tag.putBoolean(TAG_AIMING, isAiming));
    }

    private static void updateTag(ItemStack itemStack, Consumer<CompoundTag> update) {
        // Starts from an empty tag when the stack has no custom data, so the first write creates
        // it.
        CompoundTag tag = Objects.requireNonNullElseGet(MiscUtil.getTag(itemStack), CompoundTag::new);
        update.accept(tag);
        // Stores the updated tag as the stack's custom data, replacing what was there.
        itemStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Nullable
    public static OperableGunContext resolveMainHandGunContext(Player player) {
        // Checks only the item type. The stack may still lack an id.
        if (player == null || !(player.getMainHandItem().getItem() instanceof GunItem)) {
            return null;
        }
        return new OperableGunContext(player.getMainHandItem(), InteractionHand.MAIN_HAND,
                player.getInventory().getSelectedSlot(), false);
    }

    @Nullable
    public static OperableGunContext resolveOffhandGunContext(Player player) {
        if (player == null || !(player.getOffhandItem().getItem() instanceof GunItem)) {
            return null;
        }
        return new OperableGunContext(player.getOffhandItem(), InteractionHand.OFF_HAND, Inventory.SLOT_OFFHAND, true);
    }

    /**
     * Any stack may go to the offhand except a gun that cannot be dual wielded.
     */
    public static boolean canBePlacedInOffhand(ItemStack itemStack) {
        return !(itemStack.getItem() instanceof GunItem gunItem) || gunItem.isDualWieldingEnabled();
    }

    /**
     * "Alt slot" is the offhand. False for a null player.
     */
    public static boolean hasGunsInMainAndAltSlots(@Nullable Player player) {
        return player != null
                && player.getMainHandItem().getItem() instanceof GunItem
                && player.getOffhandItem().getItem() instanceof GunItem;
    }

    /**
     * Needs an empty main hand, not merely one holding something other than a gun.
     */
    public static boolean hasAltSlotGunWithEmptyMainSlot(@Nullable Player player) {
        return player != null
                && player.getMainHandItem().isEmpty()
                && player.getOffhandItem().getItem() instanceof GunItem;
    }

    /**
     * True when the stack is the gun in the player's offhand (same stack or same id).
     */
    public static boolean shouldApplyOffhandFirstPersonMirror(Player player, ItemStack itemStack) {
        if (player == null || !(itemStack.getItem() instanceof GunItem)) {
            return false;
        }
        ItemStack offhandStack = player.getOffhandItem();
        UUID id = getItemStackId(itemStack);
        // && binds before ||. This is true for the same stack object, or for a gun whose id equals
        // the offhand gun's, such as a copy of it.
        return offhandStack == itemStack || id != null && id.equals(getItemStackId(offhandStack));
    }

    /**
     * The first-person context of the arm that holds the hand: the main hand is on the player's
     * main arm, the offhand on the other.
     */
    public static ItemDisplayContext getFirstPersonDisplayContext(Player player, InteractionHand hand) {
        // A null player counts as right-handed. For a left-handed player the main hand maps to
        // FIRST_PERSON_LEFT_HAND and the offhand to RIGHT.
        HumanoidArm mainArm = player != null ? player.getMainArm() : HumanoidArm.RIGHT;
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? mainArm : mainArm.getOpposite();
        return arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
    }

    // Gun animations: the GeckoLib controllers of the gun states, reloads and animation names.

    /**
     * The phase of a reload the gun's state is in.
     */
    public enum ReloadPhase {
        PREPARING,
        RELOADING,
        COMPLETING
    }

    /**
     * A gun state with an animation of its own: the controller that plays it, the animation's name
     * and the fire states during which it plays.
     */
    private record StateAnimation(String controllerName, String animationName, Set<FireState> fireStates) {
    }

    /**
     * EnumSet.range takes every constant declared between its two ends, inclusive. Reordering
     * FireState changes which states play the fire and reload animations.
     */
    private static final List<StateAnimation> STATE_ANIMATIONS = List.of(
            new StateAnimation("draw_controller", "animation.model.draw", EnumSet.of(FireState.DRAW)),
            new StateAnimation("hide_controller", "animation.model.hide", EnumSet.of(FireState.HIDING, FireState.HIDDEN)),
            new StateAnimation("fire_controller", "animation.model.fire",
                    EnumSet.range(FireState.PREPARE_FIRE_SINGLE, FireState.COMPLETE_FIRE_COOLDOWN)),
            new StateAnimation("reload_controller", "animation.model.reload",
                    EnumSet.range(FireState.PREPARE_RELOAD_ITER, FireState.COMPLETE_RELOAD_COOLDOWN)));

    /**
     * One controller per gun state with an animation, playing while the gun is in that state.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        for (StateAnimation stateAnimation : STATE_ANIMATIONS) {
            // Each lambda captures its own entry, so each controller plays only during its own
            // fire states.
            controllers.add(new GunStateAnimationController(this, stateAnimation.controllerName(), stateAnimation.animationName(),
                    context -> stateAnimation.fireStates().contains(context.gunClientState().getFireState())));
        }
    }

    /**
     * The stack's controllers that animate the state the gun entered and not the one it left.
     */
    public List<GunStateListener> getStateListeners(ItemStack itemStack, FireState previous, FireState current) {
        // Looked up by the stack's GeckoLib id, so these are this stack's controllers, not those
        // of another stack of the same gun.
        Map<String, AnimationController<GunItem>> controllers =
                cache.<GunItem>getManagerForId(GeoItem.getId(itemStack)).getAnimationControllers();
        return STATE_ANIMATIONS.stream()
                .filter(stateAnimation -> stateAnimation.fireStates().contains(current) && !stateAnimation.fireStates().contains(previous))
                .map(stateAnimation -> controllers.get(stateAnimation.controllerName()))
                .filter(GunStateListener.class::isInstance)
                .map(GunStateListener.class::cast)
                .toList();
    }

    /**
     * The animation a state plays on this stack. While the player holds guns in both hands it is
     * the variant of the side that holds the stack (name_dwleft, name_dwright); the animation
     * lookup falls back to the base name for a gun without that variant.
     */
    public String resolveAvailableAnimationName(LivingEntity entity, GunClientState state, ItemStack itemStack, String baseAnimationName) {
        // Only with guns in both hands. A single gun, or a stack held in neither hand, keeps the
        // base name.
        OperableGunContext context = entity instanceof Player player && hasGunsInMainAndAltSlots(player)
                ? resolveContextForStack(player, itemStack) : null;
        if (context == null) {
            return baseAnimationName;
        }
        // The cast holds because a context is resolved only for a Player. The side follows the
        // arm: for a right-handed player the main-hand "animation.model.fire" becomes
        // "animation.model.fire_dwright".
        boolean left = getFirstPersonDisplayContext((Player) entity, context.hand()) == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        return baseAnimationName + (left ? "_dwleft" : "_dwright");
    }

    public long getReloadCooldownDuration(Player player, GunClientState state, ItemStack itemStack) {
        return reloadCooldownDuration;
    }

    /**
     * The gun's name: the path of its item id, e.g. "m4a1".
     */
    public String getItemName() {
        return getId().identifier().getPath();
    }

    /**
     * The hand that holds the gun stack (the same stack or one with its id), main hand first; null
     * when neither does.
     */
    @Nullable
    public static OperableGunContext resolveContextForStack(Player player, ItemStack itemStack) {
        UUID id = getItemStackId(itemStack);
        // Arrays.asList because either context may be null, which List.of rejects. The main hand
        // comes first, so it wins when both hands hold stacks with the same id.
        for (OperableGunContext context : Arrays.asList(resolveMainHandGunContext(player), resolveOffhandGunContext(player))) {
            if (context != null && (context.itemStack() == itemStack || id != null && id.equals(getItemStackId(context.itemStack())))) {
                return context;
            }
        }
        return null;
    }

    /**
     * The first-person context of the gun the player operates: the main-hand gun, else the offhand
     * gun; null when no hand holds a gun.
     */
    @Nullable
    public static ItemDisplayContext getOperableFirstPersonDisplayContext(Player player) {
        OperableGunContext context = resolveMainHandGunContext(player);
        if (context == null) {
            context = resolveOffhandGunContext(player);
        }
        return context != null ? getFirstPersonDisplayContext(player, context.hand()) : null;
    }

    /**
     * Builds a gun from an item definition whose type is "gun".
     */
    public static class Builder extends ItemBuilder<Builder> {
        /**
         * Features collect across withJsonObject calls, so a second call appends to the list
         * rather than replacing it.
         */
        private final List<Feature> features = new ArrayList<>();
        private long drawCooldownDuration;
        private long hideCooldownDuration;
        private long fireCooldownDuration;
        private long reloadCooldownDuration;
        private boolean aimingEnabled;
        private boolean dualWieldingEnabled;

        /**
         * Also reads the gun's durations (milliseconds, 0 when missing), whether it aims and may be
         * dual wielded (both on when missing), and the "features" list; entries of a type this
         * version does not know are skipped.
         */
        @Override
        public Builder withJsonObject(JsonObject obj) {
            super.withJsonObject(obj);
            // Read as int and widened to long, so each duration stays within int range in
            // milliseconds.
            drawCooldownDuration = JsonUtil.getJsonInt(obj, "drawCooldownDuration", 0);
            hideCooldownDuration = JsonUtil.getJsonInt(obj, "hideCooldownDuration", 0);
            fireCooldownDuration = JsonUtil.getJsonInt(obj, "fireCooldownDuration", 0);
            reloadCooldownDuration = JsonUtil.getJsonInt(obj, "reloadCooldownDuration", 0);
            aimingEnabled = JsonUtil.getJsonBoolean(obj, "aimingEnabled", true);
            dualWieldingEnabled = JsonUtil.getJsonBoolean(obj, "dualWieldingEnabled", true);
            // A definition without "features" leaves the list empty.
            if (obj.has("features")) {
                for (JsonElement element : obj.getAsJsonArray("features")) {
                    // Each entry must be a JSON object; getAsJsonObject throws otherwise.
                    Feature feature = Features.fromJson(element.getAsJsonObject());
                    if (feature != null) {
                        features.add(feature);
                    }
                }
            }
            return this;
        }

        /**
         * The gun, with the definition's values and features, as the mod's item of the
         * definition's name.
         */
        public GunItem build() {
            // The item id goes on the properties before construction, since the Item constructor
            // needs it there. The namespace is "pointblank" and the path is the definition's name.
            GunItem gunItem = new GunItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM,
                    Identifier.fromNamespaceAndPath("pointblank", getItemName()))), drawCooldownDuration,
                    hideCooldownDuration, fireCooldownDuration, reloadCooldownDuration, aimingEnabled, dualWieldingEnabled);
            // Set after construction because the constructor takes no features. The copy keeps
            // later builder changes out of the gun.
            gunItem.features = List.copyOf(features);
            return gunItem;
        }
    }

    // Drawing: the gun's features, its GeckoLib renderer and what its layers ask of it.

    /**
     * The features from the gun's definition, in definition order.
     */
    public List<Feature> getFeatures() {
        return features;
    }

    /**
     * Guns are drawn at their model's size.
     */
    public float getModelScale() {
        return 1f;
    }

    /**
     * The gun's renderer is a GunItemRenderer, made when GeckoLib first asks for it, so a server
     * never loads it.
     */
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GunItemRenderer renderer;

            @Override
            public GeoItemRenderer<?> getGeoItemRenderer() {
                // Made on the first request and reused for every later one.
                if (renderer == null) {
                    renderer = new GunItemRenderer(GunItem.this);
                }
                return renderer;
            }
        });
    }

    /**
     * True for the main-hand gun while the offhand holds a gun too: the other hand holds that
     * gun, so the main gun is gripped by the right hand only.
     */
    public static boolean shouldUseRightHandOnlyMainGrip(Player player, @Nullable OperableGunContext context) {
        return context != null && !context.offhand() && hasGunsInMainAndAltSlots(player);
    }
}
