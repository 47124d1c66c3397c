/*
 * Runs a live wallpaper whose engine drives a GLEngineSurface from the wallpaper lifecycle.
 * Surface creation resets the hide counter, starts the surface object and registers a battery
 * receiver that passes the level on; size changes fit a 2:3 viewport; visibility changes resume or
 * pause it and count hides; offsets and touches are forwarded. Destroying the surface ends and
 * joins it and sets the field to null, so the next onSurfaceCreated builds a new one.
 */
package jp.lanrotra.shiMnn.wallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.activity.VertionUpActivity;
import jp.lanrotra.shiMnn.opengl.GLEngineSurface;
import jp.lanrotra.shiMnn.util.Preferences;

public class MainWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {

		private GLEngineSurface mGLEngineSurface = null;
		private BroadcastReceiver mBroadcastReceiver;
		private Preferences pref;
		private NotificationManager notificationManager;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Enabling touch events is what makes onTouchEvent receive input.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {

			super.onSurfaceCreated(holder);
			Log.d("GLEngine", "onSurfaceCreated");

			pref = new Preferences(getApplicationContext(),
					Preferences.PREF_KEY);
			// The hide counter starts from 0 on every surface creation.
			pref.setInt(Preferences.PREF_VALUE_VISIBILITY_COUNT, 0);

			// 初回起動
			if (mGLEngineSurface == null) {
				// The field is null on first creation and after onSurfaceDestroyed, so start is
				// always called on a newly built object.
				mGLEngineSurface = new GLEngineSurface(getSurfaceHolder(),
						getApplicationContext());
			}
			// スレッド起動
			mGLEngineSurface.start();

			// バッテリーの情報を管理するブロードキャストレシーバを登録
			if (mBroadcastReceiver == null) {

				// Built once per engine and reused on later surface creations.
				mBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						String action = intent.getAction();

						// 残量が変わったのイベントを取得
						if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

							// バッテリーレベルを取得
							int level = intent.getIntExtra("level", 50);
							mGLEngineSurface.setBatteryEnergy(level);
						}
					}
				};
			}

			// バッテリーレベル取得のイベントを指定する
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// level right away.
			registerReceiver(mBroadcastReceiver, intentFilter);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			Log.d("GLEngine", "onSurfaceChanged");
			super.onSurfaceChanged(holder, format, width, height);
			// Recomputes the viewport on every size change, such as rotation.
			createWindowRatio(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			Log.d("GLEngine", "onSurfaceDestroyed");
			super.onSurfaceDestroyed(holder);

			if (mGLEngineSurface != null) {
				// スレッド終了
				mGLEngineSurface.onDestroy();

				try {
					// Waits for the surface object to finish after onDestroy before dropping the
					// reference.
					mGLEngineSurface.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mGLEngineSurface = null;

				// バッテリーの残量を取得するブロードキャストレシーバの登録を解除
				if (mBroadcastReceiver != null) {
					unregisterReceiver(mBroadcastReceiver);
				}
			}

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			Log.d("GLEngine", "onVisibilityChanged");
			super.onVisibilityChanged(visible);
			if (visible) {

				// Set to true on each show; nothing here sets it back to false.
				pref.setBoolean(Preferences.PREF_VALUE_VISIBILITY_CHANGED, true);

				// 画面表示になったときの処理
				mGLEngineSurface.onResume();
				// Runs on every show; a notification appears only when the stored version code
				// differs from the installed one.
				if (versionCheck()) {
					createNotification();
				}
			} else {
				// 画面消灯になったときの処理
				int count = pref.getInt(Preferences.PREF_VALUE_VISIBILITY_COUNT);
				count += 1;
				pref.setInt(Preferences.PREF_VALUE_VISIBILITY_COUNT, count);

				mGLEngineSurface.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			// ホーム画面のx方向オフセットを渡す
			mGLEngineSurface.setOffsetX(xOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mGLEngineSurface.onTouch(event.getX(), event.getY(),
					event.getAction());
		}

		// 画面に収まるウインドウサイズ設計。
		public void createWindowRatio(int w, int h) {

			int windowW = 0, windowH = 0;
			// Grows a 2:3 rectangle while the next step still fits the screen; for 720x1280 it stops
			// at 720x1080, giving x=0 and y=100 to centre it.
			for (; windowW + 2 <= w && windowH + 3 <= h; windowW += 2, windowH += 3) {
			}// 2:3の長方形を画面に収める。
			int x = (w - windowW) / 2;
			int y = (h - windowH) / 2;

			mGLEngineSurface.setWindowViewPort(windowW, windowH, x, y);
		}

		/**
		 * Versionチェック
		 * 
		 * @return 更新があればtrue なければfalse
		 */
		public boolean versionCheck() {
			// Before any code is stored this is the Preferences int fallback, compared like any
			// stored value.
			int oldversionCode = pref
					.getInt(Preferences.PREF_VALUE_VERSIONCODE);

			PackageInfo packageInfo;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				// On lookup failure an empty PackageInfo is used, whose versionCode is 0.
				packageInfo = new PackageInfo();
				e.printStackTrace();
			}
			int currentVersionCode = packageInfo.versionCode;
			boolean versionChange = false;
			if (oldversionCode != currentVersionCode) {
				// Both branches store the current code, so the next call returns false until the
				// installed code changes again.
				pref.setInt(Preferences.PREF_VALUE_VERSIONCODE,
						packageInfo.versionCode);
				versionChange = true;
			} else {// 更新がなかったら
				pref.setInt(Preferences.PREF_VALUE_VERSIONCODE,
						packageInfo.versionCode);
				versionChange = false;
			}
			return versionChange;
		}

		/**
		 * バージョンアップを知らせる通知の作成
		 */
		public void createNotification() {

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.string.app_name,
					"ゆめにっきライブ壁紙を更新!", System.currentTimeMillis());

			notification.icon = R.drawable.icon_notification;

			// flagsを設定する
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Context context = getApplicationContext();

			Intent intent = new Intent(context, VertionUpActivity.class);
			// NEW_TASK is needed because the activity is started from a context that is not an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			notification.setLatestEventInfo(context, "モノ子と一緒",
					"更新情報をタッチでチェック!", contentIntent);

			// 通知する
			notificationManager.notify(0, notification);
		}
	}
}
