package jp.lanrotra.shiMnn.widget.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AudioDevice;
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
		assertNull(click(R.id.layout_widget_play));
		assertFalse(WidgetHost.musicFlag());
		assertEquals("01_haru.mp3", click(R.id.layout_widget_play));
		assertTrue(WidgetHost.musicFlag());
	}

	@Test
	public void nextWalksTheFilesAndWraps() {
		assertEquals("02_natsu.mp3", click(R.id.layout_widget_playnext));
		assertEquals("03_aki.mp3", click(R.id.layout_widget_playnext));
		assertEquals("01_haru.mp3", click(R.id.layout_widget_playnext));
		assertEquals("02_natsu.mp3", click(R.id.layout_widget_playnext));
	}

	@Test
	public void backRestartsAPlayingTrack() {
		click(R.id.layout_widget_play);
		mHost.idle(3000);
		assertEquals("01_haru.mp3", click(R.id.layout_widget_playback));
		assertEquals(0, AudioDevice.position());
	}

	@Test
	public void removingTheWidgetStopsTheServiceAndClearsTheFlag() {
		click(R.id.layout_widget_play);
		mHost.remove();
		assertNull(mHost.service());
		assertNull(AudioDevice.playing());
		assertFalse(WidgetHost.musicFlag());
	}
}
