/*
 * Stand-in for the GL driver's EGLContext, on the test class path only. getEGL() returns an EGL
 * that hands out plain displays, configs and surfaces, and contexts whose getGL() is a GLRecorder;
 * each eglSwapBuffers ends a recorded frame.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = new Driver();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	private static class Driver implements EGL10 {
		public EGLDisplay eglGetDisplay(Object nativeDisplay) {
			return new EGLDisplay() {};
		}

		public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
			return true;
		}

		public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
			configs[0] = new EGLConfig() {};
			numConfig[0] = 1;
			return true;
		}

		public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
			final GL gl = GLRecorder.create();
			return new EGLContext() {
				public GL getGL() {
					return gl;
				}
			};
		}

		public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
			return true;
		}

		public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
			return new EGLSurface() {};
		}

		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			GLRecorder.endFrame();
			return true;
		}

		public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
			return true;
		}

		public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
			return true;
		}

		public boolean eglTerminate(EGLDisplay display) {
			return true;
		}
	}
}
