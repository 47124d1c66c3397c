/*
 * Stand-in for the launcher's widget host and the system around a widget's service: it binds a
 * widget on the media library and audio device stand-ins, clicks its views, and hands each
 * started or stopped service intent to the one running service, as the system would.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import jp.lanrotra.shiMnn.util.Preferences;

public class WidgetHost {
	private final Class<? extends Service> mServiceClass;
	private final ShadowAppWidgetManager mManager;
	private final int mWidgetId;
	private ServiceController<? extends Service> mService;
	private int mStartId;

	public WidgetHost(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service) {
		Robolectric.setupContentProvider(MediaLibrary.class, "media");
		AudioDevice.install();
		mServiceClass = service;
		mManager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		mWidgetId = mManager.createWidget(provider, layout);
		run();
	}

	public View view(int id) {
		return mManager.getViewFor(mWidgetId).findViewById(id);
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The entry name of the drawable that an ImageView shows. */
	public String image(int id) {
		int res = shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
	}

	public void click(int id) {
		view(id).performClick();
		run();
	}

	/** Lets time pass, so that a playing track runs on and may end. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		run();
	}

	/** Removes the widget: the provider hears that it is deleted and that it was the last. */
	public void remove() {
		AppWidgetProvider provider = mManager.getAppWidgetProviderFor(mWidgetId);
		provider.onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId));
		provider.onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		run();
	}

	/**
	 * The system kills the app's process, and with it what plays, then restarts the sticky service
	 * with no intent.
	 */
	public void kill() {
		AudioDevice.install();
		mService = Robolectric.buildService(mServiceClass).create();
		mService.get().onStartCommand(null, 0, ++mStartId);
		run();
	}

	public Service service() {
		return mService == null ? null : mService.get();
	}

	public static boolean musicFlag() {
		return new Preferences(RuntimeEnvironment.getApplication(), Preferences.PREF_KEY)
				.getBoolean(Preferences.PREF_VALUE_MUSICFLAG);
	}

	private void run() {
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; ; shadowOf(Looper.getMainLooper()).idle()) {
			if ((intent = application.getNextStartedService()) != null) {
				if (mService == null) {
					mService = Robolectric.buildService(mServiceClass).create();
				}
				mService.withIntent(intent).startCommand(0, ++mStartId);
			} else if (mService != null && (application.getNextStoppedService() != null
					|| shadowOf(mService.get()).isStoppedBySelf())) {
				mService.destroy();
				mService = null;
			} else {
				return;
			}
		}
	}
}
