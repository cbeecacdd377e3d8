package com.alvavio.pointblank.compat.iris;

import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Composites the aux buffer onto Minecraft's main render target.
 *
 * <p>Draws a fullscreen triangle copying the aux buffer color onto the main
 * color texture. The fragment shader discards transparent pixels so the scene
 * below shows through.</p>
 */
public final class IrisAuxCompositor {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    // -----------------------------------------------------------------------
    // GL state
    // -----------------------------------------------------------------------

    /** Compiled program: full-screen triangle + aux texture sample with discard. */
    private static int program = 0;

    /** Empty VAO — all vertices are generated from gl_VertexID in the vertex shader. */
    private static int vao = 0;

    /** Reusable FBO for drawing onto Minecraft's main framebuffer. */
    private static int compositeFbo = 0;

    /** {@code uniform sampler2D auxTex} location. */
    private static int auxTexUniformLoc = -1;

    // -----------------------------------------------------------------------
    // Shaders
    // -----------------------------------------------------------------------

    /**
     * Vertex shader — GLSL 1.50.
     *
     * <p>No VBO needed: two bitwise ops generate a single oversized triangle
     * that covers the entire screen.  {@code texCoord} ranges [0,1].</p>
     */
    private static final String VERTEX_SOURCE = """
            #version 150
            out vec2 texCoord;
            void main() {
                // Generates a fullscreen triangle from gl_VertexID 0,1,2
                texCoord = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                gl_Position = vec4(texCoord * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    /**
     * Fragment shader — GLSL 1.50.
     *
     * <p>Samples the aux color texture.  Discards pixels whose alpha is zero;
     * non-zero alpha means a gun fragment was present and is copied to the output.</p>
     */
    private static final String FRAGMENT_SOURCE = """
            #version 150
            uniform sampler2D auxTex;
            in vec2 texCoord;
            out vec4 fragColor;
            void main() {
                vec4 color = texture(auxTex, texCoord);
                if (color.a <= 0.0) discard;
                fragColor = color;
            }
            """;

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    private IrisAuxCompositor() {}

    /**
     * Runs lazily on first composite. If compiling or linking fails, program stays 0, so each
     * later composite call tries again and logs again.
     */
    private static void ensureInitialized() {
        if (program != 0) return;

        int vs = compileShader(GL_VERTEX_SHADER, VERTEX_SOURCE);
        int fs = compileShader(GL_FRAGMENT_SHADER, FRAGMENT_SOURCE);
        if (vs == 0 || fs == 0) {
            if (vs != 0) GL20.glDeleteShader(vs);
            if (fs != 0) GL20.glDeleteShader(fs);
            LOGGER.error("IrisAuxCompositor: failed to compile shaders â€“ PIP compositing disabled");
            return;
        }

        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, vs);
        GL20.glAttachShader(prog, fs);
        GL20.glLinkProgram(prog);
        // Both shader objects are released whatever the link result. A linked program keeps its
        // executable without them.
        GL20.glDetachShader(prog, vs);
        GL20.glDetachShader(prog, fs);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);

        if (GL20.glGetProgrami(prog, GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(prog);
            LOGGER.error("IrisAuxCompositor: program link failed: {}", log);
            GL20.glDeleteProgram(prog);
            return;
        }

        // A location of -1 makes composite skip the uniform. The sampler then keeps its default
        // unit 0, which is still where the aux texture is bound.
        auxTexUniformLoc = GL20.glGetUniformLocation(prog, "auxTex");
        vao = GL30.glGenVertexArrays();
        compositeFbo = GL30.glGenFramebuffers();
        // program is assigned last because program != 0 is the initialized flag. vao and
        // compositeFbo are valid once it is set.
        program = prog;
        LOGGER.info("IrisAuxCompositor: initialised (program={}, vao={}, fbo={}, auxTexUniform={})",
                program, vao, compositeFbo, auxTexUniformLoc);
    }

    private static int compileShader(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            LOGGER.error("IrisAuxCompositor: shader compile failed (type={}): {}",
                    type == GL_VERTEX_SHADER ? "vertex" : "fragment", log);
            GL20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    // -----------------------------------------------------------------------
    // Per-frame composite
    // -----------------------------------------------------------------------

    /**
     * Draws the aux buffer onto the Minecraft main framebuffer.
     * Alpha-test (discard) ensures only gun pixels overwrite the scene.
     */
    public static void composite(int auxTextureId) {
        ensureInitialized();
        if (program == 0) return;
        // Skips 0 and -1, the value IrisAuxBufferState reports when no aux buffer is installed.
        if (auxTextureId <= 0) return;

        // Snapshot current GL state so we can restore it afterward.
        boolean blendWas     = glIsEnabled(GL_BLEND);
        boolean depthTestWas = glIsEnabled(GL_DEPTH_TEST);
        boolean cullWas      = glIsEnabled(GL_CULL_FACE);
        int prevProgram      = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int prevVao          = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevFbo          = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int prevActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        // Unit 0 is selected before its binding is read, so prevTexture0 is the texture on the
        // unit the sampler uses.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int prevTexture0     = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);

        // Get the MC main FBO's color texture.
        RenderTarget mainRT    = Minecraft.getInstance().getMainRenderTarget();
        int          mainColorTexId = ((GlTexture) (Object) mainRT.getColorTexture()).glId();

        // Bind our composite FBO with MC's main color as the draw target.
        GL30.glBindFramebuffer(GL_DRAW_FRAMEBUFFER, compositeFbo);
        // The attachment is re-pointed each call, so it follows whatever color texture the main
        // target holds at that moment.
        GL30.glFramebufferTexture2D(GL_DRAW_FRAMEBUFFER, GL_COLOR_ATTACHMENT0,
                GL_TEXTURE_2D, mainColorTexId, 0);
        // The viewport is not part of the saved state, so it stays at the main target's size after
        // this call.
        GL11.glViewport(0, 0, mainRT.width, mainRT.height);

        // Disable fixed-function state that would interfere.
        glDisable(GL_DEPTH_TEST);
        glDisable(GL_CULL_FACE);
        // With blending off, surviving pixels replace the scene color as-is. For example, an aux
        // pixel with alpha 0.5 is written unchanged and not mixed.
        glDisable(GL_BLEND);

        // Draw the fullscreen triangle + alpha-test composite.
        GL20.glUseProgram(program);
        // A VAO must be bound to draw in a core profile, even an empty one. Vertex IDs 0, 1 and 2
        // give positions (-1,-1), (3,-1) and (-1,3). That triangle covers the whole clip square,
        // with texCoord running 0..1 over the visible part.
        GL30.glBindVertexArray(vao);

        GL11.glBindTexture(GL_TEXTURE_2D, auxTextureId);
        if (auxTexUniformLoc >= 0) GL20.glUniform1i(auxTexUniformLoc, 0);

        // Three vertices — generated in the vertex shader, no VBO needed.
        GL11.glDrawArrays(GL_TRIANGLES, 0, 3);

        // Restore the saved GL state.
        GL11.glBindTexture(GL_TEXTURE_2D, prevTexture0);
        GL13.glActiveTexture(prevActiveTexture);
        GL30.glBindVertexArray(prevVao);
        GL20.glUseProgram(prevProgram);
        GL30.glBindFramebuffer(GL_DRAW_FRAMEBUFFER, prevFbo);
        if (cullWas) glEnable(GL_CULL_FACE);
        if (depthTestWas) glEnable(GL_DEPTH_TEST);
        if (blendWas) glEnable(GL_BLEND);
    }

    /** Releases all GL resources. */
    public static void destroy() {
        // After destroy, the next composite call re-creates every GL object lazily.
        if (program != 0) {
            GL20.glDeleteProgram(program);
            program = 0;
            LOGGER.info("IrisAuxCompositor: destroyed GL program");
        }
        if (vao != 0) {
            GL30.glDeleteVertexArrays(vao);
            vao = 0;
        }
        if (compositeFbo != 0) {
            GL30.glDeleteFramebuffers(compositeFbo);
            compositeFbo = 0;
        }
        auxTexUniformLoc = -1;
    }
}
