/*
 * Calls the client hook handlers of the GUI, game renderer and level renderer mixins directly, the
 * way the applied mixins would. The Fabric test host is started once for the class. The tests
 * check the dual-wield badge drawn into a GUI render state, when the auxiliary scope render target
 * is resized, which HUD events are posted and cancelled, and the matrices the level render passes
 * to its event. Handlers are reached by name through reflection with call, since the mixin classes
 * are plain objects here. Each test gets a fresh client level and player, but Config fields set by
 * one test are static and are not reset.
 */
package com.alvavio.pointblank.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.gui.GunItemBadgeRenderer;
import com.alvavio.pointblank.client.render.RenderUtil;
import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.RenderGuiEventPost;
import com.alvavio.pointblank.event.RenderGuiOverlayEvent;
import com.alvavio.pointblank.event.RenderLevelEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.mixin.GameRendererMixin;
import com.alvavio.pointblank.mixin.GuiMixin;
import com.alvavio.pointblank.mixin.LevelRenderMixin;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The client hooks' handlers are called as the applied mixins would call them.
 */
class GameHooksTest {
    /**
     * The two guns differ only in the last constructor argument; only DUAL_GUN gets the badge in
     * the first test.
     */
    private static final GunItem DUAL_GUN = new GunItem(new Item.Properties(), 30, 30, 150, 0, true, true);
    private static final GunItem SINGLE_GUN = new GunItem(new Item.Properties(), 30, 30, 150, 0, true, false);
    /**
     * Returns 0.5 for any argument, so every handler sees the same partial tick.
     */
    private static final DeltaTracker DELTA = runsNormally -> 0.5F;

    @TempDir
    static Path gameDir;

    private final Minecraft minecraft = Minecraft.getInstance();
    /**
     * Shared by handlers whose cancellation is not checked; the second argument makes it
     * cancellable.
     */
    private final CallbackInfo callback = new CallbackInfo("handler", true);
    private LocalPlayer player;

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    @BeforeEach
    void joinWorld() {
        minecraft.level = new ClientLevel();
        minecraft.player = player = new LocalPlayer(minecraft.level);
    }

    @Test
    void theDualWieldBadgeIsDrawnOnGunsThatCanBeDualWieldedOnly() {
        GuiRenderState drawn = new GuiRenderState();
        GuiGraphics guiGraphics = new GuiGraphics(minecraft, drawn);
        // The slot is drawn at x 20, y 40.
        GunItemBadgeRenderer.renderAkimboBadge(guiGraphics, new Font(), gun(DUAL_GUN), 20, 40);

        // A background, four border strips and the letter, in the slot's top-right corner.
        assertEquals(6, drawn.getSubmitted().size());
        // The background spans x 30 to 36 and y 40 to 46, a 6-by-6 square whose top edge is level
        // with the slot.
        assertEquals(new GuiRenderState.Fill(new Matrix3x2f(), 30, 40, 36, 46, 0xD9141820), drawn.getSubmitted().get(0));
        GuiRenderState.Text letter = (GuiRenderState.Text) drawn.getSubmitted().get(5);
        assertEquals("A", letter.text());
        // The letter's pose maps local (2, 2) to (32, 42), a translation of (30, 40) that matches
        // the background's corner.
        assertEquals(new Vector2f(32, 42), letter.pose().transformPosition(new Vector2f(2, 2)));
        // The pose is back at identity after drawing, so the badge leaves no transform behind for
        // later GUI drawing.
        assertEquals(new Matrix3x2f(), new Matrix3x2f(guiGraphics.pose()));

        GuiRenderState none = new GuiRenderState();
        // A gun that cannot be dual wielded, a plain item and the empty stack each draw nothing
        // into the shared state.
        for (ItemStack stack : List.of(gun(SINGLE_GUN), new ItemStack(new Item(new Item.Properties())), ItemStack.EMPTY)) {
            GunItemBadgeRenderer.renderAkimboBadge(new GuiGraphics(minecraft, none), new Font(), stack, 20, 40);
        }
        assertTrue(none.getSubmitted().isEmpty());
    }

    @Test
    void inFirstPersonTheGameRendererPreparesTheScopeViewOfTheAimedMainHeldGun() {
        // The target starts at width 854 and keeps it through every render in which the scope view
        // is not prepared.
        RenderTarget target = ClientSystem.getInstance().getAuxLevelRenderer().getRenderTarget();
        minecraft.getWindow().setSize(1280, 720);
        GameRendererMixin gameRenderer = new GameRendererMixin();
        // A first render with no gun held does not resize the target.
        gameRenderer.render(DELTA, true, callback);

        ItemStack stack = gun(DUAL_GUN);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        GunClientState state = GunClientState.getMainHeldState();
        // The main held state is the one stored for the selected slot as a main-hand stack.
        assertSame(GunClientState.getState(player, stack, player.getInventory().getSelectedSlot(), false), state);
        Config.pipScopesEnabled = true;
        gameRenderer.render(DELTA, true, callback);
        // PiP scopes are on but the gun is not aimed, so the target is not resized.
        assertEquals(854, target.width);

        state.setAiming(true);
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Aiming in third person does not prepare the scope view either.
        gameRenderer.render(DELTA, true, callback);
        assertEquals(854, target.width);
        minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // A mod that forces the view off leaves the zoom to the game's field of view.
        Config.pipFallbackModDetected = true;
        // With the fallback flag set, the target stays at 854 and the fallback zoom is reported
        // active instead.
        gameRenderer.render(DELTA, true, callback);
        assertEquals(854, target.width);
        assertTrue(ClientEventHandler.isPipFallbackZoomActive());

        Config.pipFallbackModDetected = false;
        gameRenderer.render(DELTA, true, callback);
        // Only first person, an aimed gun, PiP scopes on and no fallback mod together resize the
        // target to the 1280 by 720 window.
        assertEquals(1280, target.width);
        assertEquals(720, target.height);
        assertFalse(ClientEventHandler.isPipFallbackZoomActive());

        minecraft.player = null;
        // Without a player there is no held state, and the fallback zoom reports inactive.
        assertNull(GunClientState.getMainHeldState());
        assertFalse(ClientEventHandler.isPipFallbackZoomActive());
    }

