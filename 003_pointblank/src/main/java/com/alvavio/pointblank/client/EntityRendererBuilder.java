package com.alvavio.pointblank.client;

import com.google.gson.JsonObject;

import net.minecraft.class_1297;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * T is the implementing builder itself, so withJsonObject calls can chain.
 */
public interface EntityRendererBuilder<T extends EntityRendererBuilder<T,E, R>, E extends class_1297, R extends class_897> {
    T withJsonObject(JsonObject jsonObject);
    R build(class_5617.class_5618 context);
}
