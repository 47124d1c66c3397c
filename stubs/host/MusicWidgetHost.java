/*
 * Stand-in for the launcher and the system around MusicWidget, run with
 * `mvn test -Dtest=MusicWidgetHost` (music folder: -Dmusic.dir=...). It binds the widget, clicks
 * its buttons, lets tracks run out and removes it, printing after each step the widget's title,
 * its play and mode icons, the file that plays and music_flag.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.widget.music.MusicService;
import jp.lanrotra.shiMnn.widget.music.MusicWidget;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetHost {
	private WidgetHost mHost;

	@Test
	public void run() {
		System.out.println("music folder: " + MediaLibrary.folder().getAbsolutePath());
		mHost = new WidgetHost(MusicWidget.class, R.layout.layout_widget_music, MusicService.class);
		print("bound");
		click(R.id.layout_widget_play, "play");
		click(R.id.layout_widget_playnext, "next (one repeat)");
		click(R.id.layout_widget_playmode, "mode");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_playback, "back");
		mHost.idle(30000);
		print("30 s later");
		click(R.id.layout_widget_playmode, "mode");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_playnext, "next");
		click(R.id.layout_widget_playback, "back");
		click(R.id.layout_widget_playmode, "mode");
		click(R.id.layout_widget_play, "play/stop");
		mHost.remove();
		System.out.println("removed: service " + (mHost.service() == null ? "stopped" : "running")
				+ ", music_flag " + WidgetHost.musicFlag());
	}

	private void click(int id, String button) {
		mHost.click(id);
		print("clicked " + button);
	}

	private void print(String step) {
		System.out.printf("%-26s title %-9s | %-35s | %-20s | playing %-13s | music_flag %s%n", step + ":",
				mHost.text(R.id.layout_widget_title), mHost.image(R.id.layout_widget_playmode),
				mHost.image(R.id.layout_widget_play), AudioDevice.playing(), WidgetHost.musicFlag());
	}
}
