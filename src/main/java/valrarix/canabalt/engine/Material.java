/*
 * Describes how meshes are drawn: a shader technique, "simple" by default, and a named texture
 * that loadTexture loads once and apply binds on each draw.
 */
package valrarix.canabalt.engine;

import valrarix._engine20.RenderState;
import valrarix._engine20.ShaderProgram;

public final class Material {
	private String textureName;
	private boolean clampTexture = true;
	/**
	 * Only stored and reported here; callers of isTransparent decide on blending.
	 */
	private boolean transparent = false;
	private final String name;
	private final int index;
	private String techniqueName;
	
	/**
	 * MaterialManager passes indices counted from 1.
	 */
	public Material(int materialIndex, String name) {
		this.name = name;
		this.index = materialIndex;
		setTechniqueName("simple");
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Makes the technique's program current, points its diffuse sampler at texture unit 0 and
	 * binds the named texture, so the texture must have been loaded beforehand.
	 */
	public void apply(RenderState render) {
		ShaderProgram program = render.shaders.getProgram(techniqueName);
		render.setProgram(program);
		program.setTexture(render.gl, ShaderProgram.kParamSampler_Diffuse, 0);
		render.textures.bindTexture(render.gl, textureName);
	}
	
	public void setTechniqueName(String techniqueName) {
		this.techniqueName = techniqueName;
	}
	
	public void setClampTexture(boolean clampTexture) {
		this.clampTexture = clampTexture;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * MaterialManager.loadTextures calls this for every material. It only loads the texture,
	 * passing clampTexture through.
	 */
	public void loadTexture(RenderState render) {
		render.textures.loadTexture(render.gl, textureName, false, clampTexture);
	}

	public void setTextureName(String textureName) {
		this.textureName = textureName;
	}

	public void setTransparent(boolean alphaBlending) {
		transparent = alphaBlending;
	}
	
	public boolean isTransparent() {
		return transparent;
	}
}
