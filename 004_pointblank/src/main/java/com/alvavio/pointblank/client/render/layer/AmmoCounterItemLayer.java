/*
 * Draws the gun's current and maximum ammo as text on a model bone named "_ammo_", in first-person
 * hands only. addRenderData runs first: it reads the gun stack, its enabled AmmoCounterFeature,
 * the client gun state and the fire mode. It then stores an enabled flag, the formatted text and
 * the colour on the render state. submitRenderTask later reads those values back, re-renders just
 * the target bone through a deferred submission, and lays the text centred over that bone's north
 * face. Any missing input turns the flag off or ends the pass early, so nothing is drawn.
 */
package com.alvavio.pointblank.client.render.layer;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoQuad;
import com.geckolib.cache.model.GeoVertex;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.render.BoneWalker;
import com.alvavio.pointblank.client.render.BufferSourceProvider;
import com.alvavio.pointblank.client.render.DeferredRenderHelper;
import com.alvavio.pointblank.client.render.GunItemRenderer;
import com.alvavio.pointblank.client.render.RenderPass;
import com.alvavio.pointblank.client.render.RenderTypeKey;
import com.alvavio.pointblank.client.render.RenderTypeProvider;
import com.alvavio.pointblank.client.render.ScopeRenderUtil;
import com.alvavio.pointblank.constant.PointBlankDataTickets;
import com.alvavio.pointblank.feature.AmmoCounterFeature;
import com.alvavio.pointblank.item.FireModeInstance;
import com.alvavio.pointblank.item.GunItem;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class AmmoCounterItemLayer extends FeaturePassLayer<GunItem, GeoItemRenderer.RenderData, GeoRenderState> {
    // Full-bright packed light lets the digits render regardless of the gun's lighting.
    private static final int FULL_BRIGHT_LIGHT = 0xF000F0;
    /**
     * These tickets carry the counter's data from addRenderData, which fills them, to
     * submitRenderTask, which reads them.
     */
    private static final DataTicket<Boolean> AMMO_COUNTER_ENABLED = DataTicket.create("pointblank:ammo_counter_enabled", Boolean.class);
    private static final DataTicket<String> AMMO_COUNTER_TEXT = DataTicket.create("pointblank:ammo_counter_text", String.class);
    private static final DataTicket<Integer> AMMO_COUNTER_COLOR = DataTicket.create("pointblank:ammo_counter_color", Integer.class);

    private final GunItemRenderer gunRenderer;

    public AmmoCounterItemLayer(GunItemRenderer renderer) {
        // Ties this layer to the AMMO_COUNTER pass, to AmmoCounterFeature and to the "_ammo_" bone
        // name, which submitRenderTask looks up again.
        super(renderer, AmmoCounterFeature.class, RenderPass.AMMO_COUNTER, Set.of("_ammo_"), false, null);
        this.gunRenderer = renderer;
    }

    @Override
    public RenderType getRenderType() {
        // No shared render type is used, because submitRenderTask builds its own from the gun's
        // base texture.
        return RenderTypeProvider.NO_RENDER_TYPE;
    }

    @Override
    public void addRenderData(GunItem animatable, @Nullable GeoItemRenderer.RenderData relatedObject, GeoRenderState renderState, float partialTick) {
        // The parent data is added before any early return, so it is recorded even when the
        // counter ends up disabled.
        super.addRenderData(animatable, relatedObject, renderState, partialTick);
        ItemStack rootStack = relatedObject != null ? relatedObject.itemStack() : null;
        // The pattern binds gunItem, which is needed below for the maximum ammo capacity.
        if (rootStack == null || !(rootStack.getItem() instanceof GunItem gunItem)) {
            // Every early exit stores false, and shouldRender reads false as "draw nothing".
            renderState.addGeckolibData(AMMO_COUNTER_ENABLED, false);
            return;
        }

        AmmoCounterFeature feature = AmmoCounterFeature.getEnabled(rootStack);
        if (feature == null) {
            renderState.addGeckolibData(AMMO_COUNTER_ENABLED, false);
            return;
        }

        ItemDisplayContext displayContext = relatedObject.renderPerspective();
        // Client state is resolved for the current display context, so the ammo count matches the
        // perspective being rendered.
        GunClientState gunClientState = gunRenderer.resolveGunClientStateForRender(rootStack, displayContext);
        FireModeInstance fireModeInstance = GunItem.getFireModeInstance(rootStack);
        if (gunClientState == null || fireModeInstance == null) {
            renderState.addGeckolibData(AMMO_COUNTER_ENABLED, false);
            return;
        }

        int currentAmmo = gunClientState.getAmmoCount(fireModeInstance);
        int maxAmmo = gunItem.getMaxAmmoCapacity(rootStack, fireModeInstance);
        String ammoText = AmmoCounterFeature.formatAmmoCount(currentAmmo, maxAmmo);

        renderState.addGeckolibData(AMMO_COUNTER_ENABLED, true);
        renderState.addGeckolibData(AMMO_COUNTER_TEXT, ammoText);
        renderState.addGeckolibData(AMMO_COUNTER_COLOR, feature.getTextColor());
    }

    @Override
    public void submitRenderTask(RenderPassInfo<GeoRenderState> renderPassInfo, SubmitNodeCollector renderTasks) {
        // Stops on an unsupported display context or when addRenderData did not enable the
        // counter.
        if (!shouldRender(renderPassInfo)) {
            return;
        }

        // The texture is read from the render state itself, while the counter values come through
        // the pass info.
        Identifier baseTexture = renderPassInfo.renderState().getGeckolibData(PointBlankDataTickets.TEXTURE);
        String counterText = renderPassInfo.getGeckolibData(AMMO_COUNTER_TEXT);
        Integer textColor = renderPassInfo.getGeckolibData(AMMO_COUNTER_COLOR);

        // An empty string is treated as nothing to draw, the same as missing data.
        if (baseTexture == null || counterText == null || counterText.isEmpty() || textColor == null) {
            return;
        }

        // Builds a plain item render type from the gun's base texture, with the other key fields
        // zeroed, so the bone is drawn in the gun's own skin.
        RenderType baseRenderType = RenderTypeProvider.getInstance()
            .getDefaultItemRenderType(new RenderTypeKey(baseTexture, false, 0, 0, 0));

        // The lookup uses the same bone name that the constructor passed to the parent layer.
        var targetBone = renderPassInfo.model().getBone("_ammo_").orElse(null);
        if (targetBone == null) {
            return;
        }

        int packedLight = renderPassInfo.packedLight();
        int packedOverlay = renderPassInfo.packedOverlay();
        // The walk starts from the top-level bones and carries the pose stack down, so parent
        // transforms are applied. Only the target bone matches. It is drawn with an untinted white
        // colour, and the text is then drawn in that same pose so it sits on the bone.
        DeferredRenderHelper.submitPosedGeometry(
            renderPassInfo, renderTasks, 0, baseRenderType,
            (ps, vc) -> BoneWalker.walk(
                renderPassInfo.model().topLevelBones(),
                ps,
                bone -> bone == targetBone,
                (bone, poseStack) -> {
                    bone.render(renderPassInfo, poseStack, vc, packedLight, packedOverlay, 0xFFFFFFFF);
                    renderCounterText(poseStack, bone, counterText, textColor);
                }
            )
        );
    }

    @Override
    public boolean isSupportedItemDisplayContext(ItemDisplayContext context) {
        // Only first-person left and right hands count as supported.
        return context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
            || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
    }

    private boolean shouldRender(RenderPassInfo<GeoRenderState> renderPassInfo) {
        ItemDisplayContext displayContext = getCapturedDisplayContext(renderPassInfo);
        // An unknown (null) context does not block drawing; only a known, unsupported one does.
        if (displayContext != null && !isSupportedItemDisplayContext(displayContext)) {
            return false;
        }
        // Boolean.TRUE.equals treats a missing flag as false.
        return Boolean.TRUE.equals(renderPassInfo.getGeckolibData(AMMO_COUNTER_ENABLED));
    }

    private void renderCounterText(PoseStack poseStack, GeoBone bone, String text, int textColor) {
        // The bone's north-facing quad serves as the screen the digits are drawn on.
        GeoQuad quad = ScopeRenderUtil.extractNorthQuad(bone);
        if (quad == null) {
            return;
        }

        Font font = Minecraft.getInstance().font;
        if (font == null || text == null || text.isEmpty()) {
            return;
        }

        // Builds an axis-aligned bounding box from the quad's vertices, in the bone's local space.
        float minX = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;

        for (GeoVertex vertex : quad.vertices()) {
            minX = Math.min(minX, vertex.posX());
            maxX = Math.max(maxX, vertex.posX());
            minY = Math.min(minY, vertex.posY());
            maxY = Math.max(maxY, vertex.posY());
            minZ = Math.min(minZ, vertex.posZ());
            maxZ = Math.max(maxZ, vertex.posZ());
        }

        float quadWidth = maxX - minX;
        float quadHeight = maxY - minY;
        int textWidth = font.width(text);
        // A flat quad or zero-width text would make the scale divide by zero, so drawing stops.
        if (quadWidth <= 0.0F || quadHeight <= 0.0F || textWidth <= 0) {
            return;
        }

        // The text is fitted into 85% of the quad on both axes, keeping its aspect ratio. For
        // example, with a 4×2 quad, a text width of 29 and a lineHeight of 9: 3.4/29 ≈ 0.117 and
        // 1.7/9 ≈ 0.189, so width limits the scale to about 0.117.
        float scaleByWidth = (quadWidth * 0.85F) / textWidth;
        float scaleByHeight = (quadHeight * 0.85F) / font.lineHeight;
        float scale = Math.min(scaleByWidth, scaleByHeight);
        // Guards against a NaN or infinite scale reaching the pose stack.
        if (!Float.isFinite(scale) || scale <= 0.0F) {
            return;
        }

        MultiBufferSource bufferSource = RenderTypeProvider.getInstance()
            .wrapBufferSource(BufferSourceProvider.getInstance().getBufferSource());

        poseStack.pushPose();
        // Moves the origin to the box centre. The extra 0.001 on Z lifts the text just off the
        // face so it does not z-fight with the bone's surface.
        poseStack.translate((minX + maxX) * 0.5F, (minY + maxY) * 0.5F, (minZ + maxZ) * 0.5F + 0.001F);
        // Y is negated because font glyphs grow downward while model Y grows upward.
        poseStack.scale(scale, -scale, scale);
        // Half-width and half-height offsets centre the text on the origin. It is drawn with no
        // shadow, a transparent background (0) and full-bright light.
        font.drawInBatch(
            text,
            -textWidth * 0.5F,
            -font.lineHeight * 0.5F,
            textColor,
            false,
            poseStack.last().pose(),
            bufferSource,
            Font.DisplayMode.NORMAL,
            0,
            FULL_BRIGHT_LIGHT
        );
        poseStack.popPose();

        // An immediate buffer source is flushed here, so the text is drawn now, while this pose is
        // still current.
        if (bufferSource instanceof MultiBufferSource.BufferSource immediateBufferSource) {
            immediateBufferSource.endBatch();
        }
    }
}
