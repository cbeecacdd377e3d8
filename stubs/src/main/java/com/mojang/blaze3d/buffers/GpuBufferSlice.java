// Stand-in for Blaze3D's slice of a GPU buffer.
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice {
}
