/*
 * Holds the GL object, the mesh, texture and shader managers, and per-category render state groups
 * for one renderer, and tracks which shader program is bound. init must run before
 * isSupportedFormat looks past the base formats, since init fills the static compressed-format
 * list from the driver after unloading everything the managers hold.
 */
package valrarix._engine20;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.IntBuffer;

public final class RenderState {
	/**
	 * Static, so shared by every instance and replaced on each init.
	 */
	private static int[] compressedFormats;
	
	public static boolean isSupportedFormat(int id) {
		boolean result = false;
		
		switch(id) {
			case GLES20.GL_ALPHA:
			case GLES20.GL_LUMINANCE:
			case GLES20.GL_LUMINANCE_ALPHA:
			case GLES20.GL_RGB:
			case GLES20.GL_RGBA:
				result = true;
				break;
			default: {
				// Null until init has run, so any id outside the five base formats needs init
				// first.
				for(int i=0;i<compressedFormats.length; i++ ) {
					if( id == compressedFormats[i] ) {
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}

	
	public static boolean debugLogging = false;

	private final BaseRenderer owner;

	public final MeshManager meshes;
	public final TextureManager textures;
	public final ShaderManager shaders;
	public final GLES20 gl;
	
	private RenderBuffer currentBuffer = null;

	private final StateGroup pendingState = new StateGroup();	
		
	private boolean textureDirty = true;
	final StateGroup textureState = new StateGroup();	
	private boolean blendDirty = true;
	final StateGroup blendState = new StateGroup();
	private boolean depthDirty = true;
	final StateGroup depthState = new StateGroup();
	private boolean stencilDirty = true;
	final StateGroup stencilState = new StateGroup();
	public StateGroup colorState = new StateGroup();
	public StateGroup cullState = new StateGroup();
	public StateGroup scissorState = new StateGroup();

	private ShaderProgram program = null;
	
	private final StateGroup matrixState = new StateGroup();
	private final StateGroup uniformState = new StateGroup();
	private final StateGroup attribState = new StateGroup();
	
	public RenderState(BaseRenderer owner, Context context) {
		this.owner = owner;
		meshes = new MeshManager(context);
		textures = new TextureManager(context);
		shaders = new ShaderManager(context);
		
		gl = new GLES20();
	}
	
	public ShaderProgram getProgram() {
		return program;
	}
	
	public void setProgram( ShaderProgram program ) {
		// Does nothing when the same program is passed again; otherwise the old one is unbound
		// first, and null binds handle 0, leaving no program in use.
		if( program != this.program ) {
			if( this.program != null ) { 
				this.program.unbind(gl);
			}
			
			this.program = program;
			gl.glUseProgram(this.program == null ? 0 : this.program.getHandle() );
		}
	}
	
	public void init() {
		meshes.unloadAll(gl);
		textures.unloadAll(gl);
		shaders.unloadAll(gl);

		IntBuffer nrFormats = Utility.createIntBuffer(1);
		// The count is read first to size both the buffer and the array that receive the format
		// list.
		gl.glGetIntegerv(GLES20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, nrFormats); 
		IntBuffer formats = Utility.createIntBuffer(nrFormats.get(0));
		gl.glGetIntegerv(GLES20.GL_COMPRESSED_TEXTURE_FORMATS, formats);

		compressedFormats = new int[nrFormats.get(0)];
		formats.get(compressedFormats);
	}
	
}
