/*
 * Simulates a spent shell casing that flies, bounces off floors and walls, tumbles, comes to rest
 * and disappears after a fixed number of ticks. spawn creates and configures an instance, then
 * adds it either to a client level under a locally assigned negative id or to the server level as
 * a normal entity. Each tick moves the casing with collision, reacts to floor or wall hits with
 * damped velocity, random spin and a throttled sound, applies gravity or ground friction, snaps to
 * rest when slow, then turns its orientation quaternion. The quaternion and its previous-tick copy
 * feed render interpolation, and the yaw, pitch and roll fields are derived from it. State goes
 * into save data under named keys with per-field defaults, and travels to clients in a spawn
 * payload whose field order writeSpawnData and readSpawnData must share.
 */
package com.alvavio.pointblank.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.google.gson.JsonObject;
import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.EntityRendererBuilder;
import com.alvavio.pointblank.client.render.ShellCasingEntityRenderer;
import com.alvavio.pointblank.debug.ShellDebugLogger;
import com.alvavio.pointblank.item.EffectBuilderInfo;
import com.alvavio.pointblank.network.ClientBoundAddSpawnEntityDataPacket;
import com.alvavio.pointblank.registry.EntityRegistry;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ShellCasingEntity extends Entity implements GeoEntity, ExtraSpawnDataHolder {
    /**
     * Read once when the class loads and multiplied into gravity on every airborne tick. A
     * property value that is not a number makes Float.parseFloat throw during class
     * initialization.
     */
    private static final float DEBUG_SHELL_GRAVITY_SCALE = Float.parseFloat(
            System.getProperty("pointblank.debug.shell.gravityScale", "1.0"));

    // Client-only casings get negative ids so they never collide with server-assigned ids
    private static final AtomicInteger NEXT_CLIENT_ENTITY_ID = new AtomicInteger(-1);

    /**
     * Returned by Builder.getName as the entity's registry name.
     */
    public static final String ENTITY_NAME = "shell_casing";

    /**
     * The hitbox is 0.125 by 0.125 blocks, which is the size that move() collides with.
     */
    private static final float DEFAULT_WIDTH = 0.125f;
    private static final float DEFAULT_HEIGHT = 0.125f;
    /**
     * Passed to the entity type builder: tracked within 64 blocks, with server updates every tick.
     */
    private static final int DEFAULT_CLIENT_TRACKING_RANGE = 64;
    private static final int DEFAULT_UPDATE_INTERVAL = 1;
    /**
     * 60 ticks is three seconds at the standard 20 ticks per second, counted by tickCount in
     * tick().
     */
    private static final int DEFAULT_LIFETIME_TICKS = 60;
    /**
     * Blocks per tick subtracted from vertical velocity on each tick the casing is airborne.
     */
    private static final float DEFAULT_GRAVITY = 0.2f;
    /**
     * Multiplies all three velocity components on each airborne tick.
     */
    private static final float DEFAULT_AIR_DRAG = 0.96f;
    /**
     * Used on floor hits for the rebound of y, and also on wall hits for the reflection of x and
     * z.
     */
    private static final float DEFAULT_VERTICAL_BOUNCE = 0.35f;
    /**
     * Applied to x and z only on floor hits. Example: a hit at (0.2, -0.5, 0) leaves (0.11, 0.175,
     * 0).
     */
    private static final float DEFAULT_HORIZONTAL_BOUNCE = 0.55f;
    /**
     * Spin decays geometrically: after 10 ticks a spin keeps 0.98^10, about 0.82 of its speed.
     */
    private static final float DEFAULT_ANGULAR_DRAG = 0.98f;
    /**
     * Floor hits turn velocity into pitch and roll spin at 18 degrees per tick per block per tick,
     * with random yaw at 8 and a random term of up to ±6.
     */
    private static final float FLOOR_IMPACT_SPIN_SCALE = 18f;
    private static final float FLOOR_IMPACT_YAW_SPIN_SCALE = 8f;
    private static final float FLOOR_IMPACT_RANDOM_SPIN = 6f;
    /**
     * Wall hits add only random spin, scaled at 10 degrees per tick per block per tick of impact
     * speed.
     */
    private static final float WALL_IMPACT_SPIN_SCALE = 10f;
    private static final float WALL_IMPACT_RANDOM_SPIN = 5f;
    /**
     * Squared threshold: 0.0004 means a horizontal speed under 0.02 blocks per tick counts as
     * resting.
     */
    private static final float REST_HORIZONTAL_SPEED_SQR = 0.0004f;
    private static final float REST_VERTICAL_SPEED = 0.02f;
    private static final int DEFAULT_MAX_BOUNCES = 4;
    /**
     * 64 blocks squared, compared against the squared camera distance in
     * shouldRenderAtSqrDistance.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * The defaults come from RIFLE, so a casing never configured and missing those save or spawn
     * fields looks like the rifle preset.
     */
    private static final Identifier DEFAULT_MODEL_RESOURCE = Preset.RIFLE.modelResource();
    private static final Identifier DEFAULT_TEXTURE_RESOURCE = Preset.RIFLE.textureResource();
    private static final Vec3 DEFAULT_RENDER_OFFSET = Preset.RIFLE.renderOffset();
    private static final Identifier DEFAULT_DROP_SOUND = Identifier.fromNamespaceAndPath("pointblank", "shell");
    private static final float DEFAULT_DROP_SOUND_VOLUME = 0.7f;
    private static final float DEFAULT_DROP_SOUND_PITCH = 1.0f;
    private static final float DEFAULT_DROP_SOUND_RANDOM_PITCH = 0.06f;
    /**
     * Impacts weaker than 0.12 play no sound. Louder ones scale volume down to at least 35%, with
     * at least 2 ticks between sounds.
     */
    private static final float MIN_IMPACT_SOUND_STRENGTH = 0.12f;
    private static final float MIN_IMPACT_SOUND_VOLUME_SCALE = 0.35f;
    private static final int IMPACT_SOUND_COOLDOWN_TICKS = 2;

    /**
     * Bundles a model, a texture and a render offset in the "pointblank" namespace. Of the three
     * presets, only RIFLE carries a non-zero offset.
     */
    public enum Preset {
        PISTOL(
                "entity/shell_casing/pistol",
                "textures/entity/shell_casing/pistol.png",
                Vec3.ZERO
        ),
        RIFLE(
                "entity/shell_casing/rifle",
                "textures/entity/shell_casing/rifle.png",
                new Vec3(-0.0051275d, -0.974026875d, 0.24375d * 1.0d)
        ),
        SHOTGUN(
                "entity/shell_casing/shotgun",
                "textures/entity/shell_casing/shotgun.png",
                Vec3.ZERO
        );

        private final Identifier modelResource;
        private final Identifier textureResource;
        private final Vec3 renderOffset;

        Preset(String modelPath, String texturePath, Vec3 renderOffset) {
            this.modelResource = Identifier.fromNamespaceAndPath("pointblank", modelPath);
            this.textureResource = Identifier.fromNamespaceAndPath("pointblank", texturePath);
            this.renderOffset = renderOffset;
        }

        public Identifier modelResource() {
            return modelResource;
        }

        public Identifier textureResource() {
            return textureResource;
        }

        public Vec3 renderOffset() {
            return renderOffset;
        }
    }

    /**
     * Gives the EntityBuilder adapter used to register this entity type.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * noSummon keeps the type out of the summon command. Casings are expected to come from spawn
     * or build.
     */
    public static EntityType.Builder<ShellCasingEntity> entityTypeBuilder() {
        return EntityType.Builder.<ShellCasingEntity>of(ShellCasingEntity::new, MobCategory.MISC)
                .sized(DEFAULT_WIDTH, DEFAULT_HEIGHT)
                .clientTrackingRange(DEFAULT_CLIENT_TRACKING_RANGE)
                .updateInterval(DEFAULT_UPDATE_INTERVAL)
                .noSummon();
    }

    /**
     * Adapts the entity to the EntityBuilder contract. Physics and appearance are not taken from
     * here: they come from configure, save data or spawn data.
     */
    public static class Builder implements EntityBuilder<Builder, ShellCasingEntity> {

        private Builder() {
        }

        @Override
        public Builder withJsonObject(JsonObject obj) {
            // JSON configuration is refused, so any JSON-driven setup of this entity throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getName() {
            return ShellCasingEntity.ENTITY_NAME;
        }

        @Override
        public EntityTypeExt getEntityTypeExt() {
            // Reports the entity to the registering code as a PROJECTILE kind.
            return EntityTypeExt.PROJECTILE;
        }

        @Override
        public EntityType.Builder<ShellCasingEntity> getEntityTypeBuilder() {
            return ShellCasingEntity.entityTypeBuilder();
        }

        @Override
        public boolean hasRenderer() {
            return true;
        }

        @Override
        public EntityRenderer<?, ?> createEntityRenderer(EntityRendererProvider.Context context) {
            return new ShellCasingEntityRenderer(context);
        }

        /**
         * This and the following with* setters ignore their argument and return the builder
         * unchanged.
         */
        @Override
        public EntityBuilder<?, ?> withName(String name) {
            return this;
        }

        @Override
        public EntityBuilder<?, ?> withItem(Supplier<Item> item) {
            return this;
        }

        @Override
        public EntityBuilder<?, ?> withInitialVelocity(double initialVelocity) {
            return this;
        }

        @Override
        public EntityBuilder<?, ?> withMaxLifetime(long lifetimeMillis) {
            return this;
        }

        @Override
        public EntityBuilder<?, ?> withRenderer(Supplier<EntityRendererBuilder<?, Entity, EntityRenderer>> rendererBuilder) {
            return this;
        }

        @Override
        public EntityBuilder<?, ?> withGravity(double gravity) {
            return this;
        }

        @Override
        public EntityBuilder<?, ?> withEffect(EffectBuilderInfo ebi) {
            return this;
        }

        @Override
        public EntityBuilder<?, ?> withRicochet(boolean ricochet) {
            return this;
        }

        /**
         * Returns an entity with default fields that has not been added to any level. The caller
         * must configure it and add it.
         */
        @Override
        public ShellCasingEntity build(Level level) {
            return new ShellCasingEntity(EntityRegistry.SHELL_CASING.get(), level);
        }

    }

    /**
     * GeckoLib's per-entity animation cache, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * On clients, tick() advances this handler first so that position updates are smoothed.
     */
    private final InterpolationHandler interpolation = new InterpolationHandler(this);
    private Preset preset = Preset.RIFLE;
    private int maxLifetimeTicks = DEFAULT_LIFETIME_TICKS;
    /**
     * Counts floor and wall bounces together and is never reset. Once it exceeds maxBounces,
     * tick() damps motion hard on every tick.
     */
    private int bounceCount;
    private int maxBounces = DEFAULT_MAX_BOUNCES;
    private float gravity = DEFAULT_GRAVITY;
    private float airDrag = DEFAULT_AIR_DRAG;
    private float verticalBounce = DEFAULT_VERTICAL_BOUNCE;
    private float horizontalBounce = DEFAULT_HORIZONTAL_BOUNCE;
    private float angularDrag = DEFAULT_ANGULAR_DRAG;
    /**
     * Degrees per tick about X, Y and Z. configure and the readers replace the object instead of
     * changing it.
     */
    private Vector3f angularVelocity = new Vector3f();
    /**
     * Kept in step with the Z Euler angle of orientation. rollO holds last tick's value for
     * getRoll.
     */
    private float roll;
    private float rollO;
    /**
     * The current and last-tick orientations. Rendering slerps between them, and the base yaw and
     * pitch are derived from orientation.
     */
    private final Quaternionf orientation = new Quaternionf();
    private final Quaternionf previousOrientation = new Quaternionf();
    private Identifier modelResource = DEFAULT_MODEL_RESOURCE;
    private Identifier textureResource = DEFAULT_TEXTURE_RESOURCE;
    private Vec3 renderOffset = DEFAULT_RENDER_OFFSET;
    private Identifier dropSound = DEFAULT_DROP_SOUND;
    private float dropSoundVolume = DEFAULT_DROP_SOUND_VOLUME;
    private float dropSoundPitch = DEFAULT_DROP_SOUND_PITCH;
    private float dropSoundRandomPitch = DEFAULT_DROP_SOUND_RANDOM_PITCH;
    /**
     * Integer.MIN_VALUE lets the first impact pass the cooldown. playImpactSound subtracts in
     * long, since 5 - MIN_VALUE would overflow an int.
     */
    private int lastImpactSoundTick = Integer.MIN_VALUE;

    public ShellCasingEntity(EntityType<? extends ShellCasingEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Creates an instance, configures every field, and adds it to the world. On a client, the
     * entity exists only locally. On a server, the usual tracking sends it to clients.
     */
    public static ShellCasingEntity spawn(
            Level level,
            Vec3 position,
            Vec3 velocity,
            Vec3 rotationDegrees,
            Vec3 angularVelocityDegrees,
            Preset preset,
            Identifier modelResource,
            Identifier textureResource,
            Vec3 renderOffset,
            Identifier dropSound,
            float dropSoundVolume,
            float dropSoundPitch,
            float dropSoundRandomPitch
    ) {
        ShellCasingEntity entity = new ShellCasingEntity(EntityRegistry.SHELL_CASING.get(), level);
        entity.configure(
                position,
                velocity,
                rotationDegrees,
                angularVelocityDegrees,
                preset,
                modelResource,
                textureResource,
                renderOffset,
                dropSound,
                dropSoundVolume,
                dropSoundPitch,
                dropSoundRandomPitch
        );
        if (level instanceof ClientLevel clientLevel) {
            // A client-only entity needs an id that cannot clash with ids the server assigns.
            entity.setId(NEXT_CLIENT_ENTITY_ID.getAndDecrement());
            // Sets the base for relative position packets and then places the entity, so its
            // previous position matches. The first rendered frame does not interpolate from the
            // origin.
            entity.syncPacketPositionCodec(position.x, position.y, position.z);
            entity.snapTo(position.x, position.y, position.z, entity.getYRot(), entity.getXRot());
            clientLevel.addEntity(entity);
        } else {
            // On the server, tracking sends the spawn through getAddEntityPacket.
            level.addFreshEntity(entity);
        }
        return entity;
    }

    /**
     * Sets position, velocity, spin and appearance, then the rotation. The last-tick rotation
     * copies are set equal to the new values so the first frame does not lerp from zero. The
     * preset is stored apart from the model, texture and offset arguments, so these need not match
     * it.
     */
    public void configure(
            Vec3 position,
            Vec3 velocity,
            Vec3 rotationDegrees,
            Vec3 angularVelocityDegrees,
            Preset preset,
            Identifier modelResource,
            Identifier textureResource,
            Vec3 renderOffset,
            Identifier dropSound,
            float dropSoundVolume,
            float dropSoundPitch,
            float dropSoundRandomPitch
    ) {
        this.preset = preset;
        this.setPos(position);
        this.setDeltaMovement(velocity);
        // Narrowed to floats but kept in degrees per tick, the unit updateSpin expects.
        this.angularVelocity = new Vector3f((float) angularVelocityDegrees.x, (float) angularVelocityDegrees.y, (float) angularVelocityDegrees.z);
        this.modelResource = modelResource;
        this.textureResource = textureResource;
        this.renderOffset = renderOffset;
        this.dropSound = dropSound;
        this.dropSoundVolume = dropSoundVolume;
        this.dropSoundPitch = dropSoundPitch;
        this.dropSoundRandomPitch = dropSoundRandomPitch;
        this.setInitialRotation(rotationDegrees);
        // Head and body yaw copy the yaw only after setInitialRotation has set it.
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.rollO = this.roll;
    }

    /**
     * x is pitch, y is yaw and z is roll, in degrees. The fields are wrapped into [-180, 180), for
     * example yaw 270 becomes -90. The quaternion is built from the unwrapped values, which
     * describe the same rotation.
     */
    private void setInitialRotation(Vec3 rotationDegrees) {
        this.setXRot(Mth.wrapDegrees((float) rotationDegrees.x));
        this.setYRot(Mth.wrapDegrees((float) rotationDegrees.y));
        this.roll = Mth.wrapDegrees((float) rotationDegrees.z);
        this.orientation.set(createOrientation(rotationDegrees));
        this.previousOrientation.set(this.orientation);
    }

    /**
     * No synced data is defined: all state reaches clients once, in the spawn payload.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * One simulation step, run on both sides for a tracked casing and only on the client for a
     * local one.
     */
    @Override
    public void tick() {
        if (level().isClientSide()) {
            // Interpolation runs before super.tick so the base tick sees the smoothed position.
            interpolation.interpolate();
        }
        super.tick();
        ShellDebugLogger.logTick(this);
        // Last tick's values are captured before anything moves, so rendering lerps from the
        // previous state to this one.
        this.rollO = this.roll;
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
        this.previousOrientation.set(this.orientation);
        // tickCount has just been incremented by super.tick. With the default 60, the casing is
        // discarded on its 60th tick.
        if (this.tickCount >= maxLifetimeTicks) {
            this.discard();
            return;
        }

        Vec3 movement = this.getDeltaMovement();
        // move() resolves collisions and sets the collision and onGround flags. movement keeps the
        // velocity before impact for the spin and sound math.
        this.move(MoverType.SELF, movement);
        Vec3 adjustedMovement = movement;

        // A floor hit needs downward motion, and it takes precedence: if a wall is also hit, only
        // the floor response runs. Ceiling hits are not treated as bounces here.
        if (this.verticalCollision && movement.y < 0.0d) {
            adjustedMovement = new Vec3(
                    adjustedMovement.x * horizontalBounce,
                    -adjustedMovement.y * verticalBounce,
                    adjustedMovement.z * horizontalBounce
            );
            bounceCount++;
            applyFloorImpactSpin(movement);
            playImpactSound(computeFloorImpactStrength(movement));
        } else if (this.horizontalCollision) {
            // Both x and z are reflected whichever wall axis was hit. Example: (0.3, -0.1, 0.2)
            // with 0.35 becomes (-0.105, -0.1, -0.07).
            adjustedMovement = new Vec3(
                    -adjustedMovement.x * verticalBounce,
                    adjustedMovement.y,
                    -adjustedMovement.z * verticalBounce
            );
            bounceCount++;
            applyWallImpactSpin(movement);
            // Wall sound strength is the full speed, for example 0.5 for a speed of 0.5.
            playImpactSound((float) movement.length());
        }

        float groundFriction = 1.0f;
        if (this.onGround()) {
            BlockPos belowPos = this.getBlockPosBelowThatAffectsMyMovement();
            BlockState belowState = this.level().getBlockState(belowPos);
            // Block friction times 0.98: an ordinary block at 0.6 gives 0.588, and ice at 0.98
            // gives about 0.96.
            groundFriction = belowState.getBlock().getFriction() * 0.98f;
            // Small vertical speeds are cut to zero on the ground, so the casing does not jitter
            // while resting.
            if (Math.abs(adjustedMovement.y) < REST_VERTICAL_SPEED) {
                adjustedMovement = new Vec3(adjustedMovement.x, 0.0d, adjustedMovement.z);
            }
        } else {
            // Gravity acts only in the air. With the defaults, y drops by 0.2 before drag.
            adjustedMovement = adjustedMovement.add(0.0d, -(gravity * DEBUG_SHELL_GRAVITY_SCALE), 0.0d);
        }

        float drag = this.onGround() ? groundFriction : airDrag;
        // On the ground, x and z take friction and y takes 0.98. In the air, all three take
        // airDrag. Example: air (0.5, 0.1, 0) becomes (0.48, 0.096, 0).
        adjustedMovement = adjustedMovement.multiply(drag, this.onGround() ? 0.98f : airDrag, drag);
        // A grounded casing slower than 0.02 horizontally and vertically stops, loses its spin and
        // lies flat.
        if (this.onGround()
                && adjustedMovement.horizontalDistanceSqr() < REST_HORIZONTAL_SPEED_SQR
                && Math.abs(adjustedMovement.y) < REST_VERTICAL_SPEED) {
            adjustedMovement = Vec3.ZERO;
            angularVelocity.zero();
            settleFlatOnGround();
        }
        // After more than maxBounces, which is the fifth bounce by default, horizontal speed is
        // cut by 30% each tick and vertical speed is zeroed. Example: 0.2 goes to 0.14, 0.098,
        // 0.069, 0.048, then 0.034, which is under 0.04 (0.0016 squared), so it stops.
        if (bounceCount > maxBounces) {
            adjustedMovement = adjustedMovement.multiply(0.7d, 0.0d, 0.7d);
            if (adjustedMovement.horizontalDistanceSqr() < 0.0016f) {
                adjustedMovement = Vec3.ZERO;
                angularVelocity.zero();
                settleFlatOnGround();
            }
        }
        // Spin is applied after velocity is stored. A casing that has just come to rest has zero
        // spin, so its orientation stays put.
        this.setDeltaMovement(adjustedMovement);
        updateSpin();
    }

    /**
     * Converts each degrees-per-tick component to radians (36 degrees is about 0.628) and applies
     * them in X, Y, Z order. It normalizes to stop float drift, re-derives the Euler fields, then
     * decays the spin for the next tick.
     */
    private void updateSpin() {
        orientation.rotateLocalX(angularVelocity.x * ((float) Math.PI / 180f))
                .rotateLocalY(angularVelocity.y * ((float) Math.PI / 180f))
                .rotateLocalZ(angularVelocity.z * ((float) Math.PI / 180f))
                .normalize();
        syncLegacyRotationFields();
        angularVelocity.mul(angularDrag);
    }

    /**
     * The tumble follows the direction of travel: -z drives pitch spin, +x drives roll spin, and
     * yaw gets a random term. Strength is the larger of horizontal speed and half the vertical
     * speed. Example: (0.1, -0.4, 0) gives strength 0.2, yaw ±1.6, pitch ±6 and roll 1.8 ±6.
     */
    private void applyFloorImpactSpin(Vec3 impactVelocity) {
        double horizontalSpeed = Math.sqrt(impactVelocity.x * impactVelocity.x + impactVelocity.z * impactVelocity.z);
        double impactStrength = Math.max(horizontalSpeed, Math.abs(impactVelocity.y) * 0.5d);
        if (impactStrength <= 0.0001d) {
            return;
        }

        float spinScale = (float) (impactStrength * FLOOR_IMPACT_SPIN_SCALE);
        float yawScale = (float) (impactStrength * FLOOR_IMPACT_YAW_SPIN_SCALE);
        angularVelocity.add(
                (float) (-impactVelocity.z * FLOOR_IMPACT_SPIN_SCALE) + randomImpactSpin(FLOOR_IMPACT_RANDOM_SPIN),
                randomImpactSpin(yawScale),
                (float) (impactVelocity.x * FLOOR_IMPACT_SPIN_SCALE) + randomImpactSpin(FLOOR_IMPACT_RANDOM_SPIN)
        );
        // A straight-down hit has no direction to tumble in, so a random spin scaled by strength
        // is added on all axes.
        if (horizontalSpeed <= 0.0001d) {
            angularVelocity.add(randomImpactSpin(spinScale), randomImpactSpin(yawScale), randomImpactSpin(spinScale));
        }
    }

    /**
     * Wall spin is fully random. Example: speed 0.5 gives up to ±5 on X and Z and up to ±3.5 on Y.
     */
    private void applyWallImpactSpin(Vec3 impactVelocity) {
        double speed = impactVelocity.length();
        if (speed <= 0.0001d) {
            return;
        }

        float spinScale = (float) (speed * WALL_IMPACT_SPIN_SCALE);
        angularVelocity.add(
                randomImpactSpin(spinScale),
                randomImpactSpin(spinScale * 0.7f),
                randomImpactSpin(spinScale)
        );
    }

    /**
     * Zeroes pitch but keeps yaw and roll. The orientation is rebuilt and copied into the previous
     * value, so rendering snaps flat instead of slerping.
     */
    private void settleFlatOnGround() {
        this.setXRot(0.0F);
        this.xRotO = this.getXRot();
        this.orientation.set(createOrientation(new Vec3(this.getXRot(), this.getYRot(), this.roll)));
        this.previousOrientation.set(this.orientation);
    }

    /**
     * Uniform in [-magnitude, magnitude). Zero or negative magnitudes give 0.
     */
    private float randomImpactSpin(float magnitude) {
        return magnitude <= 0.0F ? 0.0F : (this.random.nextFloat() * 2.0F - 1.0F) * magnitude;
    }

    /**
     * Unlike the floor spin, this uses the full vertical speed: a straight drop at 0.3 gives
     * strength 0.3.
     */
    private float computeFloorImpactStrength(Vec3 impactVelocity) {
        return (float) Math.max(
                Math.sqrt(impactVelocity.x * impactVelocity.x + impactVelocity.z * impactVelocity.z),
                Math.abs(impactVelocity.y)
        );
    }

    /**
     * Plays only if the strength reaches 0.12, the cooldown has passed, the sound id is registered
     * and volume is positive. Volume scale is strength/0.9, clamped to [0.35, 1]. Example:
     * strength 0.45 gives 0.5, so the volume is 0.35. Pitch is 1.0 ± 0.06, floored at 0.01.
     */
    private void playImpactSound(float impactStrength) {
        if (impactStrength < MIN_IMPACT_SOUND_STRENGTH) {
            return;
        }
        if ((long) this.tickCount - lastImpactSoundTick < IMPACT_SOUND_COOLDOWN_TICKS) {
            return;
        }

        SoundEvent soundEvent = resolveDropSoundEvent();
        if (soundEvent == null || dropSoundVolume <= 0.0F) {
            return;
        }

        float volumeScale = Mth.clamp(impactStrength / 0.9f, MIN_IMPACT_SOUND_VOLUME_SCALE, 1.0f);
        float pitch = Math.max(0.01F, dropSoundPitch + randomSigned(dropSoundRandomPitch));
        float volume = dropSoundVolume * volumeScale;
        if (this.level().isClientSide()) {
            // A client-side casing plays the sound locally. On the server, a null player means no
            // nearby listener is left out.
            this.level().playLocalSound(this.getX(), this.getY(), this.getZ(), soundEvent, SoundSource.BLOCKS, volume, pitch, false);
        } else {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(), soundEvent, SoundSource.BLOCKS, volume, pitch);
        }
        // The cooldown clock moves only when a sound actually plays.
        lastImpactSoundTick = this.tickCount;
    }

    private float randomSigned(float magnitude) {
        return magnitude <= 0.0F ? 0.0F : (this.random.nextFloat() * 2.0F - 1.0F) * magnitude;
    }

    /**
     * Looks the id up in the sound registry. An unregistered id gives null, which skips the sound.
     */
    @Nullable
    private SoundEvent resolveDropSoundEvent() {
        return BuiltInRegistries.SOUND_EVENT.get(dropSound)
                .map(soundEventRef -> soundEventRef.value())
                .orElse(null);
    }

    public Preset getPreset() {
        return preset;
    }

    public Identifier getModelResource() {
        return modelResource;
    }

    public Identifier getTextureResource() {
        return textureResource;
    }

    public Vec3 getRenderOffset() {
        return renderOffset;
    }

    /**
     * A new quaternion is returned on each call. partialTick 0 gives last tick's orientation and 1
     * gives the current one.
     */
    public Quaternionf getRenderOrientation(float partialTick) {
        return new Quaternionf(previousOrientation).slerp(orientation, partialTick);
    }

    /**
     * rotLerp takes the short way across the wrap. rollO 170 to roll -170 at 0.5 gives 180, not 0.
     */
    public float getRoll(float partialTick) {
        return Mth.rotLerp(partialTick, rollO, roll);
    }

    /**
     * Each key has a default, so partial or older save data still loads. Unknown preset names fall
     * back to RIFLE, and unparsable identifiers fall back to the defaults.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.maxLifetimeTicks = input.getIntOr("Lifetime", DEFAULT_LIFETIME_TICKS);
        this.bounceCount = input.getIntOr("Bounces", 0);
        this.maxBounces = input.getIntOr("MaxBounces", DEFAULT_MAX_BOUNCES);
        this.gravity = input.getFloatOr("Gravity", DEFAULT_GRAVITY);
        this.airDrag = input.getFloatOr("AirDrag", DEFAULT_AIR_DRAG);
        this.verticalBounce = input.getFloatOr("VerticalBounce", DEFAULT_VERTICAL_BOUNCE);
        this.horizontalBounce = input.getFloatOr("HorizontalBounce", DEFAULT_HORIZONTAL_BOUNCE);
        this.angularDrag = input.getFloatOr("AngularDrag", DEFAULT_ANGULAR_DRAG);
        this.roll = input.getFloatOr("Roll", 0.0F);
        this.rollO = roll;
        this.angularVelocity = new Vector3f(
                input.getFloatOr("AngularVelocityX", 0.0F),
                input.getFloatOr("AngularVelocityY", 0.0F),
                input.getFloatOr("AngularVelocityZ", 0.0F)
        );
        // NaN marks a missing key because no stored quaternion component is NaN. Without one, the
        // orientation is rebuilt from the pitch, yaw and roll already on the entity.
        float orientationW = input.getFloatOr("OrientationW", Float.NaN);
        if (!Float.isNaN(orientationW)) {
            this.orientation.set(
                    input.getFloatOr("OrientationX", 0.0F),
                    input.getFloatOr("OrientationY", 0.0F),
                    input.getFloatOr("OrientationZ", 0.0F),
                    orientationW
            ).normalize();
            this.previousOrientation.set(this.orientation);
            syncLegacyRotationFields();
        } else {
            this.orientation.set(createOrientation(new Vec3(this.getXRot(), this.getYRot(), this.roll)));
            this.previousOrientation.set(this.orientation);
        }
        this.preset = parsePreset(input.getStringOr("Preset", Preset.RIFLE.name()));
        this.modelResource = parseIdentifier(input.getStringOr("ModelResource", DEFAULT_MODEL_RESOURCE.toString()), DEFAULT_MODEL_RESOURCE);
        this.textureResource = parseIdentifier(input.getStringOr("TextureResource", DEFAULT_TEXTURE_RESOURCE.toString()), DEFAULT_TEXTURE_RESOURCE);
        this.renderOffset = new Vec3(
                input.getDoubleOr("RenderOffsetX", DEFAULT_RENDER_OFFSET.x),
                input.getDoubleOr("RenderOffsetY", DEFAULT_RENDER_OFFSET.y),
                input.getDoubleOr("RenderOffsetZ", DEFAULT_RENDER_OFFSET.z)
        );
        this.dropSound = parseIdentifier(input.getStringOr("DropSound", DEFAULT_DROP_SOUND.toString()), DEFAULT_DROP_SOUND);
        this.dropSoundVolume = input.getFloatOr("DropSoundVolume", DEFAULT_DROP_SOUND_VOLUME);
        this.dropSoundPitch = input.getFloatOr("DropSoundPitch", DEFAULT_DROP_SOUND_PITCH);
        this.dropSoundRandomPitch = input.getFloatOr("DropSoundRandomPitch", DEFAULT_DROP_SOUND_RANDOM_PITCH);
    }

    /**
     * Writes the same keys readAdditionalSaveData reads. The orientation is stored in full so the
     * spin state survives a reload.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Lifetime", maxLifetimeTicks);
        output.putInt("Bounces", bounceCount);
        output.putInt("MaxBounces", maxBounces);
        output.putFloat("Gravity", gravity);
        output.putFloat("AirDrag", airDrag);
        output.putFloat("VerticalBounce", verticalBounce);
        output.putFloat("HorizontalBounce", horizontalBounce);
        output.putFloat("AngularDrag", angularDrag);
        output.putFloat("Roll", roll);
        output.putFloat("AngularVelocityX", angularVelocity.x);
        output.putFloat("AngularVelocityY", angularVelocity.y);
        output.putFloat("AngularVelocityZ", angularVelocity.z);
        output.putFloat("OrientationX", orientation.x);
        output.putFloat("OrientationY", orientation.y);
        output.putFloat("OrientationZ", orientation.z);
        output.putFloat("OrientationW", orientation.w);
        output.putString("Preset", preset.name());
        output.putString("ModelResource", modelResource.toString());
        output.putString("TextureResource", textureResource.toString());
        output.putDouble("RenderOffsetX", renderOffset.x);
        output.putDouble("RenderOffsetY", renderOffset.y);
        output.putDouble("RenderOffsetZ", renderOffset.z);
        output.putString("DropSound", dropSound.toString());
        output.putFloat("DropSoundVolume", dropSoundVolume);
        output.putFloat("DropSoundPitch", dropSoundPitch);
        output.putFloat("DropSoundRandomPitch", dropSoundRandomPitch);
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /**
     * Every damage attempt is rejected without effect.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    /**
     * distance is already squared, so this cuts rendering beyond 64 blocks.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < MAX_RENDER_DISTANCE_SQR;
    }

    /**
     * No animation controllers are registered.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    /**
     * Sends the spawn as a custom payload built from this entity. The raw cast is needed because
     * the custom payload packet is typed for the common client listener, not the game listener.
     */
    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        ClientBoundAddSpawnEntityDataPacket packet = new ClientBoundAddSpawnEntityDataPacket(this);
        NetworkService networkService = Platform.getInstance().getNetworkService();
        CustomPacketPayload payload = networkService.createCustomPayload(packet);
        return (Packet) new ClientboundCustomPayloadPacket(payload);
    }

    /**
     * The order must match readSpawnData exactly, since fields have no keys: enum, three ints, six
     * floats, spin, orientation, model, texture, offset, then the sound group. tickCount is not
     * sent, so the client counts lifetime from its own spawn.
     */
    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.writeEnum(preset);
        buffer.writeInt(maxLifetimeTicks);
        buffer.writeInt(bounceCount);
        buffer.writeInt(maxBounces);
        buffer.writeFloat(gravity);
        buffer.writeFloat(airDrag);
        buffer.writeFloat(verticalBounce);
        buffer.writeFloat(horizontalBounce);
        buffer.writeFloat(angularDrag);
        buffer.writeFloat(roll);
        buffer.writeFloat(angularVelocity.x);
        buffer.writeFloat(angularVelocity.y);
        buffer.writeFloat(angularVelocity.z);
        buffer.writeFloat(orientation.x);
        buffer.writeFloat(orientation.y);
        buffer.writeFloat(orientation.z);
        buffer.writeFloat(orientation.w);
        buffer.writeIdentifier(modelResource);
        buffer.writeIdentifier(textureResource);
        buffer.writeDouble(renderOffset.x);
        buffer.writeDouble(renderOffset.y);
        buffer.writeDouble(renderOffset.z);
        buffer.writeIdentifier(dropSound);
        buffer.writeFloat(dropSoundVolume);
        buffer.writeFloat(dropSoundPitch);
        buffer.writeFloat(dropSoundRandomPitch);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf additionalData) {
        // Reads in the write order. A mismatch shifts every later field.
        this.preset = additionalData.readEnum(Preset.class);
        this.maxLifetimeTicks = additionalData.readInt();
        this.bounceCount = additionalData.readInt();
        this.maxBounces = additionalData.readInt();
        this.gravity = additionalData.readFloat();
        this.airDrag = additionalData.readFloat();
        this.verticalBounce = additionalData.readFloat();
        this.horizontalBounce = additionalData.readFloat();
        this.angularDrag = additionalData.readFloat();
        this.roll = additionalData.readFloat();
        this.rollO = roll;
        this.angularVelocity = new Vector3f(
                additionalData.readFloat(),
                additionalData.readFloat(),
                additionalData.readFloat()
        );
        // Trailing fields are optional; fall back to defaults when the buffer is exhausted
        if (additionalData.readableBytes() >= 16) {
            // 16 readable bytes hold four floats, enough for the quaternion. Otherwise the
            // orientation is rebuilt from the current rotation fields.
            this.orientation.set(
                    additionalData.readFloat(),
                    additionalData.readFloat(),
                    additionalData.readFloat(),
                    additionalData.readFloat()
            ).normalize();
            this.previousOrientation.set(this.orientation);
            syncLegacyRotationFields();
        } else {
            this.orientation.set(createOrientation(new Vec3(this.getXRot(), this.getYRot(), this.roll)));
            this.previousOrientation.set(this.orientation);
        }
        // Presence is judged only by whether any bytes remain. The group is read whole or replaced
        // by the defaults.
        if (additionalData.readableBytes() > 0) {
            this.modelResource = additionalData.readIdentifier();
            this.textureResource = additionalData.readIdentifier();
            this.renderOffset = new Vec3(
                    additionalData.readDouble(),
                    additionalData.readDouble(),
                    additionalData.readDouble()
            );
        } else {
            this.modelResource = DEFAULT_MODEL_RESOURCE;
            this.textureResource = DEFAULT_TEXTURE_RESOURCE;
            this.renderOffset = DEFAULT_RENDER_OFFSET;
        }
        // The sound group is optional in the same way and comes last.
        if (additionalData.readableBytes() > 0) {
            this.dropSound = additionalData.readIdentifier();
            this.dropSoundVolume = additionalData.readFloat();
            this.dropSoundPitch = additionalData.readFloat();
            this.dropSoundRandomPitch = additionalData.readFloat();
        } else {
            this.dropSound = DEFAULT_DROP_SOUND;
            this.dropSoundVolume = DEFAULT_DROP_SOUND_VOLUME;
            this.dropSoundPitch = DEFAULT_DROP_SOUND_PITCH;
            this.dropSoundRandomPitch = DEFAULT_DROP_SOUND_RANDOM_PITCH;
        }
    }

    /**
     * Yaw is applied as 180 minus yaw about Y, then pitch about X, then roll about Z, all in
     * radians. Example: yaw 30 becomes a 150-degree Y rotation, which syncLegacyRotationFields
     * turns back into 30.
     */
    private static Quaternionf createOrientation(Vec3 rotationDegrees) {
        return new Quaternionf()
                .rotateY((180.0f - (float) rotationDegrees.y) * ((float) Math.PI / 180f))
                .rotateX((float) rotationDegrees.x * ((float) Math.PI / 180f))
                .rotateZ((float) rotationDegrees.z * ((float) Math.PI / 180f));
    }

    /**
     * Recovers yaw, pitch and roll from the quaternion by the YXZ decomposition that inverts
     * createOrientation. Yaw is flipped back through 180 minus the angle, and all three are
     * wrapped into [-180, 180).
     */
    private void syncLegacyRotationFields() {
        Vector3f euler = this.orientation.getEulerAnglesYXZ(new Vector3f());
        float yRotation = euler.y * (180f / (float) Math.PI);
        this.setYRot(Mth.wrapDegrees(180.0F - yRotation));
        this.setXRot(Mth.wrapDegrees(euler.x * (180f / (float) Math.PI)));
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
        this.roll = Mth.wrapDegrees(euler.z * (180f / (float) Math.PI));
    }

    /**
     * Unknown names make valueOf throw IllegalArgumentException, which maps to RIFLE.
     */
    private static Preset parsePreset(String presetName) {
        try {
            return Preset.valueOf(presetName);
        } catch (IllegalArgumentException ignored) {
            return Preset.RIFLE;
        }
    }

    /**
     * Returns fallback when parsing throws IllegalArgumentException, as for stored strings that
     * are not valid identifiers.
     */
    private static Identifier parseIdentifier(String value, Identifier fallback) {
        try {
            return Identifier.parse(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
