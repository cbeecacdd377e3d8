// Stand-in for NeoForge's player render events (game bus).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.neoforged.bus.api.Event;


public abstract class RenderPlayerEvent extends Event {
    private final AvatarRenderState renderState;
    private final LivingEntityRenderer<?, AvatarRenderState, ?> renderer;

    protected RenderPlayerEvent(AvatarRenderState renderState, LivingEntityRenderer<?, AvatarRenderState, ?> renderer) {
        this.renderState = renderState;
        this.renderer = renderer;
    }

    public AvatarRenderState getRenderState() {
        return renderState;
    }

    public LivingEntityRenderer<?, AvatarRenderState, ?> getRenderer() {
        return renderer;
    }

    /**
     * Pre is not cancellable in this stub, unlike NeoForge, where cancelling it skips rendering
     * the player.
     */
    public static class Pre extends RenderPlayerEvent {
        public Pre(AvatarRenderState renderState, LivingEntityRenderer<?, AvatarRenderState, ?> renderer) {
            super(renderState, renderer);
        }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(AvatarRenderState renderState, LivingEntityRenderer<?, AvatarRenderState, ?> renderer) {
            super(renderState, renderer);
        }
    }
}
