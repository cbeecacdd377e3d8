/*
 * Wraps a RenderType so that drawing runs a setup callback before the wrapped type's draw and a
 * clear callback after it. Every other query is forwarded unchanged to the wrapped type. Equality
 * and hash depend only on the wrapped type, so two wrappers with different callbacks around the
 * same type compare equal. toString instead gives each instance its own name, numbered from a
 * counter shared by all instances of this class.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class WrappedCompositeRenderType {

    /**
     * Atomic, so wrappers created on different threads still get distinct numbers.
     */
    private static final AtomicInteger counter = new AtomicInteger();
    private final RenderType wrapped;
    private final Runnable customSetup;
    private final Runnable customClear;

    private final String name;

    private WrappedCompositeRenderType(
            RenderType original,
            Runnable customSetup,
            Runnable customClear) {
        this.wrapped        = original;
        this.customSetup    = customSetup;
        this.customClear    = customClear;
        // Example: the third wrapper created gets the wrapped type's string followed by ":3", so
        // names stay distinct even when equals reports two wrappers as equal.
        this.name           = "pointblank:wrapped:" + original.toString() + ":" + counter.incrementAndGet();
    }

    public static WrappedCompositeRenderType create(
            RenderType original,
            Runnable customSetup,
            Runnable customClear) {
        return new WrappedCompositeRenderType(original, customSetup, customClear);
    }

    public Optional<RenderType> outline() {
        return this.wrapped.outline();
    }

    public boolean isOutline() {
        return wrapped.isOutline();
    }

    public RenderPipeline pipeline() {
        return wrapped.pipeline();
    }

    public void draw(MeshData buf) {
        // Setup must come before the wrapped draw and clear after it; with no try/finally, an
        // exception from the draw skips customClear.
        this.customSetup.run();
        this.wrapped.draw(buf);
        this.customClear.run();
    }

    public boolean sortOnUpload() {
        return wrapped.sortOnUpload();
    }

    public boolean canConsolidateConsecutiveGeometry() {
        return wrapped.canConsolidateConsecutiveGeometry();
    }

    public boolean affectsCrumbling() {
        return wrapped.affectsCrumbling();
    }

    public int bufferSize() {
        return wrapped.bufferSize();
    }

    public VertexFormat format() {
        return wrapped.format();
    }

    public VertexFormat.Mode mode() {
        return wrapped.mode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        var that = (WrappedCompositeRenderType) obj;
        // Callbacks and name are ignored, so wrappers differing only in their callbacks compare
        // equal.
        return Objects.equals(this.wrapped,       that.wrapped);
    }

    @Override
    public int hashCode() {
        // Adding 1 keeps the hash consistent with equals while making it differ from the wrapped
        // type's own hash; for example, 41 becomes 42.
        return wrapped.hashCode() + 1;
    }

    @Override
    public String toString() {
        return name;
    }

    public RenderType getWrapped() {
        return this.wrapped;
    }
}
