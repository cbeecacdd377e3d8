package com.alvavio.pointblank.platform.fabric;

/**
 * Added to the camera on Fabric, whose camera has no roll: sets the angles that the camera angle
 * event leaves, roll included, as NeoForge does.
 */
public interface CameraExt {
    /**
     * The mod-prefixed name keeps this from clashing with methods other mods add to the camera.
     */
    void pointblank_1_21_multi$setRotationExt(float yaw, float pitch, float roll);
}
