package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1921;
import net.minecraft.class_9801;

public final class WrappedCompositeRenderType {

    /**
     * Static and atomic, so instances created on different threads still get distinct numbers;
     * WrappedRenderType keeps its own counter, so the two classes can produce the same name.
     */
    private static final AtomicInteger counter = new AtomicInteger();
    private final class_1921 wrapped;
    private final Runnable customSetup;
    private final Runnable customClear;

    private final String name;

    private WrappedCompositeRenderType(
            class_1921 original,
            Runnable customSetup,
            Runnable customClear) {
        this.wrapped        = original;
        this.customSetup    = customSetup;
        this.customClear    = customClear;
        // The counter suffix makes every name distinct, even for two wrappers of the same type.
        this.name           = "pointblank:wrapped:" + original.toString() + ":" + counter.incrementAndGet();
    }

    public static WrappedCompositeRenderType create(
            class_1921 original,
            Runnable customSetup,
            Runnable customClear) {
        return new WrappedCompositeRenderType(original, customSetup, customClear);
    }

    public Optional<class_1921> outline() {
        return this.wrapped.method_23289();
    }

    public boolean isOutline() {
        return wrapped.method_24295();
    }

    public RenderPipeline pipeline() {
        return wrapped.method_73243();
    }

    /**
     * Setup runs before the wrapped draw and clear runs after it, bracketing only this buffer.
     */
    public void draw(class_9801 buf) {
        this.customSetup.run();
        this.wrapped.method_60895(buf);
        this.customClear.run();
    }

    public boolean sortOnUpload() {
        return wrapped.method_60894();
    }

    public boolean canConsolidateConsecutiveGeometry() {
        return wrapped.method_43332();
    }

    public boolean affectsCrumbling() {
        return wrapped.method_23037();
    }

    public int bufferSize() {
        return wrapped.method_22722();
    }

    public VertexFormat format() {
        return wrapped.method_23031();
    }

    public VertexFormat.class_5596 mode() {
        return wrapped.method_23033();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        var that = (WrappedCompositeRenderType) obj;
        // Only the wrapped type is compared, so wrappers with different callbacks or names are
        // equal.
        return Objects.equals(this.wrapped,       that.wrapped);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode() + 1;
    }

    @Override
    public String toString() {
        return name;
    }

    public class_1921 getWrapped() {
        return this.wrapped;
    }
}
