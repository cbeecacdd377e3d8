/*
 * Tests that a gun stack's GeckoLib item renderer submits the right custom geometry: a full-bright
 * glow cube, skin-textured arms, and stencil-tagged scope passes. They also check that it records
 * the active muzzle position, that a glow layer's animation follows the clock, and that a block
 * renderer lights only bones whose condition holds. One gun is built for the whole class after the
 * Fabric host starts in a JUnit temporary directory. Each test gets a new level and local player.
 * The render helper collects the custom geometry submits for one stack and display context, always
 * at LIGHT.
 */
package com.alvavio.pointblank.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.GunStatePoseProvider;
import com.alvavio.pointblank.client.model.BaseBlockModel;
import com.alvavio.pointblank.client.render.layer.GlowingItemLayer;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.CustomGeometrySubmit;
import net.minecraft.client.renderer.SubmitNodeStorage.Vertex;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/**
 * The gun comes from the test data: its definition (items/testgun.json: a glow on the "glow" bone,
 * a picture-in-picture scope, "muzzle" as its active muzzle) and its placeholder model; the arm
 * models are the mod's own placeholders. The test data's locatorgun has arm bones without cubes.
 */
class GunItemRendererTest {
    /**
     * Packed light given to every item render; it differs from FULL_BRIGHT, so a vertex's light
     * shows whether it came through as passed or was forced full-bright.
     */
    private static final int LIGHT = 0x00A000B0;
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Expected registered stencil state of both scope passes drawn after the gun, compared by
     * equals against what the registry returns for their render types.
     */
    private static final StencilState SCOPE_HOLE = new StencilState(false, GL11.GL_EQUAL, 2, 0xFF, GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP, 0);

    @TempDir
    static Path gameDir;
    /**
     * Built once in start() and shared by every test except the locator one, which builds its own.
     */
    private static GunItem gun;

