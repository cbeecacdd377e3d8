/*
 * Declares a self-typed builder: withJsonObject returns T so configuration calls chain, and build
 * turns the collected settings into a renderer for the supplied context.
 */
package com.alvavio.pointblank.client;

import com.google.gson.JsonObject;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

public interface EntityRendererBuilder<T extends EntityRendererBuilder<T,E, R>, E extends Entity, R extends EntityRenderer> {
    T withJsonObject(JsonObject jsonObject);
    R build(EntityRendererProvider.Context context);
}
