// Stand-in for NeoForge's living entity render events (game bus).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;


public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends Event {
    private final S renderState;
    private final LivingEntityRenderer<T, S, M> renderer;

    protected RenderLivingEvent(S renderState, LivingEntityRenderer<T, S, M> renderer) {
        this.renderState = renderState;
        this.renderer = renderer;
    }

    public S getRenderState() {
        return renderState;
    }

    public LivingEntityRenderer<T, S, M> getRenderer() {
        return renderer;
    }

    /**
     * Pre is not cancellable in this stub, unlike NeoForge, where cancelling it skips rendering
     * the entity.
     */
    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Pre(S renderState, LivingEntityRenderer<T, S, M> renderer) {
            super(renderState, renderer);
        }
    }

    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Post(S renderState, LivingEntityRenderer<T, S, M> renderer) {
            super(renderState, renderer);
        }
    }
}
