/*
 * Renders GeckoLib block entities with a translucent entity rendertype, and adds a glowing layer
 * when the model declares glowing parts. Each frame, addRenderData tests every glowing-part
 * predicate against the block entity and stores the names of the passing bones in the render state
 * for that layer. The whole render pass is skipped while Iris is drawing shadows.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.model.BaseBlockModel;
import com.alvavio.pointblank.client.render.layer.GlowingBlockEntityLayer;
import com.alvavio.pointblank.compat.iris.IrisCompat;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class BaseModelBlockRenderer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState & GeoRenderState> extends GeoBlockRenderer<T, R> {

    /**
     * Kept so addRenderData can read the model's glowing-part predicates every frame.
     */
    private BaseBlockModel<T> baseBlockModel;

    public BaseModelBlockRenderer(BaseBlockModel<T> baseBlockModel) {
        super(baseBlockModel);
        this.baseBlockModel = baseBlockModel;
        // The check runs only once, here, so the layer exists only if the model already had
        // glowing parts when this renderer was built.
        if (!baseBlockModel.getGlowingParts().isEmpty()) {
            withRenderLayer(new GlowingBlockEntityLayer<>(this));
        }
    }

    public BaseBlockModel<T> getModel() {
        return baseBlockModel;
    }

    @Override
    public RenderType getRenderType(R renderState, Identifier texture) {
        // Every texture goes through RenderTypes.entityTranslucent; the render state does not affect
        // the choice.
        return RenderTypes.entityTranslucent(texture);
    }

    /**
     * Collects the glowing bones whose predicate passes for this block entity
     * and stores their names in the render state, so the glowing layer can
     * access them.
     */
    @Override
    public void addRenderData(T animatable, @Nullable Void relatedObject, R renderState, float partialTick) {
        super.addRenderData(animatable, relatedObject, renderState, partialTick);

        Map<String, Predicate<BlockEntity>> glowingParts = baseBlockModel.getGlowingParts();

        // With no glowing parts no data ticket is written, which matches the constructor having
        // added no glowing layer.
        if (!glowingParts.isEmpty()) {

            // A fresh set each frame means a bone whose predicate stops passing drops out; for
            // example, parts {light, panel} with only light's predicate true store {light}.
            Set<String> activeGlowBones = new HashSet<>();
            for (Map.Entry<String, Predicate<BlockEntity>> entry : glowingParts.entrySet()) {
                if (entry.getValue().test(animatable)) {
                    activeGlowBones.add(entry.getKey());
                }
            }

            // Add relevant data to the render state
            renderState.addGeckolibData(PointBlankDataTickets.BLOCK_GLOW_BONE_NAMES, activeGlowBones);
        }
    }

    @Override
    public void performRenderPass(R renderState, PoseStack poseStack, SubmitNodeCollector renderTasks, CameraRenderState cameraState) {
        // During an Iris shadow pass nothing is submitted, so these blocks cast no shadows under
        // shader packs.
        if (!IrisCompat.getInstance().isRenderingShadow()) {
            super.performRenderPass(renderState, poseStack, renderTasks, cameraState);
        }
    }
}
