package shapes;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * A ShapeRenderer that draws through the shader it is given (WaveRenderer's gradient shader built
 * with colorFlag) and lets the caller set that shader's uniforms between begin and end.
 */
public class GradientShapeRenderer extends ShapeRenderer {
    private final ShaderProgram shader;

    public GradientShapeRenderer(int maxVertices, ShaderProgram shader) {
        super(maxVertices, shader);
        this.shader = shader;
    }

    /**
     * begin does not bind the shader (flush does), so it is bound here for the value to reach it.
     */
    public void setUniformf(int location, float value) {
        this.shader.bind();
        this.shader.setUniformf(location, value);
    }
}
