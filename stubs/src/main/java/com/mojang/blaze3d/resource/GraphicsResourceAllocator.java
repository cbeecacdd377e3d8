// Stand-in for Blaze3D's allocator of a frame's graphics resources.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
}
