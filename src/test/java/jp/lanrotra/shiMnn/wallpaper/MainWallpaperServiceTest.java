/*
 * Runs the wallpaper end to end: WallpaperHost.start brings up the service and its engine on a
 * 720x1280 surface, and the tests wait for the frames it draws through GLRecorder. After each test
 * the surface is destroyed, so one test's engine stops before the next starts.
 */
package jp.lanrotra.shiMnn.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import javax.microedition.khronos.egl.GLRecorder;
import javax.microedition.khronos.egl.GLRecorder.Draw;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.WallpaperHost;
import jp.lanrotra.shiMnn.activity.VertionUpActivity;
import jp.lanrotra.shiMnn.graphics.util.Number;

@RunWith(RobolectricTestRunner.class)
public class MainWallpaperServiceTest {
	private WallpaperService.Engine mEngine;

	@After
	public void destroy() {
		// The first test destroys its engine itself and clears the field, so this skips a second
		// destroy.
		if (mEngine != null) {
			mEngine.onSurfaceDestroyed(mEngine.getSurfaceHolder());
		}
	}

	@Test
	public void touchBatteryAndOffsetReachTheScene() throws Exception {
		mEngine = WallpaperHost.start();
		WallpaperHost.battery(42);
		// Offset 1 is the last page, so the background, the frame's first draw, centres at 0.5 - 1
		// = -0.5.
		mEngine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		// 720x1280 fits a 720x1080 window, so y 400 lands at 1.5 - 400/540*1.5
		List<Draw> frame = WallpaperHost.touch(mEngine, 360, 400);
		assertNotNull(frame);
		assertEquals(0f, particles(frame).centreX(), 0.05f);
		assertEquals(0.39f, particles(frame).centreY(), 0.05f);
		assertEquals(-0.5f, frame.get(0).centreX(), 1e-4f);
		// The level's digits come units first, so inserting each at the front reads 42 as "042".
		StringBuilder level = new StringBuilder();
		for (Draw draw : frame) {
			if (draw.mTexture == Number.mText_Number_3) {
				level.insert(0, WallpaperHost.digit(draw));
			}
		}
		assertEquals("042", level.toString());

		destroy();
		mEngine = null;
		// No textures left means the surface teardown freed every one it loaded.
		assertTrue(GLRecorder.textures().isEmpty());
	}

	@Test
	public void windowKeepsTwoToThreeInBothOrientations() throws Exception {
		mEngine = WallpaperHost.start();
		mEngine.onSurfaceChanged(mEngine.getSurfaceHolder(), 0, 1280, 720);
		// Two frames pass, so one drawn after the resize to landscape has run before the viewport
		// is read.
		GLRecorder.awaitFrame(f -> true, WallpaperHost.FRAME_TIMEOUT);
		GLRecorder.awaitFrame(f -> true, WallpaperHost.FRAME_TIMEOUT);
		// The viewport keeps two to three: 720 tall gives 480 wide, centred at (1280 - 480) / 2 =
		// 400.
		assertArrayEquals(new int[] { 400, 0, 480, 720 }, GLRecorder.viewport());
	}

	@Test
	public void firstShowNotifiesOnceAndTheTapOpensTheUpdateScreen() throws Exception {
		mEngine = WallpaperHost.start();
		List<Notification> posted = WallpaperHost.notifications();
		assertEquals(1, posted.size());
		Activity screen = WallpaperHost.tap(posted.get(0));
		assertTrue(screen instanceof VertionUpActivity);
		assertTrue(WallpaperHost.screenText(screen).toString().contains("1.0"));

		mEngine.onVisibilityChanged(false);
		mEngine.onVisibilityChanged(true);
		// Hiding and showing again posts no second notification.
		assertEquals(1, WallpaperHost.notifications().size());
	}

	private static Draw particles(List<Draw> frame) {
		for (Draw draw : frame) {
			if (draw.mMode == GL10.GL_TRIANGLES && draw.mCount > 0) {
				return draw;
			}
		}
		return null;
	}
}
