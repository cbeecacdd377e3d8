package com.alvavio.pointblank.mixin;

import net.minecraft.class_10442;
import net.minecraft.class_1799;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin generates the method bodies. Each getter/setter pair names the same field, so a setter
 * writes exactly what its getter reads.
 */
@Mixin(class_759.class)
public interface ItemInHandRendererAccessor {

    @Accessor("field_55548")
    class_10442 getItemModelResolver();

    @Accessor("field_4047")
    class_1799 getMainHandItem();

    @Accessor("field_4047")
    void setMainHandItem(class_1799 item);

    @Accessor("field_4043")
    float getMainHandHeight();

    @Accessor("field_4043")
    void setMainHandHeight(float height);

    @Accessor("field_4053")
    float getOldMainHandHeight();

    @Accessor("field_4053")
    void setOldMainHandHeight(float height);
}
