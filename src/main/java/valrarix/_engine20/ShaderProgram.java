/*
 * Links a vertex and a fragment shader into a GL program and maps a fixed table of parameter
 * indices to the program's attribute and uniform locations. The constructor links, then looks up
 * every known name once. Parameters the shader does not declare stay null, and every setter skips
 * them without error. Indices below kParamUniform_Start are attributes, set with setAttribute and
 * disabled by unbind; the rest are uniforms. Each parameter's component count drives the size
 * checks and the choice of glUniform call. destroy deletes the program but not the shaders, which
 * ShaderManager.unloadAll deletes.
 */
package valrarix._engine20;

import android.opengl.GLES11;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class ShaderProgram
{
    /**
     * These constants index the variables array. Values 0 to 11 must stay attributes and 12 upward
     * uniforms, because bindVariable and unbind branch on kParamUniform_Start.
     */
    public static final int kParamPosition = 0;
    private static final int kParamNormal = 1;
    private static final int kParamColor0 = 2;
    private static final int kParamTangent = 3;
    public static final int kParamTexCoord0 = 4;
    private static final int kParamTexCoord1 = 5;
    public static final int kParamPositionBlend = 6;
    private static final int kParamNormalBlend = 7;
    private static final int kParamTangentBlend = 8;
    private static final int kParamBlendWeight = 9;
    private static final int kParamPosition2D = 10;
    private static final int kParamPositionF = 11;

    // first uniform index; lower indices are vertex attributes
    private static final int kParamUniform_Start = 12;

    /**
     * Samplers begin at kParamUniform_Start, so their locations come from the uniform lookup.
     */
    public static final int kParamSampler_Diffuse = 12;
    private static final int kParamSampler_Normals = 13;
    private static final int kParamSampler_Fluid = 14;
    private static final int kParamSampler_Intensity = 15;
    private static final int kParamSampler_Reflect = 16;
    private static final int kParamSampler_Detail = 17;
    private static final int kParamSampler_Ex1 = 18;
    private static final int kParamSampler_Ex2 = 19;
    private static final int kParamViewMatrix = 20;
    private static final int kParamModelMatrix = 21;
    private static final int kParamProjMatrix = 22;
    public static final int kParamModelViewProjectionMatrix = 23;
    private static final int kParamModelInverseMatrix = 24;
    private static final int kParamModelViewMatrix = 25;
    public static final int kParamUniform_BlendAmount = 26;
    public static final int kParamUniform_Translate = 27;
    private static final int kParamUniform_Offset = 28;
    private static final int kParamUniform_Scale = 29;
    public static final int kParamUniform_Angle = 30;
    private static final int kParamUniform_Decay = 31;
    public static final int kParamUniform_Size = 32;
    private static final int kParamUniform_Speed = 33;
    private static final int kParamUniform_TimeOffset = 34;
    private static final int kParamUniform_Gloss = 35;
    private static final int kParamUniform_Gravity = 36;
    private static final int kParamUniform_Color0 = 37;
    private static final int kParamUniform_Color1 = 38;
    private static final int kParamUniform_Color2 = 39;
    private static final int kParamUniform_TexelSize = 40;
    private static final int kParamUniform_Wind = 41;
    private static final int kParamUniform_Direction = 42;
    /**
     * Must stay one past the highest index, since it sizes the variables array.
     */
    private static final int kParamCount = 43;

    /**
     * setTexture indexes this table by slot, so valid slots are 0 to 9.
     */
    private static final int[] textureUnits = {GLES11.GL_TEXTURE0, GLES11.GL_TEXTURE1, GLES11.GL_TEXTURE2, GLES11.GL_TEXTURE3, GLES11.GL_TEXTURE4, GLES11.GL_TEXTURE5, GLES11.GL_TEXTURE6, GLES11.GL_TEXTURE7, GLES11.GL_TEXTURE8, GLES11.GL_TEXTURE9};

    private final ShaderVariable[] variables = new ShaderVariable[kParamCount];
    private final int vertexShader;
    private final int fragmentShader;
    private final FloatBuffer matrixBuffer = Utility.createFloatBuffer(16);

    /**
     * -1 before linking succeeds; destroy sets -2.
     */
    private int programHandle = -1;

    public ShaderProgram(GLES20 gl, int vertexShader, int fragmentShader)
    {
        // linkProgram throws on failure, so no object exists without a linked program.
        programHandle = linkProgram(gl, vertexShader, fragmentShader);
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        bindVariables(gl);
    }

    private int componentCount(int paramType)
    {
        // The default of 3 covers position, normal and vec3 uniforms such as translate, gravity
        // and wind. Samplers also get 3, which setTexture ignores. Example: kParamUniform_Color0
        // maps to 4, so setFloats uses glUniform4fv.
        int c = 3;
        switch(paramType)
        {
        case kParamColor0:
        case kParamTangent:
        case kParamTangentBlend:
        case kParamUniform_Color0:
        case kParamUniform_Color1:
        case kParamUniform_Color2:
            c = 4;
            break;

        case kParamTexCoord0:
        case kParamTexCoord1:
        case kParamPosition2D:
            c = 2;
            break;

        case kParamModelViewProjectionMatrix:
        case kParamViewMatrix:
        case kParamModelMatrix:
        case kParamModelViewMatrix:
        case kParamProjMatrix:
        case kParamModelInverseMatrix:
            c = 16;
            break;

        case kParamPositionF:
        case kParamUniform_BlendAmount:
        case kParamUniform_Angle:
        case kParamUniform_Size:
        case kParamUniform_Speed:
        case kParamUniform_TimeOffset:
        case kParamUniform_Gloss:
        case kParamUniform_Decay:
        case kParamBlendWeight:
            c = 1;
            break;
        }
        return c;
    }

    private void bindVariable(GLES20 gl, int index, String binding)
    {
        // Indices below kParamUniform_Start are vertex attributes; the rest are uniforms.
        int handle = (index < kParamUniform_Start) ? gl.glGetAttribLocation(programHandle, binding) : gl.glGetUniformLocation(programHandle, binding);
        // GL returns -1 for a name that is not an active variable, whether it is undeclared or
        // removed by the shader compiler.
        if (-1 == handle)
        {
            variables[index] = null;
        }
        else
        {
            int size = componentCount(index);
            variables[index] = new ShaderVariable(this, binding, handle, size);
        }
    }

    private int linkProgram(GLES20 gl, int vs, int ps)
    {
        int handle = gl.glCreateProgram();

        if ( 0 == handle )
        {
            throw new RuntimeException( "Creating program didn't work" );
        }

        gl.glAttachShader(handle, vs);
        gl.glAttachShader(handle, ps);
        gl.glLinkProgram(handle);

        ByteBuffer ibb = ByteBuffer.allocateDirect(4);
        ibb.order(ByteOrder.nativeOrder());
        IntBuffer linked = ibb.asIntBuffer();
        gl.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, linked);

        // The info log length includes the terminator, so only a length above 1 has text to log.
        // The program is deleted before throwing.
        if (linked.get(0) == 0)
        {
            gl.glGetProgramiv(handle, GLES20.GL_INFO_LOG_LENGTH, linked);

            if (linked.get(0) > 1)
            {
                Log.e("KF Engine", "ERROR: Couldn't link program: " + gl.glGetProgramInfoLog(handle));
            }
            gl.glDeleteProgram(handle);
            throw new RuntimeException( "Creating program didn't work" );
        }

        return handle;
    }

    private void bindVariables(GLES20 gl)
    {
        // Each index is tied to the GLSL name the shaders must use. For example, kParamBlendWeight
        // reads a_index.
        bindVariable(gl, kParamPosition, "a_position");
        bindVariable(gl, kParamPosition2D, "a_vec2_position");
        bindVariable(gl, kParamPositionF, "a_float_position");
        bindVariable(gl, kParamTexCoord0, "a_texcoord_0");
        bindVariable(gl, kParamTexCoord1, "a_texcoord_1");
        bindVariable(gl, kParamNormal, "a_normal");
        bindVariable(gl, kParamColor0, "a_color_0");
        bindVariable(gl, kParamTangent, "a_tangent");
        bindVariable(gl, kParamPositionBlend, "a_position_blend");
        bindVariable(gl, kParamNormalBlend, "a_normal_blend");
        bindVariable(gl, kParamTangentBlend, "a_tangent_blend");
        bindVariable(gl, kParamBlendWeight, "a_index");

        bindVariable(gl, kParamSampler_Diffuse, "s_diffuse");
        bindVariable(gl, kParamSampler_Normals, "s_normals");
        bindVariable(gl, kParamSampler_Fluid, "s_fluid");
        bindVariable(gl, kParamSampler_Intensity, "s_intensity");
        bindVariable(gl, kParamSampler_Reflect, "s_reflect");
        bindVariable(gl, kParamSampler_Detail, "s_detail");
        bindVariable(gl, kParamSampler_Ex1, "s_ex1");
        bindVariable(gl, kParamSampler_Ex2, "s_ex2");

        bindVariable(gl, kParamViewMatrix, "u_mtx_view");
        bindVariable(gl, kParamModelMatrix, "u_mtx_model");
        bindVariable(gl, kParamProjMatrix, "u_mtx_proj");

        bindVariable(gl, kParamModelViewProjectionMatrix, "u_mtx_modelviewproj");
        bindVariable(gl, kParamModelInverseMatrix, "u_mtx_model_inverse");
        bindVariable(gl, kParamModelViewMatrix, "u_mtx_modelview_inverse");

        bindVariable(gl, kParamUniform_BlendAmount, "u_float_blendamount");
        bindVariable(gl, kParamUniform_Translate, "u_vec3_translation");
        bindVariable(gl, kParamUniform_Offset, "u_vec3_offset");
        bindVariable(gl, kParamUniform_Scale, "u_vec3_scale");
        bindVariable(gl, kParamUniform_Angle, "u_float_angle");
        bindVariable(gl, kParamUniform_Size, "u_float_size");
        bindVariable(gl, kParamUniform_Speed, "u_float_speed");
        bindVariable(gl, kParamUniform_TimeOffset, "u_float_timeoffset");
        bindVariable(gl, kParamUniform_Gloss, "u_float_gloss");
        bindVariable(gl, kParamUniform_Decay, "u_float_decay");
        bindVariable(gl, kParamUniform_Gravity, "u_gravity");
        bindVariable(gl, kParamUniform_Color0, "u_color_0");
        bindVariable(gl, kParamUniform_Color1, "u_color_1");
        bindVariable(gl, kParamUniform_Color2, "u_color_2");
        bindVariable(gl, kParamUniform_TexelSize, "u_vec3_texelsize");
        bindVariable(gl, kParamUniform_Wind, "u_vec3_wind");
        bindVariable(gl, kParamUniform_Direction, "u_vec3_direction");
    }

    public int getHandle()
    {
        return programHandle;
    }

    public void unbind(GLES20 gl)
    {
        // Disables every attribute array this program could have enabled. It then makes unit 0
        // active so later texture setup starts from a known unit.
        for (int i = 0; i < kParamUniform_Start; i++)
        {
            ShaderVariable var = variables[i];
            if (var != null)
            {
                gl.glDisableVertexAttribArray(var.location);
            }
        }
        gl.glActiveTexture(textureUnits[0]);
    }

    public void setFloat(GLES20 gl, int index, float value)
    {
        ShaderVariable var = variables[index];
        if (null != var)
        {
            // Throws for a parameter that is not one component, for example
            // kParamUniform_Translate with 3 components.
            if (1 != var.size) throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            gl.glUniform1f(var.location, value);
        }
    }

    public void setTexture(GLES20 gl, int index, int textureSlot)
    {
        ShaderVariable var = variables[index];
        if (null != var)
        {
            // Selects the texture unit, then points the sampler at that slot. The unit stays
            // active, so a following glBindTexture applies to it.
            gl.glActiveTexture(textureUnits[textureSlot]);
            gl.glUniform1i(var.location, textureSlot);
        }
    }

    public void setAttribute(GLES20 gl, int index, int name, int type, boolean normalize, int stride, int offset)
    {
        ShaderVariable var = variables[index];
        if (null != var)
        {
            // The buffer is bound first because glVertexAttribPointer reads offset relative to the
            // bound GL_ARRAY_BUFFER. var.size gives the components per vertex.
            gl.glBindBuffer(GLES11.GL_ARRAY_BUFFER, name);
            gl.glVertexAttribPointer(var.location, var.size, type, normalize, stride, offset);
            gl.glEnableVertexAttribArray(var.location);
        }
    }

    public void setVector3(GLES20 gl, int index, Vector3 v3)
    {
        ShaderVariable var = variables[index];
        if (null != var)
        {
            if (3 != var.size) throw new RuntimeException( "ShaderProgram::setUniform size mismatch" );
            gl.glUniform3f(var.location, v3.x, v3.y, v3.z);
        }
    }

    public void setFloats(GLES20 gl, int index, FloatBuffer v)
    {
        ShaderVariable var = variables[index];
        if (null != var)
        {
            // The uniform call is chosen by component count, and each uploads one element. v must
            // hold at least that many floats from its position, for example 16 for a matrix.
            switch (var.size)
            {
            case 4:
                gl.glUniform4fv(var.location, 1, v);
                break;
            case 3:
                gl.glUniform3fv(var.location, 1, v);
                break;
            case 2:
                gl.glUniform2fv(var.location, 1, v);
                break;
            case 1:
                gl.glUniform1fv(var.location, 1, v);
                break;
            case 16:
                gl.glUniformMatrix4fv(var.location, 1, false, v);
                break;
            }
        }
    }

    public void destroy(GLES20 gl)
    {
        gl.glDetachShader(programHandle, vertexShader);
        gl.glDetachShader(programHandle, fragmentShader);
        gl.glDeleteProgram(programHandle);
        // -2 marks the program as destroyed.
        programHandle = -2;
    }
}
