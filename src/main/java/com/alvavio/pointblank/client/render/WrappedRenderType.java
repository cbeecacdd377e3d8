/*
 * Decorates a RenderType so that its draw is bracketed by a setup callback and a clear callback,
 * while every other query is passed straight to the wrapped type. Two wrappers count as equal
 * whenever their wrapped types are equal, whatever their callbacks. Each instance also receives a
 * distinct display name from a counter belonging to this class alone.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class WrappedRenderType {

    /**
     * This counter is separate from the one in WrappedCompositeRenderType, so both classes can
     * produce the same numeric suffix.
     */
    private static final AtomicInteger counter = new AtomicInteger();
    private final RenderType wrapped;
    private final Runnable setupCallback;
    private final Runnable clearCallback;

    private final String name;

    private WrappedRenderType(
            RenderType original,
            Runnable setupCallback,
            Runnable clearCallback) {
        this.wrapped        = original;
        this.setupCallback = setupCallback;
        this.clearCallback = clearCallback;
        // Example: wrapping a type whose toString is "T" as the fifth instance yields
        // "pointblank:wrapped:T:5".
        this.name           = "pointblank:wrapped:" + original.toString() + ":" + counter.incrementAndGet();
    }

    public static WrappedRenderType create(
            RenderType original,
            Runnable setupCallback,
            Runnable clearCallback) {
        return new WrappedRenderType(original, setupCallback, clearCallback);
    }

    public RenderType getWrapped() {
        return wrapped;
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
        // Callers get the callbacks around every draw; an exception thrown by the wrapped draw
        // leaves clearCallback unrun.
        this.setupCallback.run();
        this.wrapped.draw(buf);
        this.clearCallback.run();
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
        // An exact class match is required, so a wrapper never equals the bare RenderType it
        // wraps, nor a subclass instance.
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        var that = (WrappedRenderType) obj;
        return Objects.equals(this.wrapped,       that.wrapped);
    }

    @Override
    public int hashCode() {
        // Follows equals in depending only on the wrapped type; the +1 offset means a wrapper's
        // hash differs from its wrapped type's hash, for example 41 becomes 42.
        return wrapped.hashCode() + 1;
    }

    @Override
    public String toString() {
        return name;
    }
}
