// Stand-in for Blaze3D's built mesh, handed to a render type to draw.
package com.mojang.blaze3d.vertex;

public class MeshData {
}
