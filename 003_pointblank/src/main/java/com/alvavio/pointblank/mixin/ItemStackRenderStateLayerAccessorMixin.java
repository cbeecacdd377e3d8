package com.alvavio.pointblank.mixin;

import java.util.List;

import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_1921;
import net.minecraft.class_777;
import net.minecraft.class_804;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to one class_10446 layer, used to describe layers in debug logs. The special
 * renderer and quad list may be null, and callers check both.
 */
@Mixin(class_10444.class_10446.class)
public interface ItemStackRenderStateLayerAccessorMixin {
	@Accessor("field_55350")
	class_10515<Object> pointblank$getSpecialRenderer();

	@Accessor("field_55347")
	class_1921 pointblank$getRenderType();

	@Accessor("field_56967")
	class_804 pointblank$getTransform();

	@Accessor("field_56964")
	List<class_777> pointblank$getQuads();
}
