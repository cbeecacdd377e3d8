package com.alvavio.pointblank.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class ItemTransformCaptureTest {
    @Test
    void captureKeepsCopiesAndOnlyThePostMatrixMarksItValid() {
        ItemTransformCapture.reset();
        Matrix4f pre = new Matrix4f().translate(1, 2, 3);
        ItemTransformCapture.setPreItemTransformMatrix(pre);
        assertFalse(ItemTransformCapture.hasValidMatrix());

        Matrix4f post = new Matrix4f().scale(2);
        ItemTransformCapture.setPostItemTransformMatrix(post);
        pre.identity();
        post.identity();
        assertTrue(ItemTransformCapture.hasValidMatrix());
        assertEquals(new Matrix4f().translate(1, 2, 3), ItemTransformCapture.getPreItemTransformMatrix());
        assertEquals(new Matrix4f().scale(2), ItemTransformCapture.getPostItemTransformMatrix());

        ItemTransformCapture.reset();
        assertFalse(ItemTransformCapture.hasValidMatrix());
        assertEquals(new Matrix4f().scale(2), ItemTransformCapture.getPostItemTransformMatrix());
    }
}
