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
		for (MediaPlayer player : sPlayers) {
			ShadowMediaPlayer shadow = shadowOf(player);
			if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
				return file(shadow.getDataSource()).getName();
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
