// Stand-in for GeckoLib 5's question a controller's state handler answers in each render pass.
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public record AnimationTest<T extends GeoAnimatable>(T animatable, GeoRenderState renderState, AnimationController<T> controller) {
    /** The pass's value for the ticket, or null. */
    public <D> D getData(DataTicket<D> ticket) {
        return renderState.getGeckolibData(ticket);
    }
}
