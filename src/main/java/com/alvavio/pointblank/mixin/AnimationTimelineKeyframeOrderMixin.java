/*
 * Hooks GeckoLib's AnimationTimeline.getKeyframesForAnimation at its head. Marker arrays that are
 * already in time order, or that have fewer than two entries, go to the original method untouched.
 * Out-of-order arrays are sorted into a copy and filtered here, and the original method is
 * skipped.
 */
package com.alvavio.pointblank.mixin;

import software.bernie.geckolib.animation.state.AnimationTimeline;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Comparator;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Re-sorts keyframe markers that are out of time order and returns those
 * within the requested time range.
 */
@Mixin(value = AnimationTimeline.class, remap = false)
public class AnimationTimelineKeyframeOrderMixin {

    @Inject(method = "getKeyframesForAnimation", at = @At("HEAD"), cancellable = true)
    private <M extends KeyFrameData> void pointblank$sortKeyframeMarkers(
        double startTime,
        double endTime,
        M[] markers,
        CallbackInfoReturnable<List<M>> cir
    ) {
        if (markers == null || markers.length < 2) {
            return;
        }
        boolean sorted = true;
        double previousTime = markers[0].getTime();
        for (int i = 1; i < markers.length; i++) {
            double currentTime = markers[i].getTime();
            if (currentTime < previousTime) {
                sorted = false;
                break;
            }
            previousTime = currentTime;
        }
        if (sorted) {
            return;
        }

        // Sorting a copy leaves the caller's marker array in its original order.
        List<M> sortedMarkers = new ObjectArrayList<>(markers.length);
        for (M marker : markers) {
            sortedMarkers.add(marker);
        }
        sortedMarkers.sort(Comparator.comparingDouble(KeyFrameData::getTime));

        List<M> validMarkers = new ObjectArrayList<>();
        for (M marker : sortedMarkers) {
            // Because the list is sorted, the scan can stop at the first marker past endTime.
            if (marker.getTime() > endTime) {
                break;
            }
            // The lower bound is exclusive unless startTime is 0: with start 0.5 and end 1.0, a
            // marker at 0.5 is left out and one at 1.0 is kept, while start 0 keeps a marker at 0.
            if (marker.getTime() > startTime || startTime == 0) {
                validMarkers.add(marker);
            }
        }

        cir.setReturnValue(validMarkers);
    }
}
