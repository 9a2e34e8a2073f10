// One sprite of a batch. The quad spans (0,0)..(w,h) in its own pixels; u_float_size is the
// sprite's signed width (< 0 = mirrored) and u_float_angle its rotation in degrees. The quad
// turns about its middle (taken as |size|/2 on both axes), is mirrored in x when the size is
// negative, then moves by u_vec3_translation, the sprite's offset from the batch.
attribute vec3 a_position;
attribute vec2 a_texcoord_0;

uniform mat4 u_mtx_modelviewproj;
uniform vec3 u_vec3_translation;
uniform float u_float_size;
uniform float u_float_angle;

varying vec2 v_texcoord_0;

void main()
{
	vec2 centre = vec2(0.5 * abs(u_float_size));
	vec2 p = a_position.xy - centre;
	if (u_float_size < 0.0)
		p.x = -p.x;
	float a = radians(u_float_angle);
	float c = cos(a);
	float s = sin(a);
	p = vec2(c * p.x - s * p.y, s * p.x + c * p.y) + centre;
	v_texcoord_0 = a_texcoord_0;
	gl_Position = u_mtx_modelviewproj * vec4(vec3(p, a_position.z) + u_vec3_translation, 1.0);
}
