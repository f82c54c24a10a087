/*
 * Object ids come from one counter shared by shaders, programs, textures, buffers and uniform
 * locations, so each call gets a new number, and every shader or program query other than compile
 * or link status reads 0.
 */
package com.weather.catforecast.standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the device's GPU: under Robolectric android.opengl.GLES20 does nothing. This shadow
 * hands out object ids and reports every shader compiled and every program linked, so the libGDX
 * scene runs through its own code. It draws nothing.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger ids = new AtomicInteger();

    @Implementation
    protected static int glCreateShader(int type) {
        return ids.incrementAndGet();
    }

    @Implementation
    protected static int glCreateProgram() {
        return ids.incrementAndGet();
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) textures[offset + i] = ids.incrementAndGet();
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) buffers[offset + i] = ids.incrementAndGet();
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return ids.incrementAndGet();
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "stand-in";
    }
}