    private LocalPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // The host is started first; the gun is then built from the test data.
        FabricHost.start(gameDir);
        gun = gun("testgun");
    }

    /**
     * Each test gets a new ClientLevel and LocalPlayer, so inventory slots filled by held() belong
     * to a player no earlier test touched.
     */
    @BeforeEach
    void joinWorld() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel();
        // The same player is set on Minecraft and kept here, because armSubmits() matches arms by
        // this player's skin texture.
        minecraft.player = player = new LocalPlayer(minecraft.level);
    }

    @Test
    void aimedInFirstPersonTheGunDrawsItsGlowArmsAndScopePassesAndCapturesItsActiveMuzzle() {
        ItemStack stack = held(0);
        GunClientState state = GunClientState.getState(player, stack, 0, false);
        // Aiming is set before rendering; the scope passes asserted below appear only while
        // aiming.
        state.setAiming(true);
        // Confirms GeckoLib's provider hands out a GunItemRenderer for the stack, so render()
        // exercises that class.
        assertInstanceOf(GunItemRenderer.class, GeoRenderProvider.of(stack).getGeoItemRenderer());
        PoseStack hand = new PoseStack();
        // Every expected position below includes this offset: 0.5, -0.5, -1.
        hand.translate(0.5f, -0.5f, -1f);
        List<CustomGeometrySubmit> submits = render(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, hand);

        // The glow: the "glow" bone's cube alone (6 faces), full-bright.
        List<Vertex> glow = submitsWith(submits, RenderTypeProvider.getInstance()
                .getGlowRenderType(Identifier.parse("pointblank:textures/item/testgun.png"))).get(0).vertices();
        // One cube: 6 faces of 4 vertices each gives 24.
        assertEquals(24, glow.size());
        for (Vertex vertex : glow) {
            assertEquals(FULL_BRIGHT, vertex.packedLight());
            // Worked bounds: y lies between -0.5 + 3/16 = -0.3125 and -0.5 + 4/16 = -0.25, and z
            // is no lower than -1 - 2/16 = -1.125.
            assertTrue(vertex.y() >= -0.5f + 3 / 16f && vertex.y() <= -0.5f + 4 / 16f && vertex.z() >= -1 - 2 / 16f, vertex.toString());
        }

        // Both arms, in the player's skin, resetting the stencil over the scope.
        List<CustomGeometrySubmit> arms = armSubmits(submits);
        // Arms are only recognised by their skin texture, so exactly two such submits are
        // expected.
        assertEquals(2, arms.size());
        assertEquals(StencilState.MAIN_ITEM, StencilStateRegistry.get(arms.get(0).renderType()));
        // Arms keep the light passed to the render, unlike the glow.
        assertEquals(LIGHT, arms.get(0).vertices().get(0).packedLight());

        // The scope's see-through passes: the two masks before the gun, overlay and vignette after.
        List<Map.Entry<Integer, StencilState>> scopePasses = submits.stream()
                .filter(submit -> StencilStateRegistry.get(submit.renderType()) != null
                        && StencilStateRegistry.get(submit.renderType()) != StencilState.MAIN_ITEM
                        && StencilStateRegistry.get(submit.renderType()) != StencilState.GLOW)
                .map(submit -> Map.entry(submit.order(), StencilStateRegistry.get(submit.renderType())))
                .toList();
        // List equality checks the orders and the submission sequence: masks at -2 and -1 come
        // before the gun at 0, and the two SCOPE_HOLE passes at 1 and 2 come after.
        assertEquals(List.of(Map.entry(-2, StencilState.MASK_PASS_1), Map.entry(-1, StencilState.MASK_PASS_2),
                Map.entry(1, SCOPE_HOLE), Map.entry(2, SCOPE_HOLE)), scopePasses);

        // "muzzle" (pivot 0, 1.5, -9), not "muzzle2", which the definition leaves inactive.
        assertEquals(new Vec3(0.5f, -0.5f + 1.5f / 16, -1 - 9 / 16f),
                GunStatePoseProvider.getInstance().getPosition(state, GunStatePoseProvider.PoseContext.FIRST_PERSON_MUZZLE));
    }

    @Test
    void notAimingTheScopeDrawsNothingAndOutsideFirstPersonNeitherDoTheArms() {
        ItemStack stack = held(0);
        List<CustomGeometrySubmit> firstPerson = render(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack());
        // Without aiming only orders 0 and 1 occur, so none of the masks at -2 and -1 and no pass
        // at 2.
        assertTrue(firstPerson.stream().allMatch(submit -> submit.order() == 0 || submit.order() == 1), firstPerson.toString());
        List<CustomGeometrySubmit> arms = armSubmits(firstPerson);
        assertEquals(2, arms.size());
        // When not aiming, the arms' render type has no stencil state registered.
        assertNull(StencilStateRegistry.get(arms.get(0).renderType()));

        // Aiming is switched on here so the GUI render shows that even then no scope passes or
        // arms are added outside first person.
        GunClientState.getState(player, stack, 0, false).setAiming(true);
        List<CustomGeometrySubmit> inGui = render(stack, ItemDisplayContext.GUI, new PoseStack());
        assertEquals(List.of(0, 1), inGui.stream().map(CustomGeometrySubmit::order).toList());
        assertEquals(List.of(), armSubmits(inGui));
    }

    @Test
    void withGunsInBothHandsTheOffhandGunHasOnlyTheLeftArmAndTheMainGunOnlyTheRight() {
        ItemStack main = held(0);
        // Main gun in slot 0 and a second gun in the offhand slot, each rendered for its own hand.
        ItemStack offhand = held(Inventory.SLOT_OFFHAND);
        // The placeholder model's arm bones are centred at x -4/16 (leftarm) and 4/16 (rightarm).
        assertEquals(List.of(-0.25f), armCentresX(render(offhand, ItemDisplayContext.FIRST_PERSON_LEFT_HAND, new PoseStack())));
        assertEquals(List.of(0.25f), armCentresX(render(main, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack())));
    }

    @Test
    void armBonesThatAreOnlyLocatorsWithoutCubesStillGetBothArms() throws Exception {
        // Built from the locatorgun definition, whose arm bones have no cubes; both arms must
        // still be submitted.
        ItemStack stack = held(gun("locatorgun"), 0);
        assertEquals(2, armSubmits(render(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack())).size());
    }

    @Test
    void withNoGlowControllerAnAnimatedGlowTextureAdvancesWithTheClock() throws Exception {
        // Collects each progress value the layer passes to the supplied function.
        List<Float> progress = new ArrayList<>();
        // No glow controller is given (the null arguments); the last argument supplies a function
        // from progress to a fixed four-value array.
        GlowingItemLayer layer = new GlowingItemLayer(new GunItemRenderer(gun), 0, Identifier.parse("pointblank:textures/item/testgun.png"),
                null, null, true, () -> at -> {
                    progress.add(at);
                    return new float[]{0, 0, 1, 1};
                });
        // The sleep happens between building the layer and its first addRenderData call; the first
        // progress value must then be at least 0.1, the sleep's length in seconds.
        Thread.sleep(100);
        layer.addRenderData(gun, null, new GeoRenderState.Impl(), 0);
        assertTrue(progress.get(0) >= 0.1f, progress.toString());
    }

    @Test
    void aBlockDrawsFullBrightOnlyTheGlowingPartsWhoseConditionHoldsForItsEntity() {
        // Minimal GeckoLib block entity whose only state is lit; it registers no controllers and
        // has no instance cache.
        class Lamp extends BlockEntity implements GeoAnimatable {
            boolean lit;

            @Override
            public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            }

            @Override
            public AnimatableInstanceCache getAnimatableInstanceCache() {
                return null;
            }
        }
        // Block render state that carries GeckoLib's data tickets in its own map.
        class LampState extends BlockEntityRenderState implements GeoRenderState {
            final Map<DataTicket<?>, Object> data = new HashMap<>();

            @Override
            public Map<DataTicket<?>, Object> getDataMap() {
                return data;
            }
        }
        // The gun's placeholder model serves as the block's.
        BaseModelBlockRenderer<Lamp, LampState> renderer = new BaseModelBlockRenderer<>(new BaseBlockModel<Lamp>(
                Map.of("glow", lamp -> ((Lamp) lamp).lit, "muzzle", lamp -> false)) {
            @Override
            public Identifier getModelResource(GeoRenderState renderState) {
                return Identifier.parse("pointblank:item/testgun");
            }

            @Override
            public Identifier getTextureResource(GeoRenderState renderState) {
                return Identifier.parse("pointblank:textures/block/lamp.png");
            }

            @Override
            public Animation getAnimation(Lamp animatable, String name) {
                return null;
            }
        });
        RenderType glow = RenderTypeProvider.getInstance().getGlowBlockEntityRenderType(Identifier.parse("pointblank:textures/block/lamp.png"));
        Lamp lamp = new Lamp();
        // Runs once lit and once unlit, each with a fresh render state and storage so no submit
        // from the first pass carries into the second.
        for (boolean lit : new boolean[] {true, false}) {
            lamp.lit = lit;
            LampState state = new LampState();
            renderer.fillRenderState(lamp, null, state, 0);
            SubmitNodeStorage storage = new SubmitNodeStorage();
            renderer.performRenderPass(state, new PoseStack(), storage, null);
            List<CustomGeometrySubmit> glowing = submitsWith(storage.getCustomGeometrySubmits(), glow);
            // Lit gives one glow submit of 24 vertices, which is the "glow" bone's cube; unlit
            // gives none.
            assertEquals(lit ? List.of(24) : List.of(), glowing.stream().map(submit -> submit.vertices().size()).toList());
            assertTrue(glowing.stream().flatMap(submit -> submit.vertices().stream()).allMatch(vertex -> vertex.packedLight() == FULL_BRIGHT));
        }
    }

    /** The gun of the test data's definition items/<name>.json. */
    private static GunItem gun(String name) throws Exception {
        // Resolves the definition from the test classpath, under /assets/pointblank/items/.
        Path definition = Path.of(GunItemRendererTest.class.getResource("/assets/pointblank/items/" + name + ".json").toURI());
        return ((GunItem.Builder) ItemBuilder.fromPath(definition, false)).build();
    }

    private ItemStack held(int slot) {
        return held(gun, slot);
    }

    /** A stack of the gun with an id of its own, in the local player's inventory slot. */
    private ItemStack held(GunItem gunItem, int slot) {
        ItemStack stack = new ItemStack(gunItem);
        GunItem.assignFreshItemStackId(stack);
        // The stack is placed in the given inventory slot; the offhand test uses
        // Inventory.SLOT_OFFHAND here.
        player.getInventory().setItem(slot, stack);
        return stack;
    }

    /** What GeckoLib's special item model does for the stack in that display context. */
    private static List<CustomGeometrySubmit> render(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack) {
        // A fresh storage per call; only its custom geometry submits are returned, in the order
        // they were submitted.
        SubmitNodeStorage storage = new SubmitNodeStorage();
        GeoRenderProvider.of(stack).getGeoItemRenderer().submitItem(stack, displayContext, poseStack, storage, LIGHT);
        return storage.getCustomGeometrySubmits();
    }

    private static List<CustomGeometrySubmit> submitsWith(List<CustomGeometrySubmit> submits, RenderType renderType) {
        // Compares render types by reference, so a match requires the provider to return the very
        // instance the renderer used.
        return submits.stream().filter(submit -> submit.renderType() == renderType).toList();
    }

    private List<CustomGeometrySubmit> armSubmits(List<CustomGeometrySubmit> submits) {
        // Arm submits are the ones whose Sampler0 texture is the player's body skin.
        Identifier skin = player.getSkin().body().texturePath();
        return submits.stream().filter(submit -> skin.equals(submit.renderType().textures().get("Sampler0"))).toList();
    }

    private List<Float> armCentresX(List<CustomGeometrySubmit> submits) {
        // An arm's centre is the mean x of all its vertices; a submit without vertices makes
        // orElseThrow fail the test.
        return armSubmits(submits).stream()
                .map(arm -> (float) arm.vertices().stream().mapToDouble(Vertex::x).average().orElseThrow())
                .toList();
    }
}
