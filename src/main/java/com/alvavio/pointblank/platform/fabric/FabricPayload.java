/*
 * Wraps any message object as a custom packet payload whose type id comes from the message's class
 * name in the "pointblank" namespace.
 */
package com.alvavio.pointblank.platform.fabric;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class FabricPayload<M> implements CustomPacketPayload {
    private final M data;
    private final CustomPacketPayload.Type<? extends CustomPacketPayload> type;
    
    FabricPayload(M data) {
        this.data = data;
        // A class named FireEvent yields "pointblank:fireevent", since the path is the lowercased
        // simple name. A null data throws here.
        this.type = new CustomPacketPayload.Type<>(Identifier
                .fromNamespaceAndPath(
                        "pointblank", 
                        data.getClass().getSimpleName().toLowerCase(Locale.ROOT)));
    }

    public M getData() {
        return data;
    }

    @Override
    public CustomPacketPayload.@NotNull Type<? extends CustomPacketPayload> type() {
        return type;
    }

}
