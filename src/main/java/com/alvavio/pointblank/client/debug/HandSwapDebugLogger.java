/*
 * Opt-in, client-side debug logging for hand swaps of gun items. It is off unless the
 * `pointblank.debug.handswap` system property is set. Each `observeHands` call compares the gun
 * stack ids in the main hand and offhand with those from the previous call. A crossed pair opens a
 * logging window of a few ticks, and `beginWindow` opens one directly. `log` only prints while
 * that window is open. The `describe*` helpers turn stacks, gun contexts, states, animation
 * controllers, matrices and item transforms into short text for messages. A thread-local
 * render-item context can be pushed and cleared around item rendering.
 */
package com.alvavio.pointblank.client.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.item.GunItem;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

import software.bernie.geckolib.animation.AnimationController;

public final class HandSwapDebugLogger {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Read once when the class loads. `Boolean.getBoolean` is true only when the property's value
     * is "true", ignoring case.
     */
    private static final boolean ENABLED = Boolean.getBoolean("pointblank.debug.handswap");
    /**
     * Defaults to 6. It is clamped to at least 1, so a zero or negative property still gives a
     * window of one tick.
     */
    private static final int ACTIVE_WINDOW_TICKS = Math.max(1, Integer.getInteger("pointblank.debug.handswap.ticks", 6));

    /**
     * These hold the ids seen on the last `observeHands` call. They are null when that hand held
     * no gun.
     */
    private static UUID previousMainId;
    private static UUID previousOffhandId;
    /**
     * Goes up only when a window opens while none is active, so every line logged within one
     * window shares the same seq value.
     */
    private static long swapSequence = 0L;
    private static int activeWindowRemainingTicks = 0;
    /**
     * Thread-local, so a context pushed on one thread is never seen by another.
     */
    private static final ThreadLocal<RenderItemContext> CURRENT_RENDER_ITEM_CONTEXT = new ThreadLocal<>();

    public record RenderItemContext(ItemStack stack, ItemDisplayContext displayContext, String handName) {
    }

    private HandSwapDebugLogger() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static boolean isActive() {
        return ENABLED && activeWindowRemainingTicks > 0;
    }

    /**
     * Calling this during an active window refills the countdown to the full length but keeps the
     * current seq. It logs even if the window was closed before.
     */
    public static void beginWindow(@Nullable Player player, String site, String format, Object... args) {
        if (!ENABLED) {
            return;
        }
        if (activeWindowRemainingTicks <= 0) {
            swapSequence++;
        }
        activeWindowRemainingTicks = ACTIVE_WINDOW_TICKS;
        logDirect(player, site, format, args);
    }

    /**
     * Intended to run once per tick, since it is the only place the window counts down.
     */
    public static void observeHands(@Nullable LocalPlayer player) {
        if (!ENABLED || player == null) {
            return;
        }

        UUID currentMainId = getGunStackId(player.getMainHandItem());
        UUID currentOffhandId = getGunStackId(player.getOffhandItem());
        // A swap needs two distinct, non-null previous gun ids that now sit in the opposite hands.
        // Swapping a gun with an empty hand or a non-gun is not detected.
        boolean swapped = previousMainId != null
            && previousOffhandId != null
            && !Objects.equals(previousMainId, previousOffhandId)
            && Objects.equals(previousMainId, currentOffhandId)
            && Objects.equals(previousOffhandId, currentMainId);

        if (swapped) {
            if (activeWindowRemainingTicks <= 0) {
                swapSequence++;
            }
            activeWindowRemainingTicks = ACTIVE_WINDOW_TICKS;
            logDirect(player,
                "swap-detected",
                "prevMain=%s prevOff=%s currentMain=%s currentOff=%s selectedSlot=%d swapScale=%.3f",
                previousMainId,
                previousOffhandId,
                currentMainId,
                currentOffhandId,
                player.getInventory().getSelectedSlot(),
                player.getItemSwapScale(1.0F));
        } else if (activeWindowRemainingTicks > 0) {
            // The countdown drops only on calls without a swap. With 6 ticks, a swap sets it to 6,
            // and the sixth later call brings it to 0, which ends `isActive`.
            activeWindowRemainingTicks--;
        }

        // Updated on every call, so detection always compares against the immediately preceding
        // observation.
        previousMainId = currentMainId;
        previousOffhandId = currentOffhandId;
    }

    public static void log(@Nullable Player player, String site, String format, Object... args) {
        if (!isActive()) {
            return;
        }
        logDirect(player, site, format, args);
    }

    private static void logDirect(@Nullable Player player, String site, String format, Object... args) {
        // Messages logged without a player show tick -1.
        int tick = player != null ? player.tickCount : -1;
        // `Locale.ROOT` keeps decimal points as '.' whatever the user's locale is.
        String message = String.format(Locale.ROOT, format, args);
        LOGGER.info("[handswap-debug] seq={} tick={} site={} {}", swapSequence, tick, site, message);
    }

