/*
 * Exposes private ItemInHandRenderer fields. The item model resolver can be read, while the
 * main-hand item and its current and previous heights can be read and written. Callers cast an
 * ItemInHandRenderer to this interface, and Mixin generates each accessor body.
 */
package com.alvavio.pointblank.mixin;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemInHandRenderer.class)
public interface ItemInHandRendererAccessor {

    @Accessor("itemModelResolver")
    ItemModelResolver getItemModelResolver();

    @Accessor("mainHandItem")
    ItemStack getMainHandItem();

    @Accessor("mainHandItem")
    void setMainHandItem(ItemStack item);

    @Accessor("mainHandHeight")
    float getMainHandHeight();

    @Accessor("mainHandHeight")
    void setMainHandHeight(float height);

    @Accessor("oMainHandHeight")
    float getOldMainHandHeight();

    @Accessor("oMainHandHeight")
    void setOldMainHandHeight(float height);
}
