// Stand-in for Minecraft's client options: the key mappings, the HUD flag, the field of view and the camera perspective the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;


public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, InputConstants.KEY_F, KeyMapping.Category.INVENTORY);
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /** In degrees. */
    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    /** Stand-in only: switches the perspective, as the perspective key does. */
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
