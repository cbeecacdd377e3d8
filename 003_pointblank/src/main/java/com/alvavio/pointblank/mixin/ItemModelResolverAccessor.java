package com.alvavio.pointblank.mixin;

import java.util.function.Function;

import net.minecraft.class_10439;
import net.minecraft.class_10442;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10442.class)
public interface ItemModelResolverAccessor {

    /**
     * Exposes class_10442's field_55334, a function from class_2960 to class_10439.
     */
    @Accessor("field_55334")
    Function<class_2960, class_10439> getModelGetter();
}
