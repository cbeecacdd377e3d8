// Stand-in for Player Animator's applier of a player's animation to model parts; here it plays nothing.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.PartKey;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.core.util.Vec3f;


import net.minecraft.client.model.geom.ModelPart;

public class AnimationApplier extends AnimationProcessor {
    public static final AnimationApplier EMPTY = new AnimationApplier();

    private float tickDelta;

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    /** No animation plays on the stand-in. */
    public boolean isActive() {
        return false;
    }

    /** Every part keeps the value it is given. */
    public Vec3f get3DTransform(PartKey part, TransformType type, Vec3f value0) {
        return value0;
    }

    public void updatePart(PartKey part, ModelPart modelPart) {
    }
}
