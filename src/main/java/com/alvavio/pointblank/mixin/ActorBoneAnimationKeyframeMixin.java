/*
 * Replaces the EasingType.fromString call inside ActorBoneAnimationKeyframe.bakeTriplet so that
 * easing names which match only in lower case still resolve.
 */
package com.alvavio.pointblank.mixin;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.loading.definition.animation.ActorBoneAnimationKeyframe;

import java.util.Locale;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ActorBoneAnimationKeyframe.class, remap = false)
public class ActorBoneAnimationKeyframeMixin {

    @Redirect(
        method = "bakeTriplet",
        at = @At(
            value = "INVOKE",
            target = "Lsoftware/bernie/geckolib/animation/object/EasingType;fromString(Ljava/lang/String;)Lsoftware/bernie/geckolib/animation/object/EasingType;"
        )
    )
    private EasingType pointblank$normalizeEasingLookup(String easingName) {
        EasingType exactMatch = EasingType.fromString(easingName);
        // A LINEAR result is treated as a possible miss unless the name was exactly linear; the
        // lookup is then retried in lower case, using Locale.ROOT so the default locale cannot
        // change any letters.
        if (exactMatch != EasingType.LINEAR || easingName.equals("linear")) {
            return exactMatch;
        }

        return EasingType.fromString(easingName.toLowerCase(Locale.ROOT));
    }
}
