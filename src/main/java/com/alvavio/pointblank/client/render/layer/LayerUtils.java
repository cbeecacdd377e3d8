/*
 * Groups one render pass's attachment render data by root bone name. Null entries, entries without
 * a root bone and entries rejected by the filter are dropped, and each group keeps the pass's
 * order.
 */
package com.alvavio.pointblank.client.render.layer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

public final class LayerUtils {

    private LayerUtils() {}

    public static <R extends GeoRenderState> Map<String, List<AttachmentLayer.AttachmentRenderData>> groupAttachmentsByRootBone(
            RenderPassInfo<R> renderPassInfo,
            Predicate<AttachmentLayer.AttachmentRenderData> filter
    ) {
        List<AttachmentLayer.AttachmentRenderData> allData = renderPassInfo.getGeckolibData(AttachmentLayer.ATTACHMENT_RENDER_DATA);

        // With no data, this returns an immutable empty map; otherwise the result is a mutable
        // HashMap, so callers must not add to it in the empty case.
        if (allData == null || allData.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, List<AttachmentLayer.AttachmentRenderData>> result = new HashMap<>();
        for (AttachmentLayer.AttachmentRenderData data : allData) {
            if (data != null && data.rootBone() != null && filter.test(data)) {
                // Keys are bone names, not bone objects. For example, two entries whose root bones
                // are both named "barrel" end up in one two-element list under "barrel".
                result.computeIfAbsent(data.rootBone().name(), k -> new ArrayList<>()).add(data);
            }
        }
        return result;
    }
}