    public static String describeStack(@Nullable ItemStack stack) {
        if (stack == null) {
            return "null";
        }
        if (stack.isEmpty()) {
            return "empty";
        }
        // Gives the item followed by '#' and the gun id. The id prints as "null" for non-gun
        // items.
        return stack.getItem() + "#" + getGunStackId(stack);
    }

    public static String describeContext(@Nullable GunItem.OperableGunContext context) {
        if (context == null) {
            return "null";
        }
        return String.format(Locale.ROOT,
            "hand=%s slot=%d offhand=%s stack=%s",
            context.hand(),
            context.slotIndex(),
            context.offhand(),
            describeStack(context.itemStack()));
    }

    public static String describeState(@Nullable GunClientState state) {
        if (state == null) {
            return "null";
        }
        return String.format(Locale.ROOT,
            "id=%s fire=%s aiming=%s drawing=%s firing=%s",
            state.getId(),
            state.getFireState(),
            state.isAiming(),
            state.isDrawing(),
            state.isFiring());
    }

    public static String describeController(@Nullable AnimationController<?> controller) {
        if (controller == null) {
            return "null";
        }
        return String.format(Locale.ROOT,
            "name=%s playState=%s raw=%s time=%.3f transitioning=%s finished=%s",
            controller.getName(),
            controller.getPlayState(),
            controller.getCurrentRawAnimation(),
            controller.getCurrentTimelineTime(),
            controller.isTransitioning(),
            controller.hasAnimationFinished());
    }

    public static String describePose(@Nullable PoseStack poseStack) {
        if (poseStack == null) {
            return "null";
        }
        // Reads only the top entry of the pose stack.
        return describeMatrix(new Matrix4f(poseStack.last().pose()));
    }

    public static String describeMatrix(@Nullable Matrix4f matrix) {
        if (matrix == null) {
            return "null";
        }
        Vector3f translation = matrix.getTranslation(new Vector3f());
        // The rotation is normalised before it is turned into XYZ Euler angles in radians. These
        // are converted to degrees below.
        Quaternionf rotationQuat = matrix.getNormalizedRotation(new Quaternionf());
        Vector3f euler = rotationQuat.getEulerAnglesXYZ(new Vector3f());
        // Each scale is the length of one column of the upper 3x3 block. For example, a uniform
        // scale of 2 combined with any rotation gives 2 on each axis. Sign flips from mirroring
        // are lost.
        float sx = (float) Math.sqrt(matrix.m00() * matrix.m00() + matrix.m01() * matrix.m01() + matrix.m02() * matrix.m02());
        float sy = (float) Math.sqrt(matrix.m10() * matrix.m10() + matrix.m11() * matrix.m11() + matrix.m12() * matrix.m12());
        float sz = (float) Math.sqrt(matrix.m20() * matrix.m20() + matrix.m21() * matrix.m21() + matrix.m22() * matrix.m22());
        return String.format(Locale.ROOT,
            "t=(%.3f,%.3f,%.3f) rDeg=(%.3f,%.3f,%.3f) s=(%.3f,%.3f,%.3f)",
            translation.x,
            translation.y,
            translation.z,
            Math.toDegrees(euler.x),
            Math.toDegrees(euler.y),
            Math.toDegrees(euler.z),
            sx,
            sy,
            sz);
    }

    public static String describeItemTransform(@Nullable ItemTransform itemTransform) {
        if (itemTransform == null) {
            return "null";
        }
        Vector3fc translation = itemTransform.translation();
        // The rotation is printed as stored in the transform, without the degree conversion that
        // `describeMatrix` applies.
        Vector3fc rotation = itemTransform.rotation();
        Vector3fc scale = itemTransform.scale();
        return String.format(Locale.ROOT,
            "t=(%.3f,%.3f,%.3f) r=(%.3f,%.3f,%.3f) s=(%.3f,%.3f,%.3f)",
            translation.x(), translation.y(), translation.z(),
            rotation.x(), rotation.y(), rotation.z(),
            scale.x(), scale.y(), scale.z());
    }

    public static void pushRenderItemContext(@Nullable ItemStack stack, @Nullable ItemDisplayContext displayContext, @Nullable String handName) {
        // When logging is inactive or data is missing, this removes any earlier context rather
        // than leaving a stale one in place. A missing hand name becomes "unknown".
        if (!isActive() || stack == null || displayContext == null) {
            CURRENT_RENDER_ITEM_CONTEXT.remove();
            return;
        }

        CURRENT_RENDER_ITEM_CONTEXT.set(new RenderItemContext(stack, displayContext, handName != null ? handName : "unknown"));
    }

    public static void clearRenderItemContext() {
        CURRENT_RENDER_ITEM_CONTEXT.remove();
    }

    @Nullable
    public static RenderItemContext getCurrentRenderItemContext() {
        // Returns null if nothing was pushed on this thread, or if the context was cleared.
        return CURRENT_RENDER_ITEM_CONTEXT.get();
    }

    private static UUID getGunStackId(@Nullable ItemStack stack) {
        // Only gun stacks get an id. Every other case is null, which is what `observeHands` treats
        // as "no gun".
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof GunItem)) {
            return null;
        }
        return GunItem.getItemStackId(stack);
    }
}
