/*
 * Drives a three-button music widget (back, play/pause, next) for MusicWidgetBase from onStart.
 * Each start re-queries the external audio library into a static cursor and rebuilds the
 * RemoteViews with click intents that start this service with an action. It then creates a player
 * on row 0 if none exists, handles the action and pushes the views to the widget. All state sits
 * in static fields; onCreate resets it, and onDestroy releases the player and cursor and
 * unregisters the receiver that stops the service on ACTION_DELETE. A preference flag records
 * whether music is playing.
 */
package jp.lanrotra.shiMnn.widget.music;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;

import jp.lanrotra.shiMnn.R;

public class MusicWidgetService extends Service {

	/**
	 * Static, so the player is shared by every instance of the class; onCreate clears the
	 * reference for each new instance.
	 */
	private static MediaPlayer mMediaPlayer = null;

	private static WidgetReceiver mWidgetReceiver = null;

	private static SharedPreferences pref = null;
	private static SharedPreferences.Editor prefEditor = null;

	private static final String BTN1_ACTION = "BTN1_CLICK";
	private static final String BTN2_ACTION = "BTN2_CLICK";
	private static final String BTN3_ACTION = "BTN3_CLICK";

	/**
	 * True only after play/pause has paused the player. Back does nothing while it is set, and the
	 * next play/pause resumes playback.
	 */
	private static boolean mIsStoping = false;

	private static Cursor cursor = null;

	private static RemoteViews remoteViews = null;

	/**
	 * Starts at 1, meaning row 0, to match the first player.
	 */
	private static int mCursorMoveCount = 1;


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	@Override
	public void onCreate() {
		Log.d("WidgetService", "call onCreate");
		mMediaPlayer = null;
		mIsStoping = false;
		mCursorMoveCount = 1;

		mWidgetReceiver = null;

		// Nothing plays on a new instance, so the shared playing flag is cleared.
		pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key", MODE_PRIVATE);
		prefEditor = pref.edit();
		prefEditor.putBoolean("jp.lanrotra.shiMnn.music_flag", false);
		prefEditor.commit();


	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("WidgetService", "onStart");
		Log.d("mMediaPlayer = ", String.valueOf(mMediaPlayer));

		// The receiver is registered on the first start only, and onDestroy unregisters it.
		if (mWidgetReceiver == null) {
			mWidgetReceiver = new WidgetReceiver(this);

			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_DELETE);
			registerReceiver(mWidgetReceiver, iFilter);
		}

		pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key", MODE_PRIVATE);

		// コンテントリゾルバを呼び出す
		ContentResolver cr = getApplicationContext().getContentResolver();
		// MediaのURIを取得
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		// 取得する列を指定
		String[] cols = {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
		};

		// The previous start's cursor is closed before a fresh one is queried.
		if (cursor != null) {
			cursor.close();
		}
		// Queried again on every start, so the new cursor sits before row 0 and keeps no position
		// from the previous start.
		cursor = cr.query(uri, cols, null, null, null);

		// インテントの生成
		Intent in_btn1 = new Intent(this, MusicWidgetService.class);
		Intent in_btn2 = new Intent(this, MusicWidgetService.class);
		Intent in_btn3 = new Intent(this, MusicWidgetService.class);

		in_btn1.setAction(BTN1_ACTION);
		in_btn2.setAction(BTN2_ACTION);
		in_btn3.setAction(BTN3_ACTION);

		// Rebuilt on every start and carrying only the three click intents; no text or image is
		// set on it.
		remoteViews = new RemoteViews(getPackageName(), R.layout.layout_widget_music_base);
		// ペンディングインテントの生成
		remoteViews.setOnClickPendingIntent(R.id.layout_widget_playback, PendingIntent.getService(this, 0, in_btn1, 0));
		remoteViews.setOnClickPendingIntent(R.id.layout_widget_play, PendingIntent.getService(this, 0, in_btn2, 0));
		remoteViews.setOnClickPendingIntent(R.id.layout_widget_playnext, PendingIntent.getService(this, 0, in_btn3, 0));

