// Stand-in for Minecraft's network buffer with registry access.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;


/**
 * Holds no registry access, unlike Minecraft's, which is built with one.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
