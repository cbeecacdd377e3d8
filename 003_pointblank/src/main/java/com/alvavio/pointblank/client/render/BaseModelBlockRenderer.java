package com.alvavio.pointblank.client.render;

import com.alvavio.pointblank.client.model.BaseBlockModel;
import com.alvavio.pointblank.client.render.layer.GlowingBlockEntityLayer;
import com.alvavio.pointblank.compat.iris.IrisCompat;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_11659;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class BaseModelBlockRenderer<T extends class_2586 & GeoAnimatable, R extends class_11954 & GeoRenderState> extends GeoBlockRenderer<T, R> {

    private BaseBlockModel<T> baseBlockModel;

    public BaseModelBlockRenderer(BaseBlockModel<T> baseBlockModel) {
        super(baseBlockModel);
        this.baseBlockModel = baseBlockModel;
        // Checked once at construction, so a model with no glowing parts never gets the glowing
        // layer.
        if (!baseBlockModel.getGlowingParts().isEmpty()) {
            withRenderLayer(new GlowingBlockEntityLayer<>(this));
        }
    }

    public BaseBlockModel<T> getModel() {
        return baseBlockModel;
    }

    @Override
    public class_1921 getRenderType(R renderState, class_2960 texture) {
        // Every texture goes through class_12249.method_76000; the render state does not affect
        // the choice.
        return class_12249.method_76000(texture);
    }

    /**
     * Collects the glowing bones whose predicate passes for this block entity
     * and stores their names in the render state, so the glowing layer can
     * access them.
     */
    @Override
    public void addRenderData(T animatable, @Nullable Void relatedObject, R renderState, float partialTick) {
        super.addRenderData(animatable, relatedObject, renderState, partialTick);

        Map<String, Predicate<class_2586>> glowingParts = baseBlockModel.getGlowingParts();

        // With no glowing parts no BLOCK_GLOW_BONE_NAMES data is added, which matches the
        // constructor adding no glowing layer.
        if (!glowingParts.isEmpty()) {

            // The set is rebuilt on every call, so predicates are tested again each time. An empty
            // set means no bone glows this time.
            Set<String> activeGlowBones = new HashSet<>();
            for (Map.Entry<String, Predicate<class_2586>> entry : glowingParts.entrySet()) {
                if (entry.getValue().test(animatable)) {
                    activeGlowBones.add(entry.getKey());
                }
            }

            // Add relevant data to the render state
            renderState.addGeckolibData(PointBlankDataTickets.BLOCK_GLOW_BONE_NAMES, activeGlowBones);
        }
    }

    @Override
    public void performRenderPass(R renderState, class_4587 poseStack, class_11659 renderTasks, class_12075 cameraState) {
        // While Iris is rendering its shadow pass the whole pass is skipped, so these blocks are
        // not drawn into it.
        if (!IrisCompat.getInstance().isRenderingShadow()) {
            super.performRenderPass(renderState, poseStack, renderTasks, cameraState);
        }
    }
}
