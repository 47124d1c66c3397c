/*
 * Stand-in for the phone's audio device, on Robolectric's ShadowMediaPlayer: a file that exists
 * plays for a second per byte of it, a missing one cannot be opened, and playing() tells which
 * file the device is playing now. Time passes with the main looper's clock.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class AudioDevice {
	private static final List<MediaPlayer> sPlayers = new ArrayList<MediaPlayer>();

	public static void install() {
		sPlayers.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayers.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File file = file(source);
			return file.isFile() ? new MediaInfo((int) file.length() * 1000, 0) : null;
		});
	}

	/** The name of the file playing now, or null. */
	public static String playing() {
		MediaPlayer player = player();
		return player == null ? null : file(shadowOf(player).getDataSource()).getName();
	}

	/** How far the file playing now has played, in ms. */
	public static int position() {
		return player().getCurrentPosition();
	}

	private static MediaPlayer player() {
		for (MediaPlayer player : sPlayers) {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				return player;
			}
		}
		return null;
	}

	private static File file(DataSource source) {
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return new File(Uri.parse((String) field.get(source)).getPath());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
