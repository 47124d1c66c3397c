/*
 * Drives MusicWidget and MusicService through WidgetHost, reading the title text and the button
 * images by resource name as well as the file that plays. The mode button cycles one repeat, all
 * repeat and random repeat, starting at one repeat. idle advances the clock so tracks can play on
 * and run out.
 */
package jp.lanrotra.shiMnn.widget.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AudioDevice;
import host.MediaLibrary;
import host.WidgetHost;
import jp.lanrotra.shiMnn.R;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {
	private WidgetHost mHost;

	@Before
	public void bind() {
		mHost = new WidgetHost(MusicWidget.class, R.layout.layout_widget_music, MusicService.class);
	}

	private String click(int id) {
		mHost.click(id);
		return AudioDevice.playing();
	}

	/**
	 * One press from the start gives all repeat, two give random.
	 */
	private void mode(int presses) {
		for (int i = 0; i < presses; i++) {
			mHost.click(R.id.layout_widget_playmode);
		}
	}

	@Test
	public void playStartsTheFirstFileAndSecondPressPauses() {
		assertEquals("01_haru", mHost.text(R.id.layout_widget_title));
		// Before any press the title shows the first file and the play button the stop image;
		// while a file plays the images swap.
		assertEquals("widget_buttom_stop", mHost.image(R.id.layout_widget_play));
		assertEquals("01_haru.mp3", click(R.id.layout_widget_play));
		assertTrue(WidgetHost.musicFlag());
		assertEquals("widget_buttom_play", mHost.image(R.id.layout_widget_play));
		assertNull(click(R.id.layout_widget_play));
		assertFalse(WidgetHost.musicFlag());
		assertEquals("widget_buttom_stop", mHost.image(R.id.layout_widget_play));

		mHost.remove();
		assertNull(mHost.service());
		assertFalse(WidgetHost.musicFlag());
	}

	@Test
	public void aButtonAfterTheProcessWasKilledPlaysAndRemovingThenStops() {
		// A kill before the first click still leaves the click a service to play. Killed again
		// while playing, removal still stops it and clears the flag.
		mHost.kill();
		assertEquals("01_haru.mp3", click(R.id.layout_widget_play));
		assertTrue(WidgetHost.musicFlag());
		mHost.kill();
		mHost.remove();
		assertNull(mHost.service());
		assertFalse(WidgetHost.musicFlag());
	}

	@Test
	public void anEmptyLibraryKeepsTheDefaultTitleAndPlaysNothing() throws IOException {
		MediaLibrary.use(Files.createTempDirectory("music").toFile());
		mHost.kill();
		assertNull(click(R.id.layout_widget_play));
		// With no files the title keeps the default string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.layout_widget_title_default),
				mHost.text(R.id.layout_widget_title));
		mHost.remove();
		assertNull(mHost.service());
	}

	@Test
	public void modeButtonCyclesOneAllRandom() {
		assertEquals("widget_buttom_playmode_1repeat", mHost.image(R.id.layout_widget_playmode));
		mode(1);
		assertEquals("widget_buttom_playmode_allrepeat", mHost.image(R.id.layout_widget_playmode));
		mode(1);
		assertEquals("widget_buttom_playmode_randomrepeat", mHost.image(R.id.layout_widget_playmode));
		mode(1);
		// Three presses bring the mode back to one repeat.
		assertEquals("widget_buttom_playmode_1repeat", mHost.image(R.id.layout_widget_playmode));
	}

	@Test
	public void allRepeatNextAndBackWalkTheFilesAndWrap() {
		mode(1);
		assertEquals("02_natsu.mp3", click(R.id.layout_widget_playnext));
		assertEquals("02_natsu", mHost.text(R.id.layout_widget_title));
		assertEquals("03_aki.mp3", click(R.id.layout_widget_playnext));
		assertEquals("01_haru.mp3", click(R.id.layout_widget_playnext));
		// Back soon after a file starts goes to the file before, here wrapping from 01 to 03, and
		// the title follows.
		assertEquals("03_aki.mp3", click(R.id.layout_widget_playback));
		assertEquals("03_aki", mHost.text(R.id.layout_widget_title));
	}

	@Test
	public void allRepeatBackRestartsPastFiveSeconds() {
		mode(1);
		click(R.id.layout_widget_playnext);
		mHost.idle(6000);
		// Six seconds in, back restarts the same file at 0; four seconds into that restart, back
		// goes to the file before.
		assertEquals("02_natsu.mp3", click(R.id.layout_widget_playback));
		assertEquals(0, AudioDevice.position());
		mHost.idle(4000);
		assertEquals("01_haru.mp3", click(R.id.layout_widget_playback));
	}

	@Test
	public void finishedTrackMovesOnAsTheModeSays() {
		click(R.id.layout_widget_play);
		mHost.idle(15000);
		// In one repeat a finished file starts over, so after 15 s the first file plays again less
		// than a second in.
		assertEquals("01_haru.mp3", AudioDevice.playing());
		assertTrue(AudioDevice.position() < 1000);
		mode(1);
		mHost.idle(15000);
		// In all repeat a finished file moves on to the next, updating the title and keeping the
		// flag set.
		assertEquals("02_natsu.mp3", AudioDevice.playing());
		assertEquals("02_natsu", mHost.text(R.id.layout_widget_title));
		assertTrue(WidgetHost.musicFlag());
	}

	@Test
	public void randomBackPlaysTheTrackBeforeAndNextTheOneAfter() {
		mode(2);
		String first = click(R.id.layout_widget_playnext);
		String second = click(R.id.layout_widget_playnext);
		// In random mode back replays the pick before, and next then returns the pick that had
		// followed it. A further next gives a third file, so all three differ.
		assertEquals(first, click(R.id.layout_widget_playback));
		assertEquals(second, click(R.id.layout_widget_playnext));
		String third = click(R.id.layout_widget_playnext);
		assertEquals(3, new HashSet<String>(Arrays.asList(first, second, third)).size());
	}
}
