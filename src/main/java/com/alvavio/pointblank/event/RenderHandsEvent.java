package com.alvavio.pointblank.event;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Posted around drawing both first-person hands.
 */
public class RenderHandsEvent extends CustomEvent {
    private final PoseStack poseStack;

    /**
     * Protected, so only subtypes such as Pre can be created.
     */
    protected RenderHandsEvent(PoseStack poseStack) {
        this.poseStack = poseStack;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /**
     * Posted before either hand is drawn, with the pose both hands start from.
     */
    public static class Pre extends RenderHandsEvent {
        public Pre(PoseStack poseStack) {
            super(poseStack);
        }
    }
}
