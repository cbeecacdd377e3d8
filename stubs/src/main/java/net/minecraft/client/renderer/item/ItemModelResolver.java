// Stand-in for Minecraft's item model resolver.
package net.minecraft.client.renderer.item;

import java.util.function.Function;


import net.minecraft.resources.Identifier;

public class ItemModelResolver {
    private Function<Identifier, ItemModel> modelGetter;
}
