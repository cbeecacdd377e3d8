// Stand-in for Blaze3D's linked GL program.
package com.mojang.blaze3d.opengl;

public class GlProgram {
}
