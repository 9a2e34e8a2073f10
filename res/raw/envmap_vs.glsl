// Window technique (hallway glass): drawn like simple_vs; the texture coordinates pass through.
attribute vec3 a_position;
attribute vec2 a_texcoord_0;

uniform mat4 u_mtx_modelviewproj;

varying vec2 v_texcoord_0;

void main()
{
	v_texcoord_0 = a_texcoord_0;
	gl_Position = u_mtx_modelviewproj * vec4(a_position, 1.0);
}