		// The first player uses row 0; an empty media library has none, and leaves no player.
		if (mMediaPlayer == null && cursor.getCount() > 0) {

			// 一番最初のメディアを設定
			cursor.moveToFirst();
			// MediaPlayerに渡すためにuriを指定する
			Uri.Builder builder = new Uri.Builder();
			String uriString = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA));
			builder.path(uriString);
			Log.d("MediaPath", cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA)));
			builder.scheme("file");
			mMediaPlayer = MediaPlayer.create(getApplicationContext(),
					builder.build());

			Log.d("WidgetService", "Media set to OK");
		}

		Log.d("MusicCount", String.valueOf(cursor.getCount()));

		// A sticky restart brings a null intent, which asks for no action.
		if (intent != null && BTN1_ACTION.equals(intent.getAction())) {

			// 同じMediaOjbectで最初から

			Log.d("MusicBack", "push button");
			if (!mIsStoping && mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.seekTo(0);
					mMediaPlayer.start();

					pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key",
							MODE_PRIVATE);
					prefEditor = pref.edit();
					prefEditor.putBoolean("jp.lanrotra.shiMnn.music_flag",
							true);
					prefEditor.commit();

				}
			}

		}

		// ストップボタンを押したときの処理
		if (intent != null && BTN2_ACTION.equals(intent.getAction()) && mMediaPlayer != null) {
			// There are three cases here. A track paused by this button resumes, and a player that
			// has not started is started. A playing track is paused and mIsStoping is set.
			if (mIsStoping) {
				Log.d("MusicStart", "re access");
				mMediaPlayer.start();
				mIsStoping = false;

				pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key", MODE_PRIVATE);
				prefEditor = pref.edit();
				prefEditor.putBoolean("jp.lanrotra.shiMnn.music_flag", true);
				prefEditor.commit();
			} else {

				if (!mMediaPlayer.isPlaying()) {
					Log.d("MusicStart", "first access");
					mMediaPlayer.start();

					pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key",
							MODE_PRIVATE);
					prefEditor = pref.edit();
					prefEditor.putBoolean("jp.lanrotra.shiMnn.music_flag",
							true);
					prefEditor.commit();
				} else {
					Log.d("MusicStart", "on stop");
					mMediaPlayer.pause();
					mIsStoping = true;

					pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key",
							MODE_PRIVATE);
					prefEditor = pref.edit();
					prefEditor.putBoolean("jp.lanrotra.shiMnn.music_flag",
							false);
					prefEditor.commit();

					Log.d("mIsStoping", String.valueOf(mIsStoping));
				}

			}

		}

		// 次の音楽に移るボタンが押された処理
		if (intent != null && BTN3_ACTION.equals(intent.getAction())) {
			Log.d("MusicNext", "push button");
			// With no player there is nothing to advance, so the next button does nothing.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				Log.d("MusicNext", "release obj");

				// mCursorMoveCount is the playing row's number, counting from 1. Past the row count
				// it wraps to row 0 and resets to 1.
				if (cursor.moveToNext()) {
					mCursorMoveCount++;
				}
				if (mCursorMoveCount > cursor.getCount()) {

					// 一番最初のメディアを設定
					cursor.moveToFirst();
					mCursorMoveCount = 1;
				} else {
					// Positions from the counter because the re-queried cursor started before row
					// 0. With 5 rows and a counter of 1, moveToNext raises it to 2 and row 1
					// plays. With a counter of 5, it becomes 6, which wraps to row 0 and a counter
					// of 1.
					cursor.moveToPosition(mCursorMoveCount - 1);
				}

				Log.d("mCurosrMoveCount =", String.valueOf(mCursorMoveCount));

				// MediaPlayerに渡すためにuriを指定する
				Uri.Builder builder = new Uri.Builder();
				Log.d("MediaPath", cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA)));
				String uriString = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				builder.path(uriString);
				builder.scheme("file");
				mMediaPlayer = MediaPlayer.create(getApplicationContext(),
						builder.build());

				try {
					mMediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mMediaPlayer.start();

				pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key", MODE_PRIVATE);
				prefEditor = pref.edit();
				prefEditor.putBoolean("jp.lanrotra.shiMnn.music_flag", true);
				prefEditor.commit();

			} else {

				mMediaPlayer = null;
				Log.d("MusicNext", "Media is null");

			}

		}

		// 曲の再生が終わった後の動作を書く
		if (mMediaPlayer != null) {
			// Set again on every start while a player exists; it loops the finished track from 0,
			// so playback never moves to another track on its own.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.seekTo(0);
					mp.start();

				}

			});
		}

		// Sends the views to every MusicWidgetBase widget.
		ComponentName cn = new ComponentName(this, MusicWidgetBase.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(MusicWidgetService.this);

		appWidgetManager.updateAppWidget(cn, remoteViews);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d("WidgetService", "call onDestroy");
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		// Clears the playing flag so nothing reads as playing once the service is gone.
		pref = getSharedPreferences("jp.lanrotra.shiMnn.pref_key", MODE_PRIVATE);
		prefEditor = pref.edit();
		prefEditor.putBoolean("jp.lanrotra.shiMnn.music_flag", false);
		prefEditor.commit();

		cursor.close();

		// Pairs with the registration made on the first onStart.
		unregisterReceiver(mWidgetReceiver);
	}

	/**
	 * Registered for Intent.ACTION_DELETE; any such broadcast stops the owning service, which then
	 * runs onDestroy.
	 */
	public class WidgetReceiver extends BroadcastReceiver {
		private MusicWidgetService main;


		public WidgetReceiver(MusicWidgetService _main) {
			main = _main;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("WidgetService", "call stopself");
			main.stopSelf();
		}

	}

}
