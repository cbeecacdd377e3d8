/*
 * Collects debug logging for gun hand swaps, switched on by the system property
 * pointblank.debug.handswap, which is read once at class load. observeHands compares the gun ids
 * it saw on its previous call with the current ones. A crossed pair, or a beginWindow call, opens
 * a window that lasts ACTIVE_WINDOW_TICKS swap-free observeHands calls, and log and
 * pushRenderItemContext only take effect inside it. Each new window bumps a sequence number that
 * is stamped on every line, so lines from one swap can be grouped. The describe helpers turn
 * stacks, gun contexts, client state, animation controllers and matrices into fixed-format
 * strings, returning "null" for null input.
 */
package com.alvavio.pointblank.client.debug;

import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.item.GunItem;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_804;
import net.minecraft.class_811;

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
    private static final boolean ENABLED = Boolean.getBoolean("pointblank.debug.handswap");
    /**
     * Window length in observeHands calls, read from pointblank.debug.handswap.ticks with a
     * default of 6. Math.max clamps zero or negative values to 1, so an opened window lasts at
     * least one call.
     */
    private static final int ACTIVE_WINDOW_TICKS = Math.max(1, Integer.getInteger("pointblank.debug.handswap.ticks", 6));

    /**
     * Gun ids of the two hand stacks from the previous observeHands call. A null here means that
     * hand held no gun, and it rules out swap detection on the next call.
     */
    private static UUID previousMainId;
    private static UUID previousOffhandId;
    /**
     * Incremented only when a window opens while none is running, so a swap found inside an open
     * window keeps the current number and just extends the window.
     */
    private static long swapSequence;
    private static int activeWindowRemainingTicks;

    /**
     * Per-thread slot that lets render code see which stack and hand is being drawn without
     * passing them through. It is set by pushRenderItemContext and removed by
     * clearRenderItemContext.
     */
    private static final ThreadLocal<RenderItemContext> CURRENT_RENDER_ITEM_CONTEXT = new ThreadLocal<>();

    public record RenderItemContext(class_1799 stack, class_811 displayContext, String handName) {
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
     * Opens or refreshes the window for an event the caller already knows about, and logs the
     * message even if no window was open before the call.
     */
    public static void beginWindow(@Nullable class_1657 player, String site, String format, Object... args) {
        if (!ENABLED) {
            return;
        }
        if (activeWindowRemainingTicks <= 0) {
            swapSequence++;
        }
        activeWindowRemainingTicks = ACTIVE_WINDOW_TICKS;
        logDirect(player, site, format, args);
    }

    public static void observeHands(@Nullable class_746 player) {
        if (!ENABLED || player == null) {
            return;
        }

        UUID currentMainId = getGunStackId(player.method_6047());
        UUID currentOffhandId = getGunStackId(player.method_6079());

        // A swap means both previous ids were non-null and distinct, and each now sits in the
        // other hand; for example, previous main A and off B become main B and off A. Requiring
        // distinct ids stops two stacks that share one id from counting as a swap on every call.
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
                    player.method_31548().method_67532(),
                    player.method_75194(1.0f));
        } else if (activeWindowRemainingTicks > 0) {
            // With no swap, each call uses up one call of the window; with the default of 6, the
            // window closes after six swap-free calls.
            activeWindowRemainingTicks--;
        }

        // Stored after the check, whether or not a swap was found, so the next call compares
        // against this call's hands.
        previousMainId = currentMainId;
        previousOffhandId = currentOffhandId;
    }

    /**
     * Outside a window, the message is dropped before any formatting, so call sites can log
     * freely.
     */
    public static void log(@Nullable class_1657 player, String site, String format, Object... args) {
        if (!isActive()) {
            return;
        }
        logDirect(player, site, format, args);
    }

    private static void logDirect(@Nullable class_1657 player, String site, String format, Object... args) {
        // Uses -1 as the tick when no player is given. The format is applied with Locale.ROOT, so
        // decimals always use a dot.
        int tick = player != null ? player.field_6012 : -1;
        String message = String.format(Locale.ROOT, format, args);
        LOGGER.info("[handswap-debug] seq={} tick={} site={} {}", swapSequence, tick, site, message);
    }

    public static String describeStack(@Nullable class_1799 stack) {
        if (stack == null) {
            return "null";
        }
        if (stack.method_7960()) {
            return "empty";
        }
        // Item followed by its gun id; the id part prints as null for non-gun items because
        // getGunStackId returns null for them.
        return String.valueOf(stack.method_7909()) + "#" + getGunStackId(stack);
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

    public static String describePose(@Nullable class_4587 poseStack) {
        if (poseStack == null) {
            return "null";
        }
        // Copies the top pose matrix into a new Matrix4f and then decomposes the copy.
        return describeMatrix(new Matrix4f(poseStack.method_23760().method_23761()));
    }

    public static String describeMatrix(@Nullable Matrix4f matrix) {
        if (matrix == null) {
            return "null";
        }

        Vector3f translation = matrix.getTranslation(new Vector3f());
        Quaternionf rotationQuat = matrix.getNormalizedRotation(new Quaternionf());
        Vector3f euler = rotationQuat.getEulerAnglesXYZ(new Vector3f());
        // Scale per axis is the length of the first three entries of each column; for a pure scale
        // matrix diag(2,3,4) this gives s=(2,3,4). Rotation is taken normalized, so scale does not
        // distort the Euler angles.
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

    public static String describeItemTransform(@Nullable class_804 itemTransform) {
        if (itemTransform == null) {
            return "null";
        }

        // Prints the three vectors in the order the format labels them t, r and s, with no unit
        // conversion.
        Vector3fc tr = itemTransform.comp_3748();
        Vector3fc rr = itemTransform.comp_3747();
        Vector3fc sr = itemTransform.comp_3749();
        return String.format(Locale.ROOT,
                "t=(%.3f,%.3f,%.3f) r=(%.3f,%.3f,%.3f) s=(%.3f,%.3f,%.3f)",
                tr.x(),
                tr.y(),
                tr.z(),
                rr.x(),
                rr.y(),
                rr.z(),
                sr.x(),
                sr.y(),
                sr.z());
    }

    public static void pushRenderItemContext(@Nullable class_1799 stack, @Nullable class_811 displayContext,
                                             @Nullable String handName) {
        // Outside a window, or when the stack or display context is missing, any earlier value is
        // removed so a stale context is not reported for this item.
        if (!isActive() || stack == null || displayContext == null) {
            CURRENT_RENDER_ITEM_CONTEXT.remove();
            return;
        }

        // A null hand name is stored as "unknown".
        CURRENT_RENDER_ITEM_CONTEXT.set(new RenderItemContext(stack, displayContext, handName != null ? handName : "unknown"));
    }

    public static void clearRenderItemContext() {
        CURRENT_RENDER_ITEM_CONTEXT.remove();
    }

    @Nullable
    public static RenderItemContext getCurrentRenderItemContext() {
        return CURRENT_RENDER_ITEM_CONTEXT.get();
    }

    private static UUID getGunStackId(@Nullable class_1799 stack) {
        // Non-gun stacks yield null, so observeHands treats that hand as holding no gun.
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof GunItem)) {
            return null;
        }
        return GunItem.getItemStackId(stack);
    }
}