    @Test
    void theHudPostsCancellableCrosshairAndHotbarEventsAndThePostEventUnlessHidden() throws Exception {
        List<CustomEvent> posted = new ArrayList<>();
        Platform.getInstance().getEventBus().addListener(RenderGuiOverlayEvent.class, event -> {
            posted.add(event);
            // Only the crosshair event is cancelled; the hotbar event passes through.
            event.setCanceled(((RenderGuiOverlayEvent) event).getType() == RenderGuiOverlayEvent.Type.CROSSHAIR);
        });
        Platform.getInstance().getEventBus().addListener(RenderGuiEventPost.class, posted::add);
        GuiMixin gui = new GuiMixin();
        GuiGraphics guiGraphics = new GuiGraphics(minecraft, new GuiRenderState());

        CallbackInfo crosshair = new CallbackInfo("renderCrosshair", true);
        call(gui, "onRenderCrosshair", guiGraphics, DELTA, crosshair);
        // Cancelling the crosshair event cancels the mixin callback, so the game's own crosshair
        // drawing is skipped.
        assertTrue(crosshair.isCancelled());
        CallbackInfo hotbar = new CallbackInfo("renderHotbar", true);
        call(gui, "onRenderHotbar", guiGraphics, DELTA, hotbar);
        assertFalse(hotbar.isCancelled());
        // Index 1 is the hotbar event because the crosshair event came first.
        assertEquals(RenderGuiOverlayEvent.Type.HOTBAR, ((RenderGuiOverlayEvent) posted.get(1)).getType());

        call(gui, "onRenderPost", guiGraphics, DELTA, callback);
        minecraft.options.hideGui = true;
        call(gui, "onRenderPost", guiGraphics, DELTA, callback);
        minecraft.options.hideGui = false;
        // Three events: the crosshair, the hotbar and one post event, because the second post call
        // ran with the GUI hidden and posted nothing.
        assertEquals(3, posted.size());
        assertSame(guiGraphics, ((RenderGuiEventPost) posted.get(2)).getGuiGraphics());
    }

    @Test
    void theLevelRenderRecordsItsProjectionBeforePostingTheInverseFrustum() throws Exception {
        // An arbitrary rotation, copied so the handler can be shown not to change the matrix it is
        // given.
        Matrix4f frustum = new Matrix4f().rotateY(0.7F).rotateX(0.2F);
        Matrix4f frustumBefore = new Matrix4f(frustum);
        Matrix4f projection = new Matrix4f().perspective(1.2F, 1.5F, 0.05F, 256F);
        List<Matrix4f> seen = new ArrayList<>();
        Platform.getInstance().getEventBus().addListener(RenderLevelEvent.Pre.class, event -> {
            seen.add(((RenderLevelEvent.Pre) event).getInverseFrustumMatrix());
            seen.add(new Matrix4f(RenderUtil.getProjectionMatrix()));
        });

        // Arguments the handler does not read are passed as null.
        call(new LevelRenderMixin(), "onRenderLevel", null, DELTA, true, new Camera(), frustum, projection,
                projection, null, new Vector4f(), true, callback);
        assertEquals(frustumBefore, frustum);
        // The event's matrix times the frustum gives the identity to within 1e-5, so the event
        // carries the frustum's inverse.
        assertTrue(new Matrix4f(seen.get(0)).mul(frustum).equals(new Matrix4f(), 1e-5F));
        // The listener already sees the passed projection in RenderUtil, so it is recorded before
        // the event is posted.
        assertEquals(projection, seen.get(1));
    }

    private static ItemStack gun(GunItem item) {
        ItemStack stack = new ItemStack(item);
        GunItem.assignFreshItemStackId(stack);
        return stack;
    }

    /**
     * Calls a handler of a mixin class that is not applied here.
     */
    private static void call(Object mixin, String handler, Object... args) throws Exception {
        // The first declared method with that name is used, whatever its parameters;
        // getDeclaredMethods returns methods in no set order, so an overloaded handler name could
        // pick either.
        for (Method method : mixin.getClass().getDeclaredMethods()) {
            if (method.getName().equals(handler)) {
                // setAccessible allows calling handlers that are not public.
                method.setAccessible(true);
                // An exception thrown by the handler reaches the test wrapped in an
                // InvocationTargetException.
                method.invoke(mixin, args);
                return;
            }
        }
        throw new NoSuchMethodException(handler);
    }
}
