/*
 * Copies the aux color texture onto the main Minecraft render target's color texture by drawing
 * one fullscreen triangle. The shader discards fully transparent texels, so only pixels the aux
 * pass wrote replace the main image. The program, an empty VAO and a reusable framebuffer are
 * created on the first composite and kept until destroy. composite saves and restores the program,
 * VAO, draw framebuffer, active texture unit, unit-0 texture, blend, depth test and cull face.
 */
package com.alvavio.pointblank.compat.iris;

import net.minecraft.class_10868;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class IrisAuxCompositor {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    /**
     * 0 doubles as "not initialised". It stays 0 after a failed compile or link, so the next
     * composite tries again.
     */
    private static int program = 0;
    /**
     * The VAO is empty because positions come from gl_VertexID, but a core profile still needs
     * some VAO bound in order to draw.
     */
    private static int vao = 0;
    /**
     * Reused on each composite, with its color attachment re-pointed to the current main color
     * texture every call.
     */
    private static int compositeFbo = 0;

    private static int auxTexUniformLoc = -1;

    /**
     * For gl_VertexID 0, 1 and 2, texCoord is (0,0), (2,0) and (0,2), giving clip positions
     * (-1,-1), (3,-1) and (-1,3). That is one triangle covering the screen, with texCoord running
     * 0 to 1 across the visible part.
     */
    private static final String VERTEX_SOURCE =
        "#version 150\n" +
        "out vec2 texCoord;\n" +
        "void main() {\n" +
        "    // Generates a fullscreen triangle from gl_VertexID 0,1,2\n" +
        "    texCoord = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);\n" +
        "    gl_Position = vec4(texCoord * 2.0 - 1.0, 0.0, 1.0);\n" +
        "}\n";

    /**
     * Texels with alpha 0 or less are discarded, which leaves the main image untouched there.
     * Blending is off in composite, so every other texel replaces the destination, alpha included.
     */
    private static final String FRAGMENT_SOURCE =
        "#version 150\n" +
        "uniform sampler2D auxTex;\n" +
        "in vec2 texCoord;\n" +
        "out vec4 fragColor;\n" +
        "void main() {\n" +
        "    vec4 color = texture(auxTex, texCoord);\n" +
        "    if (color.a <= 0.0) discard;\n" +
        "    fragColor = color;\n" +
        "}\n";

    private IrisAuxCompositor() {}

    /**
     * Shaders are detached and deleted after linking because the linked program no longer needs
     * them. On any failure nothing is stored into program, so composite returns without drawing.
     */
    private static void ensureInitialized() {
        if (program != 0) {
            return;
        }

        int vs = compileShader(GL20.GL_VERTEX_SHADER, VERTEX_SOURCE);
        int fs = compileShader(GL20.GL_FRAGMENT_SHADER, FRAGMENT_SOURCE);
        if (vs == 0 || fs == 0) {
            if (vs != 0) GL20.glDeleteShader(vs);
            if (fs != 0) GL20.glDeleteShader(fs);
            LOGGER.error("IrisAuxCompositor: failed to compile shaders – PIP compositing disabled");
            return;
        }

        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, vs);
        GL20.glAttachShader(prog, fs);
        GL20.glLinkProgram(prog);

        GL20.glDetachShader(prog, vs);
        GL20.glDetachShader(prog, fs);
        GL20.glDeleteShader(vs);
        GL20.glDeleteShader(fs);

        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetProgramInfoLog(prog);
            LOGGER.error("IrisAuxCompositor: program link failed: {}", log);
            GL20.glDeleteProgram(prog);
            return;
        }

        auxTexUniformLoc = GL20.glGetUniformLocation(prog, "auxTex");

        vao = GL30.glGenVertexArrays();

        compositeFbo = GL30.glGenFramebuffers();

        program = prog;
        LOGGER.info("IrisAuxCompositor: initialised (program={}, vao={}, fbo={}, auxTexUniform={})",
                program, vao, compositeFbo, auxTexUniformLoc);
    }

    /**
     * Returns the shader handle, or 0 after logging the error and deleting the shader when
     * compilation fails.
     */
    private static int compileShader(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            LOGGER.error("IrisAuxCompositor: shader compile failed (type={}): {}",
                    type == GL20.GL_VERTEX_SHADER ? "vertex" : "fragment", log);
            GL20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * An auxTextureId of 0 or less, such as the -1 IrisAuxBufferState reports when uninstalled,
     * skips the draw after initialisation.
     */
    public static void composite(int auxTextureId) {
        ensureInitialized();
        if (program == 0) {
            return;
        }

        if (auxTextureId <= 0) return;

        boolean blendWas = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean depthTestWas = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cullWas = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        int prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int prevVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int prevActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);

        // Unit 0 is made active before its binding is read, so the saved value belongs to the unit
        // the sampler uses.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        int prevTexture0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);

        // The main target's color texture becomes the destination attachment, and its two size
        // fields set the viewport width and height.
        class_276 mainRT = class_310.method_1551().method_1522();
        int mainColorTexId = ((class_10868) (Object) mainRT.method_30277()).method_68427();

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, compositeFbo);
        GL30.glFramebufferTexture2D(
                GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, mainColorTexId, 0);

        GL11.glViewport(0, 0, mainRT.field_1482, mainRT.field_1481);

        // Depth test and culling are turned off so the triangle reaches every pixel, and blending
        // is turned off so texels overwrite the destination.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_BLEND);

        GL20.glUseProgram(program);
        GL30.glBindVertexArray(vao);

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, auxTextureId);
        // A location of -1 means the uniform is absent from the linked program; the sampler then
        // keeps its default unit 0.
        if (auxTexUniformLoc >= 0) {
            GL20.glUniform1i(auxTexUniformLoc, 0);
        }

        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTexture0);
        GL13.glActiveTexture(prevActiveTexture);

        GL30.glBindVertexArray(prevVao);
        GL20.glUseProgram(prevProgram);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevFbo);

        if (cullWas) GL11.glEnable(GL11.GL_CULL_FACE);
        if (depthTestWas) GL11.glEnable(GL11.GL_DEPTH_TEST);
        if (blendWas) GL11.glEnable(GL11.GL_BLEND);
    }

    /**
     * Deletes whatever exists and zeroes the handles, so the next composite rebuilds everything; a
     * second call does nothing.
     */
    public static void destroy() {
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
