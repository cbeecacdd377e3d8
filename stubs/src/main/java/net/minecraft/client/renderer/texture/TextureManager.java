// Stand-in for Minecraft's texture manager: textures by id. No resources here, so only registered ones exist.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byId = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        byId.put(id, texture);
    }

    /** Null for an id nothing was registered under. */
    public AbstractTexture getTexture(Identifier id) {
        return byId.get(id);
    }
}
