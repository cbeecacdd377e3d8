package com.alvavio.pointblank.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The poses of a gun's muzzle bones as last drawn, per gun state, for the effects that start at the
 * muzzle: the bone's pose, and its world position and firing direction.
 */
public final class GunStatePoseProvider {
    private static final GunStatePoseProvider INSTANCE = new GunStatePoseProvider();

    /**
     * The outer map is concurrent; the inner EnumMap per state has no locking of its own.
     */
    private final Map<UUID, Map<PoseContext, Entry>> entries = new ConcurrentHashMap<>();

    /**
     * Which muzzle, in which view.
     */
    public enum PoseContext {
        FIRST_PERSON_MUZZLE,
        FIRST_PERSON_MUZZLE_FLASH,
        THIRD_PERSON_MUZZLE,
        THIRD_PERSON_MUZZLE_FLASH
    }

    private record Entry(@Nullable PoseStack.Pose pose, @Nullable Vec3 position, @Nullable Vec3 direction) {
    }

    private GunStatePoseProvider() {
    }

    public static GunStatePoseProvider getInstance() {
        return INSTANCE;
    }

    public void setPose(GunClientState state, PoseContext context, PoseStack.Pose pose) {
        Entry entry = get(state, context);
        // Entries are immutable, so each update writes a new one that keeps the fields it does not
        // set.
        put(state, context, new Entry(pose, entry.position(), entry.direction()));
    }

    public void setPositionAndDirection(GunClientState state, PoseContext context, Vec3 position, Vec3 direction) {
        Entry entry = get(state, context);
        put(state, context, new Entry(entry.pose(), position, direction));
    }

    /**
     * Null until the muzzle has been drawn in that context.
     */
    @Nullable
    public Vec3 getPosition(GunClientState state, PoseContext context) {
        return get(state, context).position();
    }

    private Entry get(GunClientState state, PoseContext context) {
        Map<PoseContext, Entry> stateEntries = entries.get(state.getId());
        Entry entry = stateEntries != null ? stateEntries.get(context) : null;
        // A missing entry gives an all-null entry, which is not stored.
        return entry != null ? entry : new Entry(null, null, null);
    }

    private void put(GunClientState state, PoseContext context, Entry entry) {
        // Keyed by state id, so each gun state keeps its own four contexts.
        entries.computeIfAbsent(state.getId(), id -> new EnumMap<>(PoseContext.class)).put(context, entry);
    }
}
