// Stand-in for Minecraft's client level: the entities by id, and the type of its level data.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final Map<Integer, Entity> entities = new HashMap<>();

    public static class ClientLevelData {
    }

    public ClientLevel() {
        super(true);
    }

    /** Stand-in only: an entity joins the level. */
    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }
}
