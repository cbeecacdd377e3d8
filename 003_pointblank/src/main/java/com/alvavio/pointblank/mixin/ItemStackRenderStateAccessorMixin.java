package com.alvavio.pointblank.mixin;

import net.minecraft.class_10444;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to class_10444 state. Only the first field_55339 entries of the layers array
 * are read as active.
 */
@Mixin(class_10444.class)
public interface ItemStackRenderStateAccessorMixin {
	@Accessor("field_55339")
	int pointblank$getActiveLayerCount();

	@Accessor("field_55340")
	class_10444.class_10446[] pointblank$getLayers();

	@Accessor("field_55337")
	class_811 pointblank$getDisplayContext();
}
