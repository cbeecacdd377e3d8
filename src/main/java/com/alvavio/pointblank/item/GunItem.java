package com.alvavio.pointblank.item;

import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A gun. Each gun stack carries an id of its own in its custom data, which the client uses to find
 * the gun's state and to tell one gun from another when its other data changes.
 */
public class GunItem extends Item implements GeoItem, ItemExtra {
    private static final String TAG_ID = "id";
    private static final String TAG_TIMESTAMP = "ts";
    private static final String TAG_AIMING = "aim";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final long drawCooldownDuration;
    private final long hideCooldownDuration;
    private final long fireCooldownDuration;
    private final boolean aimingEnabled;
    private final boolean dualWieldingEnabled;

    /**
     * Durations are in milliseconds; a single shot takes the fire cooldown.
     */
    public GunItem(Item.Properties properties, long drawCooldownDuration, long hideCooldownDuration,
            long fireCooldownDuration, boolean aimingEnabled, boolean dualWieldingEnabled) {
        super(properties);
        this.drawCooldownDuration = drawCooldownDuration;
        this.hideCooldownDuration = hideCooldownDuration;
        this.fireCooldownDuration = fireCooldownDuration;
        this.aimingEnabled = aimingEnabled;
        this.dualWieldingEnabled = dualWieldingEnabled;
    }

    /**
     * A gun stack with the hand it is held in, its inventory slot (40 for the offhand) and whether
     * that is the offhand.
     */
    public record OperableGunContext(ItemStack itemStack, InteractionHand hand, int slotIndex, boolean offhand) {
    }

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
        GunClientState state = GunClientState.getState(player, itemStack, slot, isOffhand);
        if (state != null) {
            state.updateState(player, itemStack, isOffhand || isSelected);
        }
    }

    /**
     * No controllers yet: the gun's animations register their own.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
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
            return tag.getString(TAG_ID).map(UUID::fromString).orElse(null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Gives the stack a new random id and stamps the time it was given.
     */
    public static void assignFreshItemStackId(ItemStack itemStack) {
        updateTag(itemStack, tag -> {
            tag.putString(TAG_ID, UUID.randomUUID().toString());
            tag.putLong(TAG_TIMESTAMP, System.currentTimeMillis());
        });
    }

    /**
     * True when a stack in the player's inventory other than the one about to be replaced already
     * has the incoming gun's id, so placing the incoming stack would make two guns share it.
     */
    public static boolean hasConflictingItemStackId(ServerPlayer player, ItemStack incoming, ItemStack replaced) {
        UUID incomingId = getItemStackId(incoming);
        if (player == null || incomingId == null) {
            return false;
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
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
        CompoundTag tag = Objects.requireNonNullElseGet(MiscUtil.getTag(itemStack), CompoundTag::new);
        update.accept(tag);
        itemStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Nullable
    public static OperableGunContext resolveMainHandGunContext(Player player) {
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
        return offhandStack == itemStack || id != null && id.equals(getItemStackId(offhandStack));
    }

    /**
     * The first-person context of the arm that holds the hand: the main hand is on the player's
     * main arm, the offhand on the other.
     */
    public static ItemDisplayContext getFirstPersonDisplayContext(Player player, InteractionHand hand) {
        HumanoidArm mainArm = player != null ? player.getMainArm() : HumanoidArm.RIGHT;
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? mainArm : mainArm.getOpposite();
        return arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
    }

    /**
     * Builds a gun from an item definition whose type is "gun".
     */
    public static class Builder extends ItemBuilder<Builder> {
    }
}
