/*
 * Checks single drawing pieces against what a recording GL10 collects, read back a frame at a time
 * with GLRecorder.endFrame as Draw entries. Each entry carries a mode, a vertex count, a texture,
 * coordinates and colours. Each helper draws one piece and reduces its frame to one number: live
 * particles, the signal's texture row, or particle pools drawn. Values written through mPref
 * change what the next draw shows, so the signal and renderer tests set them between draws.
 */
package jp.lanrotra.shiMnn.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.GLRecorder;
import javax.microedition.khronos.egl.GLRecorder.Draw;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.WallpaperHost;
import jp.lanrotra.shiMnn.graphics.util.AnimationManager;
import jp.lanrotra.shiMnn.opengl.GLEngineRender;
import jp.lanrotra.shiMnn.opengl.GLEngineSurface;
import jp.lanrotra.shiMnn.opengl.util.GraphicUtil;
import jp.lanrotra.shiMnn.util.Preferences;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
	private final GL10 mGL = GLRecorder.create();
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final Preferences mPref = new Preferences(mContext, Preferences.PREF_KEY);

	@Before
	public void clearFrame() {
		// Drops draws left by an earlier test, so a test's first endFrame holds only its own.
		GLRecorder.endFrame();
	}

	private int drawnParticles(Particle pool) {
		pool.draw(mGL, 1);
		// A pool draws all its particles in one entry, six vertices each, so two live particles
		// give mCount 12 and a result of 2.
		return GLRecorder.endFrame().get(0).mCount / 6;
	}

	@Test
	public void particlePoolDropsWhenFullAndRetiresAtLifeSpan() {
		Particle pool = new Particle(2, 3);
		for (int i = 0; i < 3; i++) {
			pool.add(0, 0, 0.1f, 0, 0.01f);
		}
		// The pool holds two, so the third add is dropped.
		assertEquals(2, drawnParticles(pool));
		pool.update();
		pool.update();
		assertEquals(2, drawnParticles(pool));
		pool.update();
		// The third update reaches the life span of three and retires both.
		assertEquals(0, drawnParticles(pool));
		pool.add(0, 0, 0.1f, 0, 0);
		pool.destroyAllItem();
		assertEquals(0, drawnParticles(pool));
	}

	@Test
	public void animationFrameWrapsAfterThreeHundredTicks() {
		AnimationManager.onInit();
		for (int i = 0; i < 300; i++) {
			AnimationManager.onCount();
		}
		assertEquals(29, AnimationManager.getAnimationFrame());
		AnimationManager.onCount();
		assertEquals(0, AnimationManager.getAnimationFrame());
	}

	@Test
	public void drawNumbersDrawsLowDigitsRightToLeftInTheColourGiven() {
		GraphicUtil.drawNumbers(mGL, 0, 0, 0.1f, 0.2f, 7, 1305, 3, 1, 0.5f, 0.25f, 0.75f);
		List<Draw> frame = GLRecorder.endFrame();
		// Only three digits fit, so 1305 shows as 305: the units come first at x 0.1, then 0 and
		// 3, each a width of 0.1 further left.
		assertEquals(3, frame.size());
		int[] digits = { 5, 0, 3 };
		for (int i = 0; i < 3; i++) {
			assertEquals(7, frame.get(i).mTexture);
			assertEquals(digits[i], WallpaperHost.digit(frame.get(i)));
			assertEquals(0.1f - i * 0.1f, frame.get(i).centreX(), 1e-5f);
			assertArrayEquals(new float[] { 1, 0.5f, 0.25f, 0.75f }, Arrays.copyOf(frame.get(i).mColors, 4), 0);
		}
	}

	@Test
	public void touchesMapToTheGLArea() {
		GLEngineSurface surface = new GLEngineSurface(null, null);
		// In portrait the middle column, 540 of 1080, gives x 0, and row 480, a quarter of 1920,
		// gives y 0.75; in landscape row 540, half of 1080, gives y 0.
		surface.setWindowViewPort(1080, 1920, 0, 0);
		assertArrayEquals(new float[] { 0f, 0.75f }, surface.normalizationPos(540, 480), 1e-5f);
		surface.setWindowViewPort(1920, 1080, 0, 0);
		assertArrayEquals(new float[] { 1f, 0f }, surface.normalizationPos(1440, 540), 1e-5f);
	}

	/**
	 * Returns 0 for the first row and 0.5 for the second.
	 */
	private float singouRow(Singou singou) {
		singou.draw(mGL);
		// drawTexture's first corner samples tex_y + tex_h, and a row is 0.5 tall
		return GLRecorder.endFrame().get(0).mCoords[1] - 0.5f;
	}

	@Test
	public void singouShowsSecondRowFromTenHidesAndResetsPastTen() {
		Singou singou = new Singou();
		singou.init(mGL);
		singou.loadTexture(mGL, mContext);
		mPref.setBoolean(Preferences.PREF_VALUE_VISIBILITY_CHANGED, true);
		mPref.setInt(Preferences.PREF_VALUE_VISIBILITY_COUNT, 9);
		// With the visibility flag set, a count of 9 keeps the first row and 10 switches to the
		// second. A count of 11 still draws the second, but the draw resets the count to 0, so the
		// next draw is back on the first row.
		assertEquals(0f, singouRow(singou), 1e-5f);
		mPref.setInt(Preferences.PREF_VALUE_VISIBILITY_COUNT, 10);
		assertEquals(0.5f, singouRow(singou), 1e-5f);
		mPref.setInt(Preferences.PREF_VALUE_VISIBILITY_COUNT, 11);
		assertEquals(0.5f, singouRow(singou), 1e-5f);
		assertEquals(0, mPref.getInt(Preferences.PREF_VALUE_VISIBILITY_COUNT));
		assertEquals(0f, singouRow(singou), 1e-5f);
	}

	private int particlePools(GLEngineRender render) {
		render.upDate(720, 1080, 0, new float[] { 0, 0 }, true, 50);
		render.draw(mGL);
		int pools = 0;
		for (Draw draw : GLRecorder.endFrame()) {
			// Counts triangle draws of exactly six vertices, so a pool counts only while it draws
			// a single particle in this frame.
			pools += draw.mMode == GL10.GL_TRIANGLES && draw.mCount == 6 ? 1 : 0;
		}
		return pools;
	}

	@Test
	public void musicFlagSwapsSparklesForThreeMusicPools() {
		GLEngineRender render = new GLEngineRender(mGL);
		render.loadTexture(mGL, mContext);
		render.init(mGL, new Random(1), mContext);
		assertEquals(1, particlePools(render));
		mPref.setBoolean(Preferences.PREF_VALUE_MUSICFLAG, true);
		// The next frame after setting the flag draws three pools, and after clearing it one
		// again.
		assertEquals(3, particlePools(render));
		mPref.setBoolean(Preferences.PREF_VALUE_MUSICFLAG, false);
		assertEquals(1, particlePools(render));
	}
}
