// Stand-in for Minecraft's server level: its server and the entities added to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;


public class ServerLevel extends net.minecraft.world.level.Level {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Always true here; Minecraft can refuse the entity.
     */
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }
}
