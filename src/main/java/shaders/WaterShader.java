package shaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Draws WaterRenderer's water quad: the scene WaterRenderer rendered into its buffer (texture unit
 * 1), looked up at each fragment's screen position and tinted by data/textures/water.png (texture
 * unit 0). WaterRenderer binds both textures before rendering. mode is true when the buffer holds
 * the upright 2D scene, which is mirrored top to bottom; the 3D scene from the mirrored camera is
 * mirrored left to right to undo that camera's turn.
 */
public final class WaterShader implements Shader {
    private final boolean mode;
    private ShaderProgram program;

    public WaterShader(boolean mode) {
        this.mode = mode;
    }

    public boolean getMode() {
        return this.mode;
    }

    @Override
    public void init() {
        String prefix = this.mode ? "#define flipFlag\n" : "";
        this.program = new ShaderProgram(prefix + Gdx.files.internal("data/shaders/water.vertex.glsl").readString(),
                prefix + Gdx.files.internal("data/shaders/water.fragment.glsl").readString());
        if (!this.program.isCompiled()) {
            throw new GdxRuntimeException(this.program.getLog());
        }
    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    @Override
    public boolean canRender(Renderable renderable) {
        return true;
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
        this.program.bind();
        this.program.setUniformMatrix("u_projViewTrans", camera.combined);
        this.program.setUniformi("u_texture", 0);
        this.program.setUniformi("u_scene", 1);
    }

    @Override
    public void render(Renderable renderable) {
        this.program.setUniformMatrix("u_worldTrans", renderable.worldTransform);
        renderable.meshPart.render(this.program);
    }

    @Override
    public void end() {
    }

    @Override
    public void dispose() {
        this.program.dispose();
    }
}
