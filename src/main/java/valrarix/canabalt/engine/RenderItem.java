/*
 * Pooled draw record: a mesh, an optional morph source with its blend weight, a 16-float
 * model-view-projection matrix and a mirror flag. draw uploads the matrix and, for morphs, the
 * blend amount, sets the culled face, then draws the mesh.
 */
package valrarix.canabalt.engine;

import android.opengl.GLES20;

import valrarix._engine20.Matrix4;
import valrarix._engine20.RenderState;
import valrarix._engine20.ShaderProgram;
import valrarix._engine20.Utility;
import valrarix._engine20.Vector3;

import java.nio.FloatBuffer;

public class RenderItem extends PoolEntry
{
	public final FloatBuffer matrixBuffer;
	public boolean mirrored;
	public float blendAmount;

	public Mesh morphSource;
	public Mesh mesh;

	public final static Matrix4 tmpMatrix = new Matrix4();
	public final static Vector3 tmpVector = new Vector3();

	public RenderItem()
	{
		matrixBuffer = Utility.createFloatBuffer(16);
	}
	
	public void draw(RenderState state, GlStateCache stateCache)
	{
		ShaderProgram program = state.getProgram();
		program.setFloats(state.gl, ShaderProgram.kParamModelViewProjectionMatrix, matrixBuffer);
		if (null != morphSource)
			program.setFloat(state.gl, ShaderProgram.kParamUniform_BlendAmount, blendAmount);
		// A mirrored transform reverses triangle winding, so front faces are culled instead of
		// back faces.
		stateCache.setCullFace(mirrored ? GLES20.GL_FRONT : GLES20.GL_BACK);
		mesh.draw(state, morphSource);
	}

	/**
	 * matrixBuffer is not cleared here; whoever fills the item writes a new matrix before drawing.
	 */
	public void reset()
	{
		morphSource = null;
		mesh = null;
		blendAmount = 0;
		mirrored = false;
	}
}
