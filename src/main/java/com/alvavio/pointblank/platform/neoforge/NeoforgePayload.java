/*
 * Carries one message object over NeoForge networking and reports a payload type whose id is
 * "pointblank:" plus the lowercased simple name of the message's runtime class, which matches the
 * id NeoforgeNetworkService registers for that class.
 */
package com.alvavio.pointblank.platform.neoforge;

import java.util.Locale;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;

public class NeoforgePayload<M> implements CustomPacketPayload {

    private final M data;
    private final CustomPacketPayload.Type<? extends CustomPacketPayload> type;

    NeoforgePayload(M data) {
        this.data = data;
        this.type = new CustomPacketPayload.Type<NeoforgePayload<M>>(Identifier.fromNamespaceAndPath("pointblank", data.getClass().getSimpleName().toLowerCase(Locale.ROOT)));
    }

    public M getData() {
        return data;
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return type;
    }
    
}
