/*
 * Logs gun hand-swap diagnostics, and does so only when the JVM system property
 * pointblank.debug.handswap is true. observeHands compares the gun stack ids in each hand with
 * those from its previous call. When the two ids have crossed between hands, or when beginWindow
 * is called, it opens a window of ACTIVE_WINDOW_TICKS observeHands calls. During that window log()
 * writes and pushRenderItemContext stores a context. Each newly opened window bumps swapSequence,
 * so every line from one swap shares a seq value. The describe helpers turn stacks, contexts,
 * states, animation controllers and matrices into compact strings for those messages.
 */
package com.alvavio.pointblank.client.debug;

import com.geckolib.animation.AnimationController;
import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.item.GunItem;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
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

public final class HandSwapDebugLogger {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Read once when the class initialises, so the property must be set before the class is first
     * used.
     */
    private static final boolean ENABLED = Boolean.getBoolean("pointblank.debug.handswap");
    /**
     * Window length comes from pointblank.debug.handswap.ticks (default 6) and is clamped to at
     * least 1, so a value of 0 still gives a one-call window.
     */
    private static final int ACTIVE_WINDOW_TICKS = Math.max(1, Integer.getInteger("pointblank.debug.handswap.ticks", 6));

    /**
     * Gun stack ids seen in each hand at the previous observeHands call; null when that hand held
     * no gun.
     */
    private static UUID previousMainId;
    private static UUID previousOffhandId;
    /**
     * Incremented only when a window opens while none is active, so retriggering inside a window
     * keeps the same seq.
     */
    private static long swapSequence;
    /**
     * Counts down once per observeHands call that detects no swap; isActive is true while it is
     * above zero.
     */
    private static int activeWindowRemainingTicks;

    /**
     * Per-thread, so a context pushed on one thread's render path is never seen by another thread.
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
     * Reopens the window at full length even if one is running, then logs through logDirect, which
     * bypasses the isActive check.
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

    public static void observeHands(@Nullable LocalPlayer player) {
        if (!ENABLED || player == null) {
            return;
        }

        UUID currentMainId = getGunStackId(player.getMainHandItem());
        UUID currentOffhandId = getGunStackId(player.getOffhandItem());

        // Both previous hands must have held distinct guns whose ids crossed over. For example,
        // main A / off B becoming main B / off A counts. A gun moved into an empty offhand does
        // not count, because previousOffhandId was null.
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
            logDirect(player, "swap-detected",
                    "prevMain=%s prevOff=%s currentMain=%s currentOff=%s selectedSlot=%d swapScale=%.3f",
                    previousMainId,
                    previousOffhandId,
                    currentMainId,
                    currentOffhandId,
                    player.getInventory().getSelectedSlot(),
                    player.getItemSwapScale(1.0F));
        } else if (activeWindowRemainingTicks > 0) {
            activeWindowRemainingTicks--;
        }

        // Updated on every call, including calls where neither hand holds a gun, so detection
        // always compares consecutive calls.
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
        // -1 marks a line logged without a player.
        int tick = player != null ? player.tickCount : -1;
        // Locale.ROOT keeps decimals as '.' whatever the default locale is.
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
        // Prints the item followed by its gun id; a non-gun stack shows "#null".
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
                String.valueOf(controller.getCurrentRawAnimation()),
                controller.getCurrentTimelineTime(),
                controller.isTransitioning(),
                controller.hasAnimationFinished());
    }

    public static String describePose(@Nullable PoseStack poseStack) {
        if (poseStack == null) {
            return "null";
        }
        return describeMatrix(new Matrix4f(poseStack.last().pose()));
    }

    public static String describeMatrix(@Nullable Matrix4f matrix) {
        if (matrix == null) {
            return "null";
        }

        Vector3f translation = matrix.getTranslation(new Vector3f());
        // The normalized rotation strips scale before the Euler angles are extracted, so scaling
        // does not distort the reported degrees.
        Quaternionf rotation = matrix.getNormalizedRotation(new Quaternionf());
        Vector3f euler = rotation.getEulerAnglesXYZ(new Vector3f());

        // Each scale factor is the length of one basis column (JOML mCR naming). A uniform scale
        // of 2 with no rotation gives s=(2,2,2); the sign of a negative scale is lost.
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
        Vector3fc trans = itemTransform.translation();
        Vector3fc rot = itemTransform.rotation();
        Vector3fc scale = itemTransform.scale();
        return String.format(Locale.ROOT,
                "t=(%.3f,%.3f,%.3f) r=(%.3f,%.3f,%.3f) s=(%.3f,%.3f,%.3f)",
                trans.x(),
                trans.y(),
                trans.z(),
                rot.x(),
                rot.y(),
                rot.z(),
                scale.x(),
                scale.y(),
                scale.z());
    }

    public static void pushRenderItemContext(@Nullable ItemStack stack,
                                             @Nullable ItemDisplayContext displayContext,
                                             @Nullable String handName) {
        // If there is no window or the inputs are missing, any earlier context is removed instead
        // of being left stale; a null handName is stored as "unknown".
        if (!isActive() || stack == null || displayContext == null) {
            CURRENT_RENDER_ITEM_CONTEXT.remove();
            return;
        }
        CURRENT_RENDER_ITEM_CONTEXT.set(new RenderItemContext(stack, displayContext, handName != null ? handName : "unknown"));
    }

    /**
     * Removing the value after a render keeps a later getCurrentRenderItemContext on this thread
     * from returning an old stack.
     */
    public static void clearRenderItemContext() {
        CURRENT_RENDER_ITEM_CONTEXT.remove();
    }

    public static @Nullable RenderItemContext getCurrentRenderItemContext() {
        return CURRENT_RENDER_ITEM_CONTEXT.get();
    }

    private static @Nullable UUID getGunStackId(@Nullable ItemStack stack) {
        // Non-gun and empty stacks map to null, so observeHands treats such hands the same as
        // empty ones.
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof GunItem)) {
            return null;
        }
        return GunItem.getItemStackId(stack);
    }
}
