package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1921;
import net.minecraft.class_9801;

public final class WrappedRenderType {

    /**
     * One counter per class; concurrent creation still yields distinct suffixes, but the sequence
     * is separate from WrappedCompositeRenderType's, so names can repeat across the two classes.
     */
    private static final AtomicInteger counter = new AtomicInteger();
    private final class_1921 wrapped;
    private final Runnable setupCallback;
    private final Runnable clearCallback;

    private final String name;

    private WrappedRenderType(
            class_1921 original,
            Runnable setupCallback,
            Runnable clearCallback) {
        this.wrapped        = original;
        this.setupCallback = setupCallback;
        this.clearCallback = clearCallback;
        // The suffix keeps names of repeated wrappers of one type distinct, though equals ignores
        // it.
        this.name           = "pointblank:wrapped:" + original.toString() + ":" + counter.incrementAndGet();
    }

    public static WrappedRenderType create(
            class_1921 original,
            Runnable setupCallback,
            Runnable clearCallback) {
        return new WrappedRenderType(original, setupCallback, clearCallback);
    }

    public class_1921 getWrapped() {
        return wrapped;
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
     * The callbacks bracket the wrapped draw: setup first, clear last.
     */
    public void draw(class_9801 buf) {
        this.setupCallback.run();
        this.wrapped.method_60895(buf);
        this.clearCallback.run();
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
        var that = (WrappedRenderType) obj;
        return Objects.equals(this.wrapped,       that.wrapped);
    }

    @Override
    public int hashCode() {
        // Adding 1 still agrees with equals, which compares only wrapped; it just differs from the
        // wrapped type's own hash.
        return wrapped.hashCode() + 1;
    }

    @Override
    public String toString() {
        return name;
    }
}
