// Stand-in for Blaze3D's OpenGL direct-state-access helper.
package com.mojang.blaze3d.opengl;

public abstract class DirectStateAccess {
}
