/*
 * Stand-in for the GL driver's GL10, on the test class path only: a Proxy that draws nothing and
 * records what is drawn. glGenTextures hands out names and glDeleteTextures forgets them; each
 * glDrawArrays is kept with the bound texture, its vertices, colours and texture coordinates,
 * frame by frame. It lives beside EGLContext so that the app and the hosts see the same record.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

public class GLRecorder implements InvocationHandler {

	/** One glDrawArrays: (x, y), (r, g, b, a) and (s, t) of each vertex drawn. */
	public static class Draw {
		public final int mTexture;
		public final int mMode;
		public final int mCount;
		public final float[] mVertices;
		public final float[] mColors;
		public final float[] mCoords;

		Draw(int texture, int mode, int count, float[] vertices, float[] colors, float[] coords) {
			mTexture = texture;
			mMode = mode;
			mCount = count;
			mVertices = vertices;
			mColors = colors;
			mCoords = coords;
		}

		public float centreX() {
			return centre(0);
		}

		public float centreY() {
			return centre(1);
		}

		private float centre(int axis) {
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (int i = axis; i < mCount * 2; i += 2) {
				min = Math.min(min, mVertices[i]);
				max = Math.max(max, mVertices[i]);
			}
			return (min + max) / 2;
		}
	}

	private static final Set<Integer> sTextures = new TreeSet<Integer>();
	private static int sNextName = 1;
	private static List<Draw> sFrame = new ArrayList<Draw>();
	private static List<Draw> sLastFrame = new ArrayList<Draw>();
	private static int[] sViewport = new int[4];

	private int mBound;
	private FloatBuffer mVertexPointer;
	private FloatBuffer mColorPointer;
	private FloatBuffer mCoordPointer;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new GLRecorder());
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		synchronized (GLRecorder.class) {
			switch (method.getName()) {
			case "glGenTextures":
				for (int i = 0; i < (Integer) args[0]; i++) {
					((int[]) args[1])[(Integer) args[2] + i] = sNextName;
					sTextures.add(sNextName++);
				}
				break;
			case "glDeleteTextures":
				for (int i = 0; i < (Integer) args[0]; i++) {
					sTextures.remove(((int[]) args[1])[(Integer) args[2] + i]);
				}
				break;
			case "glViewport":
				sViewport = new int[] { (Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3] };
				break;
			case "glBindTexture":
				mBound = (Integer) args[1];
				break;
			case "glVertexPointer":
				mVertexPointer = (FloatBuffer) args[3];
				break;
			case "glColorPointer":
				mColorPointer = (FloatBuffer) args[3];
				break;
			case "glTexCoordPointer":
				mCoordPointer = (FloatBuffer) args[3];
				break;
			case "glDrawArrays":
				int count = (Integer) args[2];
				sFrame.add(new Draw(mBound, (Integer) args[0], count, read(mVertexPointer, count * 2), read(mColorPointer, count * 4), read(mCoordPointer, count * 2)));
				break;
			default:
				break;
			}
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		}
		return type == int.class ? (Object) 0 : null;
	}

	private static float[] read(FloatBuffer buffer, int length) {
		float[] values = new float[length];
		if (buffer != null) {
			buffer.duplicate().get(values, 0, Math.min(values.length, buffer.capacity()));
		}
		return values;
	}

	/** Ends the frame being drawn and returns it. */
	public static synchronized List<Draw> endFrame() {
		sLastFrame = sFrame;
		sFrame = new ArrayList<Draw>();
		GLRecorder.class.notifyAll();
		return sLastFrame;
	}

	/** The last glViewport's x, y, width and height. */
	public static synchronized int[] viewport() {
		return sViewport;
	}

	/** Texture names made and not yet deleted. */
	public static synchronized Set<Integer> textures() {
		return new TreeSet<Integer>(sTextures);
	}

	/** Waits for the next frame that passes the test, or null after the timeout. */
	public static synchronized List<Draw> awaitFrame(Predicate<List<Draw>> test, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		List<Draw> seen = sLastFrame;
		while (System.currentTimeMillis() < end) {
			if (sLastFrame != seen && test.test(sLastFrame)) {
				return sLastFrame;
			}
			seen = sLastFrame;
			GLRecorder.class.wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return null;
	}
}
