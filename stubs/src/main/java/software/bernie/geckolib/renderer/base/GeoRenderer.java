// Stand-in for GeckoLib 5's renderer: captures an animatable's render state (its own data, then its layers'), then runs a render pass over the baked model: the renderer's and layers' pre-render, the model submitted, the per-bone renders as the bones are walked, the layers' render tasks.
package software.bernie.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T, O, R>> getRenderLayers();

    default @Nullable RenderType getRenderType(R renderState, Identifier texture) {
        return RenderTypes.entityCutoutNoCull(texture);
    }

    default void captureDefaultRenderState(T animatable, O relatedObject, R renderState, float partialTick) {
    }

    default void addRenderData(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
    }

    default void fillRenderState(T animatable, O relatedObject, R renderState, float partialTick) {
        captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);
        addRenderData(animatable, relatedObject, renderState, partialTick);
        for (GeoRenderLayer<T, O, R> layer : getRenderLayers()) {
            layer.addRenderData(animatable, relatedObject, renderState, partialTick);
        }
    }

    default void preRenderPass(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
    }

    default void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
    }

    default void performRenderPass(R renderState, PoseStack poseStack, SubmitNodeCollector renderTasks,
            @Nullable CameraRenderState cameraState) {
        GeoModel<T> geoModel = getGeoModel();
        BakedGeoModel model = geoModel.getBakedModel(geoModel.getModelResource(renderState));
        Integer packedLight = renderState.getGeckolibData(DataTickets.PACKED_LIGHT);
        // The overlay is always none, the colour always opaque white and willRender always true in
        // this stub, whereas GeckoLib lets the renderer choose overlay and colour per animatable;
        // only the light comes from the render state, with full brightness when no light was
        // captured.
        RenderPassInfo<R> renderPassInfo = new RenderPassInfo<>(renderState, poseStack, model,
                packedLight != null ? packedLight : 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, true);
        poseStack.pushPose();
        preRenderPass(renderPassInfo, renderTasks);
        for (GeoRenderLayer<T, O, R> layer : getRenderLayers()) {
            layer.preRender(renderPassInfo, renderTasks);
        }
        adjustRenderPose(renderPassInfo);
        RenderType renderType = getRenderType(renderState, geoModel.getTextureResource(renderState));
        if (renderType != null) {
            renderTasks.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
                poseStack.pushPose();
                poseStack.last().set(pose);
                renderPassInfo.renderPosed(() -> model.render(renderPassInfo, vertexConsumer, renderPassInfo.packedLight(),
                        renderPassInfo.packedOverlay(), renderPassInfo.renderColor()));
                poseStack.popPose();
            });
        }
        Map<GeoBone, List<PerBoneRender<R>>> perBoneRenders = new HashMap<>();
        for (GeoRenderLayer<T, O, R> layer : getRenderLayers()) {
            layer.addPerBoneRender(renderPassInfo, (bone, render) -> perBoneRenders.computeIfAbsent(bone, key -> new ArrayList<>()).add(render));
        }
        runPerBoneRenders(model.topLevelBones(), renderPassInfo, perBoneRenders, renderTasks);
        for (GeoRenderLayer<T, O, R> layer : getRenderLayers()) {
            layer.submitRenderTask(renderPassInfo, renderTasks);
        }
        poseStack.popPose();
    }

    private void runPerBoneRenders(GeoBone[] bones, RenderPassInfo<R> renderPassInfo,
            Map<GeoBone, List<PerBoneRender<R>>> perBoneRenders, SubmitNodeCollector renderTasks) {
        PoseStack poseStack = renderPassInfo.poseStack();
        for (GeoBone bone : bones) {
            poseStack.pushPose();
            RenderUtil.prepMatrixForBone(poseStack, bone);
            for (PerBoneRender<R> render : perBoneRenders.getOrDefault(bone, List.of())) {
                render.submitRenderTask(renderPassInfo, bone, renderTasks);
            }
            runPerBoneRenders(bone.children(), renderPassInfo, perBoneRenders, renderTasks);
            poseStack.popPose();
        }
    }
}
