/*
 * Stand-in for the launcher and the system around MusicWidgetBase, run with
 * `mvn test -Dtest=MusicWidgetBaseHost` (music folder: -Dmusic.dir=...). It binds the widget,
 * clicks back, play/stop and next, and removes it, printing after each step the file that plays,
 * whether it plays, music_flag and whether the service runs.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.widget.music.MusicWidgetBase;
import jp.lanrotra.shiMnn.widget.music.MusicWidgetService;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetBaseHost {
	private WidgetHost mHost;

	@Test
	public void run() {
		System.out.println("music folder: " + MediaLibrary.folder().getAbsolutePath());
		mHost = new WidgetHost(MusicWidgetBase.class, R.layout.layout_widget_music_base, MusicWidgetService.class);
		print("bound");
		click(R.id.layout_widget_play, "play/stop");
		mHost.idle(3000);
		print("3 s later");
		click(R.id.layout_widget_playback, "back");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_play, "play/stop");
		click(R.id.layout_widget_play, "play/stop");
		mHost.remove();
		print("removed");
	}

	private void click(int id, String button) {
		mHost.click(id);
		print("clicked " + button);
	}

	private void print(String step) {
		String playing = AudioDevice.playing();
		System.out.printf("%-18s %-22s | music_flag %-5s | service %s%n", step + ":",
				playing == null ? "nothing plays" : playing + " plays", WidgetHost.musicFlag(),
				mHost.service() == null ? "stopped" : "running");
	}
}
