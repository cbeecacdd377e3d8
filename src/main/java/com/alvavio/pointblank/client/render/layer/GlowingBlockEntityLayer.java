/*
 * Draws a block entity's glowing bones a second time at full brightness. It reads the set of
 * glowing bone names from the render pass, picks the current provider's glow render type for the
 * model's texture, and tints by the provider's glow brightness. It then submits deferred geometry
 * that walks the model's top-level bones, keeps those whose name is in the set, and renders their
 * cubes.
 */
package com.alvavio.pointblank.client.render.layer;

import com.alvavio.pointblank.client.render.BoneWalker;
import com.alvavio.pointblank.client.render.DeferredRenderHelper;
import com.alvavio.pointblank.client.render.PointBlankDataTickets;
import com.alvavio.pointblank.client.render.RenderTypeProvider;

import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.cuboid.CuboidGeoBone;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a block's glowing bones again, full-bright: those the renderer found glowing for this
 * block entity.
 */
public class GlowingBlockEntityLayer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState & GeoRenderState>
        extends GeoRenderLayer<T, Void, R> {
    /**
     * Packed light with block and sky light both at 15, stored as 15 << 4 = 0xF0 in each half.
     */
    private static final int FULL_BRIGHT_LIGHT = 0xF000F0;

    public GlowingBlockEntityLayer(GeoRenderer<T, Void, R> renderer) {
        super(renderer);
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
        Set<?> glowBoneNames = renderPassInfo.getGeckolibData(PointBlankDataTickets.BLOCK_GLOW_BONE_NAMES);
        // Null when the pass carries no such data. With no names there is nothing to draw, so
        // nothing is submitted.
        if (glowBoneNames == null || glowBoneNames.isEmpty()) {
            return;
        }
        RenderTypeProvider renderTypeProvider = RenderTypeProvider.getInstance();
        RenderType renderType = renderTypeProvider.getGlowBlockEntityRenderType(
                getRenderer().getGeoModel().getTextureResource(renderPassInfo.renderState()));
        // A grey of the provider's glow brightness, with full alpha.
        int brightness = (int) (renderTypeProvider.getGlowBrightness() * 255);
        // Shifts bind tighter than |. At brightness 1 this gives 255 and 0xFFFFFFFF; at 0.5 it
        // gives 127 and 0xFF7F7F7F.
        int color = 0xFF000000 | brightness << 16 | brightness << 8 | brightness;
        DeferredRenderHelper.submitPosedGeometry(renderPassInfo, renderTasks, renderType,
                (poseStack, vertexConsumer) -> BoneWalker.walk(renderPassInfo.model().topLevelBones(), poseStack,
                        bone -> glowBoneNames.contains(bone.name()),
                        (bone, bonePoseStack) -> {
                            // Only cuboid bones hold cubes, so a matching bone of any other kind
                            // draws nothing.
                            if (bone instanceof CuboidGeoBone cuboidBone) {
                                for (GeoCube cube : cuboidBone.cubes) {
                                    // The pass's own packed light is replaced by full-bright
                                    // light, while its overlay is kept.
                                    cube.render(bonePoseStack, vertexConsumer, FULL_BRIGHT_LIGHT, renderPassInfo.packedOverlay(), color);
                                }
                            }
                        }));
    }
}
