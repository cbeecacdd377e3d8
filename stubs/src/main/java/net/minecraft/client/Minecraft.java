// Stand-in for Minecraft's client: the one instance, its player, level, screens, textures, renderers and queued work.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;


import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Window window = new Window();
    private final ModelManager modelManager = new ModelManager();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new TextureTarget("Main", window.getWidth(), window.getHeight(), true);
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /** The camera follows the local player; the stand-in has no spectating. */
    public Entity getCameraEntity() {
        return player;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Stand-in only: joins a world with this player and connection. */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Queues work for the client thread; it runs at the next tick. */
    public void execute(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
        }
    }

    /** Stand-in only: runs the queued work, as the client does at the start of a tick. */
    public void runPendingTasks() {
        Runnable task;
        while ((task = pollTask()) != null) {
            task.run();
        }
    }

    private Runnable pollTask() {
        synchronized (pendingTasks) {
            return pendingTasks.poll();
        }
    }
}
