/*
 * Mixin accessor applied to ItemModelResolver at runtime; callers cast a resolver to this
 * interface and call getModelGetter to look up an ItemModel by Identifier.
 */
package com.alvavio.pointblank.mixin;

import java.util.function.Function;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemModelResolver.class)
public interface ItemModelResolverAccessor {

    /**
     * Exposes ItemModelResolver's modelGetter, a function from Identifier to ItemModel.
     */
    @Accessor("modelGetter")
    Function<Identifier, ItemModel> getModelGetter();
}
