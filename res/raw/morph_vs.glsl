// Blends a_position toward the morph target a_position_blend by u_float_blendamount.
// A mesh drawn without a target leaves a_position_blend disabled, and a disabled attribute
// reads (0,0,0): such a vertex is drawn unblended instead of being pulled to the origin.
attribute vec3 a_position;
attribute vec3 a_position_blend;
attribute vec2 a_texcoord_0;

uniform mat4 u_mtx_modelviewproj;
uniform float u_float_blendamount;

varying vec2 v_texcoord_0;

void main()
{
	vec3 position = a_position;
	if (u_float_blendamount > 0.0 && dot(a_position_blend, a_position_blend) > 0.0)
		position = mix(a_position, a_position_blend, u_float_blendamount);
	v_texcoord_0 = a_texcoord_0;
	gl_Position = u_mtx_modelviewproj * vec4(position, 1.0);
}
