// Stand-in for Minecraft's render type: a named render setup. Drawing does nothing here.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class RenderType {
    private final String name;
    private final RenderSetup setup;

    protected RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    /** No GPU here: nothing is drawn. */
    public void draw(MeshData mesh) {
    }

    public RenderPipeline pipeline() {
        return setup.pipeline;
    }

    /** Stand-in only: the texture bound to each sampler. */
    public Map<String, Identifier> textures() {
        return setup.textures;
    }

    /** None of the setups made here asks for an outline. */
    public Optional<RenderType> outline() {
        return Optional.empty();
    }

    public boolean isOutline() {
        return false;
    }

    public boolean sortOnUpload() {
        return setup.sortOnUpload;
    }

    public boolean canConsolidateConsecutiveGeometry() {
        return true;
    }

    public boolean affectsCrumbling() {
        return setup.affectsCrumbling;
    }

    public int bufferSize() {
        return setup.bufferSize;
    }

    public VertexFormat format() {
        return setup.pipeline.getVertexFormat();
    }

    public VertexFormat.Mode mode() {
        return setup.pipeline.getVertexFormatMode();
    }

    @Override
    public String toString() {
        return name;
    }
}
