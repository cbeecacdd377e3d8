/*
 * Logs the stages of a shell casing's life: server spawn, client add, ticks, renders and render
 * submits, when pointblank.debug.shelltrace is true. Spawn and client-add events are logged on
 * every call. Tick, render and submit logging are capped per entity id, so each casing writes only
 * a few lines of each kind. The dedupe keys and counters live in concurrent collections shared by
 * all callers. Every public logging method returns at once when tracing is disabled.
 */
package com.alvavio.pointblank.debug;

import com.alvavio.pointblank.entity.ShellCasingEntity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ShellDebugLogger {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    private static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("pointblank.debug.shelltrace", "false"));
    /**
     * logTick skips only ticks above this value, so ticks 0 through 6 can each log once per side,
     * up to seven lines.
     */
    private static final int MAX_TICK_LOGS_PER_ENTITY = 6;
    private static final int MAX_RENDER_LOGS_PER_ENTITY = 6;
    private static final int MAX_SUBMIT_LOGS_PER_ENTITY = 6;

    /**
     * Each key joins side, entity id and tick, so repeated logTick calls for one entity on one
     * side and tick produce a single line.
     */
    private static final Set<String> tickKeys = ConcurrentHashMap.newKeySet();
    /**
     * These counters are keyed by entity id alone, without the side that tickKeys includes.
     */
    private static final ConcurrentHashMap<Integer, AtomicInteger> renderCounts = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, AtomicInteger> submitCounts = new ConcurrentHashMap<>();

    private ShellDebugLogger() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static void logServerSpawn(String playerName, String itemName, Vec3 position, Vec3 velocity, Vec3 rotation, Vec3 angularVelocity, ShellCasingEntity.Preset preset) {
        if (!ENABLED) {
            return;
        }

        LOGGER.info(
            "[shell-debug] server-spawn player={} item={} preset={} pos={} vel={} rot={} ang={}",
            playerName,
            itemName,
            preset,
            format(position),
            format(velocity),
            format(rotation),
            format(angularVelocity));
    }

    /**
     * existingEntity may be null; the line then shows replacingExisting=false and existingType
     * "-".
     */
    public static void logClientAddEntity(int entityId, Entity existingEntity, Vec3 position, Vec3 velocity) {
        if (!ENABLED) {
            return;
        }

        LOGGER.info(
            "[shell-debug] client-add entityId={} replacingExisting={} existingType={} pos={} vel={}",
            entityId,
            existingEntity != null,
            existingEntity != null ? existingEntity.getType() : "-",
            format(position),
            format(velocity));
    }

    public static void logTick(ShellCasingEntity entity) {
        if (!ENABLED) {
            return;
        }

        // Example: a client-side entity with id 42 at tick 3 gives the key "true:42:3".
        String key = entity.level().isClientSide() + ":" + entity.getId() + ":" + entity.tickCount;
        // The tick cap is checked first, so nothing is stored after tick 6; add returns false for
        // a key that is already present, which suppresses duplicates.
        if (entity.tickCount > MAX_TICK_LOGS_PER_ENTITY || !tickKeys.add(key)) {
            return;
        }

        LOGGER.info(
            "[shell-debug] tick side={} id={} tick={} interp={} old={} pos={} vel={}",
            side(entity.level()),
            entity.getId(),
            entity.tickCount,
            entity.getInterpolation() != null && entity.getInterpolation().hasActiveInterpolation(),
            format(entity.oldPosition()),
            format(entity.position()),
            format(entity.getDeltaMovement()));
    }

    public static void logRender(ShellCasingEntity entity, float partialTick, double renderX, double renderY, double renderZ) {
        if (!ENABLED) {
            return;
        }

        // computeIfAbsent followed by incrementAndGet gives every call its own count even when
        // calls run at the same time. The first call gets 1, so calls 1 to 6 log and calls from
        // the seventh on are skipped.
        int renderCount = renderCounts.computeIfAbsent(entity.getId(), ignored -> new AtomicInteger()).incrementAndGet();
        if (renderCount > MAX_RENDER_LOGS_PER_ENTITY) {
            return;
        }

        LOGGER.info(
            "[shell-debug] render id={} tick={} partial={} old={} pos={} renderPos={}",
            entity.getId(),
            entity.tickCount,
            String.format("%.3f", partialTick),
            format(entity.oldPosition()),
            format(entity.position()),
            format(new Vec3(renderX, renderY, renderZ)));
    }

    /**
     * renderTasks and cameraState are logged only as hex identity hashes, which tells instances
     * apart without calling their toString.
     */
    public static void logSubmit(int entityId, float partialTick, double renderX, double renderY, double renderZ, Object renderTasks, Object cameraState) {
        if (!ENABLED) {
            return;
        }

        // Works like the render counter: calls 1 to 6 for an id log, and later calls do not.
        int submitCount = submitCounts.computeIfAbsent(entityId, ignored -> new AtomicInteger()).incrementAndGet();
        if (submitCount > MAX_SUBMIT_LOGS_PER_ENTITY) {
            return;
        }

        LOGGER.info(
            "[shell-debug] submit id={} partial={} renderPos={} tasks={} camera={}",
            entityId,
            String.format("%.3f", partialTick),
            format(new Vec3(renderX, renderY, renderZ)),
            Integer.toHexString(System.identityHashCode(renderTasks)),
            Integer.toHexString(System.identityHashCode(cameraState)));
    }

    /**
     * Prints each component to three decimals, e.g. (1.000, 2.500, -0.125).
     */
    private static String format(Vec3 value) {
        return String.format("(%.3f, %.3f, %.3f)", value.x, value.y, value.z);
    }

    private static String side(Level level) {
        return level.isClientSide() ? "client" : "server";
    }
}
