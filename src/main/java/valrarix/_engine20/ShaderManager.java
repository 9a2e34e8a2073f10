/*
 * Compiles GLSL shaders read from the app's raw resources, caches them, and links them into named
 * ShaderProgram objects. Shader handles are cached by resource name, so a shader used by several
 * programs is compiled once. Programs are cached by program name in a second map. loadProgram
 * needs a current GL context and must run before getProgram can return a program. unloadAll
 * deletes every program and shader and empties both caches.
 */
package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

public final class ShaderManager
{
    private Context context;

    /**
     * A one-entry cache for getProgram, compared by reference.
     */
    private String lastName = null;
    private ShaderProgram lastProgram = null;
    private HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();

    private HashMap<String, Integer> shaders = new HashMap<String, Integer>();

    public ShaderManager(Context context)
    {
        this.context = context;
    }

    private int getShader(GLES20 gl, int type, String filename)
    {
        // Keyed only by file name, not by shader type, so a name first compiled as one type
        // returns that handle for the other type too.
        Integer handle = shaders.get(filename);
        if (null == handle)
        {
            handle = compileShader(gl, type, loadShaderSource(filename));
            shaders.put(filename, handle);
        }
        return handle;
    }
    
    private int compileShader(GLES20 gl, int type, String source )
    {
        int shader = gl.glCreateShader(type);
        
        if (0 == shader) throw new RuntimeException( "creating the shader didn't work" );

        gl.glShaderSource(shader, source);
        gl.glCompileShader(shader);

        // A one-int direct buffer receives the compile status, where 0 means failure. The shader
        // is deleted before the throw, and the exception skips shaders.put, so failed handles are
        // never cached.
        ByteBuffer ibb = ByteBuffer.allocateDirect(4);
        ibb.order(ByteOrder.nativeOrder());
        IntBuffer compiled = ibb.asIntBuffer();
        gl.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled);
        
        if (compiled.get(0) == 0)
        {
        	Log.d("GL2", "shader info: " + gl.glGetShaderInfoLog(shader));
            gl.glDeleteShader(shader);
            throw new RuntimeException( "compiling the shader didn't work" );
        }
        
        return shader;
    }
    
    private String loadShaderSource(String name)
    {
        String ret = "";
        Resources resources = context.getResources();

        int resId = resources.getIdentifier(name, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource has this name; the method then logs and
        // returns an empty string.
        if (resId == 0) Log.v("KF Engine", "ERROR: Shader file doesn't exist: " + name);
        else
        {
            InputStream is = resources.openRawResource(resId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 4096);
            try
            {
                for (String line; (line = reader.readLine()) != null;)
                {
                    // readLine strips line endings, so each line gets a newline back to keep the
                    // source's line structure.
                    ret += (line + "\n");
                }
                reader.close();
            }
            catch (IOException e) { e.printStackTrace(); }
        }

        return ret;
    }

    public ShaderProgram loadProgram(GLES20 gl, String name, String vertexShaderName, String pixelShaderName)
    {
        ShaderProgram program = null;
        // An existing name returns the cached program, whatever shader names are passed.
        if (programs.containsKey(name))
        {
            Log.v("KF Engine", "ShaderManager: Already have a program with name: " + name);
            program = programs.get(name);
        }
        else
        {
            try
            {
                Log.v("KF Engine", "ShaderManager reading " + vertexShaderName + ", " + pixelShaderName);

                int vs = getShader(gl, GLES20.GL_VERTEX_SHADER, vertexShaderName);
                int ps = getShader(gl, GLES20.GL_FRAGMENT_SHADER, pixelShaderName);

                program = new ShaderProgram(gl, vs, ps);
                programs.put(name, program);
            }
            catch (Exception e)
            {
                Log.v("KF Engine", "CreateProgram: Error creating new ShaderProgram!");
                e.printStackTrace();
                // Any compile or link failure falls back to simple_vs with default_ps, cached
                // under the requested name, so later calls get the fallback. If the fallback also
                // fails, its exception escapes.
                Log.v("KF Engine", "CreateProgram: Creating default from simple_vs and default_ps!");
                int vs = getShader(gl, GLES20.GL_VERTEX_SHADER, "simple_vs");
                int ps = getShader(gl, GLES20.GL_FRAGMENT_SHADER, "default_ps");

                program = new ShaderProgram(gl, vs, ps);
                programs.put(name, program);
            }
        }

        return program;
    }

    public ShaderProgram getProgram(String name)
    {
        ShaderProgram program = null;
        // Compares references, so a String with equal text but a different identity skips the
        // cache and uses the map lookup.
        if (name == lastName)
        {
            program = lastProgram;
        }
        else
        {
            try
            {
                program = programs.get(name);
                lastProgram = program;
                lastName = name;
            }
            catch (Exception e)
            {
                Log.v("KF Engine", "ERROR: couldn't find ShaderProgram: " + name);
            }
        }
        return program;
    }
    
    public void unloadAll(GLES20 gl)
    {
        Log.v("KF Engine", "ShaderManager unloading all shaders");
        // Programs are destroyed first because each one detaches its shaders. The shaders are
        // deleted afterwards.
        for (ShaderProgram program : programs.values())
        {
            program.destroy(gl);
        }
        programs.clear();
        lastName = null;
        lastProgram = null;

        for (Integer shader : shaders.values())
        {
            gl.glDeleteShader(shader);
        }
        shaders.clear();
    }
}
