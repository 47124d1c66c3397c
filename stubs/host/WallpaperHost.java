/*
 * Stand-in for the phone's wallpaper system, run with `mvn test -Dtest=WallpaperHost`. It creates
 * MainWallpaperService and its engine, attaches, creates and sizes the surface, shows it, taps the
 * notification, sends a battery level, moves the page offset, touches the screen with and without
 * music_flag, hides and shows it and destroys the surface, printing what the app drew and showed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.os.HandlerCaller;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.GLRecorder;
import javax.microedition.khronos.egl.GLRecorder.Draw;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.lanrotra.shiMnn.util.Preferences;
import jp.lanrotra.shiMnn.util.TextureManager;
import jp.lanrotra.shiMnn.wallpaper.MainWallpaperService;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	public static final long FRAME_TIMEOUT = 5000;

	/** Creates the service and its engine, and brings the engine up as the system does. */
	public static WallpaperService.Engine start() throws Exception {
		MainWallpaperService service = Robolectric.setupService(MainWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// attach: the engine's messages go to the main looper, which has nothing to do with them
		Field caller = WallpaperService.Engine.class.getDeclaredField("mCaller");
		caller.setAccessible(true);
		caller.set(engine, new HandlerCaller(service, Looper.getMainLooper(), msg -> {}, true));
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 720, 1280);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The battery service's sticky broadcast. */
	public static void battery(int level) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the screen once and returns the first frame that draws particles. */
	public static List<Draw> touch(WallpaperService.Engine engine, float x, float y) throws InterruptedException {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		return GLRecorder.awaitFrame(f -> particles(f) > 0, FRAME_TIMEOUT);
	}

	public static List<Notification> notifications() {
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Taps a notification: its content intent starts the screen it names. */
	public static Activity tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static CharSequence screenText(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((TextView) content.getChildAt(0)).getText();
	}

	/** The digit that drawNumber took from a 4x4 atlas, by the first vertex's texture corner. */
	public static int digit(Draw draw) {
		return Math.round(draw.mCoords[0] * 4) + 4 * (Math.round(draw.mCoords[1] * 4) - 1);
	}

	@Test
	public void run() throws Exception {
		WallpaperService.Engine engine = start();
		print("shown", awaitFrames());
		for (Notification n : notifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			Activity screen = tap(n);
			System.out.println("tapped, " + screen.getClass().getSimpleName() + " shows:\n" + screenText(screen));
		}
		battery(87);
		print("battery level 87", awaitFrames());
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		print("page offset 1.0 (last page)", awaitFrames());
		print("touched at (360, 400)", touch(engine, 360, 400));
		// what a music widget's service sets while it plays
		new Preferences(RuntimeEnvironment.getApplication(), Preferences.PREF_KEY).setBoolean(Preferences.PREF_VALUE_MUSICFLAG, true);
		print("music_flag set, touched at (540, 800)", touch(engine, 540, 800));
		for (int i = 0; i < 10; i++) {
			engine.onVisibilityChanged(false);
			engine.onVisibilityChanged(true);
		}
		System.out.println("hidden and shown again 10 times, notifications: " + notifications().size());
		print("the signal's second row after 10 hides", awaitFrames());
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		System.out.println("surface destroyed, textures left: " + GLRecorder.textures());
	}

	private static List<Draw> awaitFrames() throws InterruptedException {
		List<Draw> frame = null;
		for (int i = 0; i < 3; i++) {
			frame = GLRecorder.awaitFrame(f -> true, FRAME_TIMEOUT);
		}
		return frame;
	}

	private static int particles(List<Draw> frame) {
		int count = 0;
		for (Draw draw : frame) {
			count += draw.mMode == GL10.GL_TRIANGLES ? draw.mCount / 6 : 0;
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	private static void print(String step, List<Draw> frame) throws Exception {
		Field field = TextureManager.class.getDeclaredField("mTextures");
		field.setAccessible(true);
		Map<Integer, String> names = new TreeMap<Integer, String>();
		for (Map.Entry<Integer, Integer> e : ((Map<Integer, Integer>) field.get(null)).entrySet()) {
			names.put(e.getValue(), RuntimeEnvironment.getApplication().getResources().getResourceEntryName(e.getKey()));
		}
		System.out.println(step + ": a frame of " + frame.size() + " draws");
		for (Draw draw : frame) {
			String name = names.get(draw.mTexture);
			System.out.printf("  %-16s centre (%.2f, %.2f)%s%n", name, draw.centreX(), draw.centreY(),
					draw.mMode == GL10.GL_TRIANGLES ? ", " + draw.mCount / 6 + " particles"
					: name.startsWith("number") ? ", digit " + digit(draw)
					: name.equals("singou") ? ", row " + (draw.mCoords[1] > 0.75f ? 2 : 1) : "");
		}
	}
}
