/*
 * Drives MusicWidgetBase and MusicWidgetService through WidgetHost, which binds a fresh widget
 * before each test. Clicks go to button ids, and each returns the file AudioDevice reports as
 * playing. The library's files sort by name as 01_haru, 02_natsu and 03_aki. The music flag
 * preference follows play and stop.
 */
package jp.lanrotra.shiMnn.widget.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;
import java.nio.file.Files;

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
public class MusicWidgetBaseTest {
	private WidgetHost mHost;

	@Before
	public void bind() {
		mHost = new WidgetHost(MusicWidgetBase.class, R.layout.layout_widget_music_base, MusicWidgetService.class);
	}

	private String click(int id) {
		mHost.click(id);
		return AudioDevice.playing();
	}

	@Test
	public void playStopTogglesTheFirstFileAndTheFlag() {
		assertNotNull(mHost.service());
		assertNull(AudioDevice.playing());
		assertEquals("01_haru.mp3", click(R.id.layout_widget_play));
		assertTrue(WidgetHost.musicFlag());
		// A second press leaves nothing playing and clears the flag; a third plays the first file
		// again.
		assertNull(click(R.id.layout_widget_play));
		assertFalse(WidgetHost.musicFlag());
		assertEquals("01_haru.mp3", click(R.id.layout_widget_play));
		assertTrue(WidgetHost.musicFlag());
	}

	@Test
	public void nextWalksTheFilesAndWraps() {
		// Next plays even when nothing played, and after the third file it wraps to the first.
		assertEquals("02_natsu.mp3", click(R.id.layout_widget_playnext));
		assertEquals("03_aki.mp3", click(R.id.layout_widget_playnext));
		assertEquals("01_haru.mp3", click(R.id.layout_widget_playnext));
		assertEquals("02_natsu.mp3", click(R.id.layout_widget_playnext));
	}

	@Test
	public void backRestartsAPlayingTrack() {
		click(R.id.layout_widget_play);
		mHost.idle(3000);
		// Three seconds into a track, back plays the same file again from position 0.
		assertEquals("01_haru.mp3", click(R.id.layout_widget_playback));
		assertEquals(0, AudioDevice.position());
	}

	@Test
	public void aStickyRestartWithNoIntentKeepsTheWidgetPlaying() {
		// After the kill the service is running again with no intent of its own, and play still
		// works.
		mHost.kill();
		assertNotNull(mHost.service());
		assertEquals("01_haru.mp3", click(R.id.layout_widget_play));
	}

	@Test
	public void anEmptyLibraryPlaysNothingAndStops() throws IOException {
		MediaLibrary.use(Files.createTempDirectory("music").toFile());
		// The kill brings the service back up against the empty folder, so both buttons leave
		// nothing playing.
		mHost.kill();
		assertNull(click(R.id.layout_widget_play));
		assertNull(click(R.id.layout_widget_playback));
		mHost.remove();
		assertNull(mHost.service());
	}

	@Test
	public void removingTheWidgetStopsTheServiceAndReleasesWhatItHeld() {
		click(R.id.layout_widget_play);
		click(R.id.layout_widget_playnext);
		// Two clicks leave one delete receiver and one open cursor, and removal must give back
		// both.
		assertEquals(1, deleteReceivers());
		assertEquals(1, MediaLibrary.openCursors());
		mHost.remove();
		assertNull(mHost.service());
		assertNull(AudioDevice.playing());
		assertFalse(WidgetHost.musicFlag());
		assertEquals(0, deleteReceivers());
		assertEquals(0, MediaLibrary.openCursors());
	}

	private static int deleteReceivers() {
		// Counts receivers registered for ACTION_DELETE, the broadcast that
		// MusicWidgetBase.onDeleted sends.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_DELETE)).size();
	}
}
