/*
 * A base type for renderer events. Its nested RegisterRenderers holds two registrar callbacks
 * supplied by whoever posts it, and forwards each registration a listener makes to them unchanged.
 * The registrar methods are generic per call, so each provider stays typed against the entity or
 * block entity type it is registered for.
 */
package com.alvavio.pointblank.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class EntityRenderersEvent extends CustomEvent {
    /**
     * One registrar accepts any entity type per call, tying the provider's type to that
     * EntityType.
     */
    public interface EntityRendererRegistrar {
        <T extends Entity> void register(EntityType<T> entityType, EntityRendererProvider<T> provider);
    }

    /**
     * Both the block entity type and its render state type are bound per call, matching the
     * provider's two type parameters.
     */
    public interface BlockEntityRendererRegistrar {
        <T extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<T> blockEntityType,
                BlockEntityRendererProvider<T, S> provider);
    }

    /**
     * Hands renderer registrations on to the loader.
     */
    public static class RegisterRenderers<E extends Entity> extends EntityRenderersEvent {
        private final EntityRendererRegistrar entityRendererRegistrar;
        private final BlockEntityRendererRegistrar blockEntityRendererRegistrar;

        public RegisterRenderers(EntityRendererRegistrar entityRendererRegistrar,
                BlockEntityRendererRegistrar blockEntityRendererRegistrar) {
            this.entityRendererRegistrar = entityRendererRegistrar;
            this.blockEntityRendererRegistrar = blockEntityRendererRegistrar;
        }

        /**
         * The event stores nothing; each call goes straight to the poster's registrar.
         */
        public <T extends Entity> void registerEntityRenderer(EntityType<T> entityType, EntityRendererProvider<T> provider) {
            entityRendererRegistrar.register(entityType, provider);
        }

        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<T> blockEntityType, BlockEntityRendererProvider<T, S> provider) {
            blockEntityRendererRegistrar.register(blockEntityType, provider);
        }
    }
}
