/*
 * Carries a living entity, the renderer drawing it and the render state in use. The Pre and Post
 * subclasses add nothing and differ only in class, so a listener can subscribe to one side of the
 * draw. The type parameters tie the three together: T is the entity type the renderer handles, S
 * the render state it works from, and M a model that accepts that state.
 */
package com.alvavio.pointblank.event;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/**
 * The entity may be null where the loader only hands over the render state.
 */
public class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends CustomEvent {
    private final T entity;
    private final LivingEntityRenderer<T, S, M> renderer;
    private final S renderState;

    public RenderLivingEvent(T entity, LivingEntityRenderer<T, S, M> renderer, S renderState) {
        this.entity = entity;
        this.renderer = renderer;
        this.renderState = renderState;
    }

    /**
     * Can be null, so a listener that needs entity data should fall back on getRenderState.
     */
    public T getEntity() {
        return entity;
    }

    public LivingEntityRenderer<T, S, M> getRenderer() {
        return renderer;
    }

    public S getRenderState() {
        return renderState;
    }

    /**
     * Adds no fields or behaviour; its class alone separates it from Post.
     */
    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Pre(T entity, LivingEntityRenderer<T, S, M> renderer, S renderState) {
            super(entity, renderer, renderState);
        }
    }

    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Post(T entity, LivingEntityRenderer<T, S, M> renderer, S renderState) {
            super(entity, renderer, renderState);
        }
    }
}
