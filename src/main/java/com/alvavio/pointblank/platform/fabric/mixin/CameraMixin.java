package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.platform.fabric.CameraExt;

import net.minecraft.client.Camera;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Gives the camera the roll that the camera angle event may set: the game's rotation for yaw and
 * pitch, then the roll about the view axis, with the camera's direction vectors turned to match.
 */
@Mixin(Camera.class)
public abstract class CameraMixin implements CameraExt {
    @Shadow @Final private Quaternionf rotation;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Override
    public void pointblank_1_21_multi$setRotationExt(float yaw, float pitch, float roll) {
        setRotation(yaw, pitch);
        // Zero roll skips the extra turn and leaves the vectors as setRotation set them.
        if (roll != 0.0F) {
            // Roll is in degrees and is negated before rotateZ. For example, roll 90 turns the
            // camera by -π/2 about its own view axis, after yaw and pitch.
            rotation.rotateZ((float) Math.toRadians(-roll));
            // Each vector is reset to its base axis before the transform, so the roll is not
            // applied on top of its previous value.
            rotation.transform(forwards.set(0.0F, 0.0F, -1.0F));
            rotation.transform(up.set(0.0F, 1.0F, 0.0F));
            rotation.transform(left.set(-1.0F, 0.0F, 0.0F));
        }
    }
}
