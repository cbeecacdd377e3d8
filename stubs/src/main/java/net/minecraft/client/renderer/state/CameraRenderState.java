// Stand-in for Minecraft's render state of the camera in a frame.
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}
