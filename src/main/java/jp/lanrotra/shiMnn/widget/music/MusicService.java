/*
 * Runs a home-screen music widget as a started service, where each widget button starts this
 * service with an action that selects play/pause, previous, next or a play-mode change.
 * onStartCommand builds the RemoteViews and click intents once and queries the external audio
 * library into a cursor. It creates a MediaPlayer on the cursor's first row with a shuffled row
 * order, then runs the action and pushes the views to the MusicWidget widgets. The cursor's
 * position is the shared notion of the current track: next and back move it and rebuild the player
 * from its path, and setMusicTitle reads the title from the same row. A preference flag records
 * whether music is playing and is cleared on destroy.
 */
package jp.lanrotra.shiMnn.widget.music;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collections;

import jp.lanrotra.shiMnn.R;
import jp.lanrotra.shiMnn.util.Preferences;

@SuppressWarnings("deprecation")
public class MusicService extends Service {
	private static final String TAG = "MusicService";

	/**
	 * Action strings carried by the widget's click intents; onMainProcess compares the incoming
	 * action against each of them to pick a handler.
	 */
	private static final String ACTION_PLAYMODE = "actionPlaymode";
	private static final String ACTION_PLAY = "actionPlay";
	private static final String ACTION_PLAY_BACK = "actionPlayBack";
	private static final String ACTION_PLAY_NEXT = "actionPlayNext";

	/**
	 * Play modes, cycled by changePlayMode in the order one, all, random. They hold the same
	 * numbers as STATUS_PLAY and STATUS_STOP, so a mode and a status compare equal as ints and
	 * must not be mixed.
	 */
	public static final int ONE_REPEAT_PLAYMODE = 1048576;
	public static final int ALL_REPEAT_PLAYMODE = 2097152;
	public static final int RANDOM_REPEAT_PLAYMODE = 3145728;

	/**
	 * Play status kept beside the player: STATUS_PLAY after a start or a finished seek,
	 * STATUS_STOP after a pause in playMusic.
	 */
	public static final int STATUS_PLAY = 1048576;
	public static final int STATUS_STOP = 2097152;

	/**
	 * Set on each start that carries an intent; the completion listener uses it to start the
	 * service again.
	 */
	private Context mContext;
	private RemoteViews mRemoteViews = null;
	/**
	 * Held per service instance, so a newly created service starts again in one-repeat mode.
	 */
	private int mPlaymode = ONE_REPEAT_PLAYMODE;
	private int mPlayStatus = STATUS_STOP;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Audio rows from getMusicContent. Its current row is the track the player was built from and
	 * the one whose title setMusicTitle shows.
	 */
	private Cursor mCursor = null;
	private Preferences mPreferences = null;
	/**
	 * Shuffled list of cursor row indexes, filled once by randomCursorContent; random mode walks
	 * it with mMusicNowPostion, the index of the entry playing, -1 before the first.
	 */
	private ArrayList<Integer> mCursorPositon = new ArrayList<Integer>();
	private int mMusicNowPostion = -1;

	/**
	 * Runs when a track ends. It advances by the current play mode, then starts the service with
	 * no action, so onStartCommand only refreshes the title and pushes the views. It also records
	 * playing in the preferences.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener =
			new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			playNextMusic();
			startService(new Intent(mContext, MusicService.class));
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
		}
	};

	/**
	 * Binding is not offered; the service is driven only through startService intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds the widget views and click intents once, lazily creates the cursor, player and
	 * preferences, and then runs the requested action. A null intent (a sticky restart) does
	 * nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG,"onStart");

		if(intent != null){
			// Kept for the completion listener, which restarts the service through it.
			mContext = this;

			if(mRemoteViews == null){
				mRemoteViews = new RemoteViews(getApplicationContext().getPackageName(),
						R.layout.layout_widget_music);

				initWidgetLayout(mRemoteViews, getApplicationContext());
				onClickPendingIntent(this, mRemoteViews);
			}

			if(mCursor == null){
				mCursor = getMusicContent(this);
			}

			// The first player is built from row 0, and the shuffle order is built only alongside
			// it, so mCursorPositon is filled exactly once. With no music there is no player.
			if(mMediaPlayer == null && mCursor != null && mCursor.moveToFirst()){

				mMediaPlayer = getMusicPlayer(this, mCursor);

				randomCursorContent();

			}

			if(mPreferences == null)
			mPreferences =
				new Preferences(this, "jp.lanrotra.shiMnn.pref_key");

			// The action runs once the player and preferences exist, so a fresh service can take
			// it; with no player there is nothing to act on.
			if(intent.getAction() != null && mMediaPlayer != null)
			onMainProcess(intent.getAction());

			// Runs after any action, so the title shown is read from whatever row the action left
			// the cursor on.
			setMusicTitle();

			// The same RemoteViews object is kept across starts, so image and text changes made by
			// earlier actions are still in it when it is pushed again.
			updateWidget(getApplicationContext(), mRemoteViews);
		}
		// The base Service result is a sticky start mode, so the system may restart the service
		// with a null intent, which the check above skips.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"onDestroy");
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(mCursor != null)
		mCursor.close();
		// A sticky restart alone has not created mPreferences.
		if(mPreferences == null)
		mPreferences =
			new Preferences(this, "jp.lanrotra.shiMnn.pref_key");
		// Clears the playing flag so that readers of the preference see nothing playing once the
		// service is gone.
		mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", false);
	}

	/**
	 * Sets the default title and button images. The play button starts with the stop image,
	 * matching mPlayStatus starting as STATUS_STOP.
	 */
	private void initWidgetLayout(RemoteViews remoteViews, Context context){

		remoteViews.setTextViewText(R.id.layout_widget_title,
				context.getText(R.string.layout_widget_title_default));
		remoteViews.setImageViewResource(R.id.layout_widget_playmode,
				getPlaymodeResouce(mPlaymode));
		remoteViews.setImageViewResource(R.id.layout_widget_playback,
				R.drawable.widget_buttom_playback);
		remoteViews.setImageViewResource(R.id.layout_widget_play,
				R.drawable.widget_buttom_stop);
		remoteViews.setImageViewResource(R.id.layout_widget_playnext,
				R.drawable.widget_buttom_playnext);

		Log.d(TAG,"Reset widget layout");

	}

	/**
	 * The player check stands in for a positioned cursor: a player exists only once the cursor has
	 * moved to its first row.
	 */
	private void setMusicTitle(){
		if(mMediaPlayer != null){
			int columnIndext =  mCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			String title = mCursor.getString(columnIndext);
			mRemoteViews.setTextViewText(R.id.layout_widget_title, title);
		}
	}

	private static void updateWidget(Context context, RemoteViews remoteViews){

		AppWidgetManager widgetManager =
				AppWidgetManager.getInstance(context);

		ComponentName widgetComponentName =
				new ComponentName(context, MusicWidget.class);

		widgetManager.updateAppWidget(widgetComponentName, remoteViews);
	}

	/**
	 * Maps a mode to its button image; an unknown value falls back to the one-repeat image.
	 */
	private static int getPlaymodeResouce(int mode){

		int resouce = R.drawable.widget_buttom_playmode_1repeat;

		switch (mode) {
		case ONE_REPEAT_PLAYMODE:
			resouce = R.drawable.widget_buttom_playmode_1repeat;
			break;
		case ALL_REPEAT_PLAYMODE:
			resouce = R.drawable.widget_buttom_playmode_allrepeat;
			break;
		case RANDOM_REPEAT_PLAYMODE:
			resouce = R.drawable.widget_buttom_playmode_randomrepeat;
			break;
		default:
			break;
		}
		return resouce;
	}

	/**
	 * The action is non-null here, since the caller checks it. The four actions are distinct, so
	 * at most one handler runs, and an unknown action runs none.
	 */
	private void onMainProcess(String action) {

		if(action.equals(ACTION_PLAYMODE))
			changePlayMode();
		if(action.equals(ACTION_PLAY))
			playMusic();
		if(action.equals(ACTION_PLAY_BACK))
			playBackMusic();
		if(action.equals(ACTION_PLAY_NEXT))
			playNextMusic();

	}

	/**
	 * Cycles one → all → random → one and swaps the button image to match. The cursor and
	 * mMusicNowPostion are left as they are, so the current track keeps playing and random mode
	 * resumes from its last shuffled index.
	 */
	private void changePlayMode(){

		switch(mPlaymode){
		case ONE_REPEAT_PLAYMODE:
			mRemoteViews.setImageViewResource(R.id.layout_widget_playmode,
					R.drawable.widget_buttom_playmode_allrepeat);
			mPlaymode = ALL_REPEAT_PLAYMODE;
			Log.d(TAG,"PLAY_MODE == ALL_REPEAT");
			break;
		case ALL_REPEAT_PLAYMODE:
			mRemoteViews.setImageViewResource(R.id.layout_widget_playmode,
					R.drawable.widget_buttom_playmode_randomrepeat);
			mPlaymode = RANDOM_REPEAT_PLAYMODE;
			Log.d(TAG,"PLAY_MODE == RANDOM_REPEAT");
			break;
		case RANDOM_REPEAT_PLAYMODE:
			mRemoteViews.setImageViewResource(R.id.layout_widget_playmode,
					R.drawable.widget_buttom_playmode_1repeat);
			mPlaymode = ONE_REPEAT_PLAYMODE;
			Log.d(TAG,"PLAY_MODE == ONE_REPEAT");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a file URI from the DATA path of the cursor's current row. MediaPlayer.create returns
	 * an already prepared player, or null when it cannot create one.
	 */
	private static MediaPlayer getMusicPlayer(Context context, Cursor cursor){

		Uri.Builder builder = new Uri.Builder();
		builder.path(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
		builder.scheme("file");

		return MediaPlayer.create(context.getApplicationContext(), builder.build());
	}

	/**
	 * Back depends on the mode. One-repeat restarts the track. All-repeat restarts it when it is
	 * paused or more than 5000 ms in, and otherwise moves to the previous row. Random steps back
	 * in the shuffled order.
	 */
	private void playBackMusic(){
		switch (mPlaymode) {
		case ONE_REPEAT_PLAYMODE:
			// Playback resumes in the seek-complete callback, which also reattaches the completion
			// listener and sets STATUS_PLAY.
			mMediaPlayer.seekTo(0);
			mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(MediaPlayer mp) {
					mp.start();
					mp.setOnCompletionListener(mOnCompletionListener);
					mPlayStatus = STATUS_PLAY;
				}
			});
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_play);
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
			break;
		case ALL_REPEAT_PLAYMODE:
			if(mMediaPlayer.isPlaying()){
				// Position is in milliseconds. For example, at 7200 ms back restarts the same
				// track, while at 3200 ms it falls to the else branch and plays the previous row.
				if(mMediaPlayer.getCurrentPosition() > 5000){
					mMediaPlayer.seekTo(0);
					mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

						@Override
						public void onSeekComplete(MediaPlayer mp) {
							mp.start();
							mp.setOnCompletionListener(mOnCompletionListener);
							mPlayStatus = STATUS_PLAY;
						}
					});
				}else{
					// move(-1) fails on row 0, so the position wraps to the last row; with 10
					// rows, back from row 0 lands on row 9.
					if(!(mCursor.move(-1)))
						mCursor.moveToLast();

					if(mMediaPlayer != null){
						mMediaPlayer.stop();
						mMediaPlayer.release();
					}

					// The old player was released just above, so a new one is built for the new
					// row and gets the completion listener again.
					mMediaPlayer = getMusicPlayer(this, mCursor);
					mMediaPlayer.start();
					mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
					mRemoteViews.setImageViewResource(R.id.layout_widget_play,
							R.drawable.widget_buttom_play);
					mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
				}
			}else{
				// When not playing, back simply restarts the current track from the beginning.
				mMediaPlayer.seekTo(0);
				mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					@Override
					public void onSeekComplete(MediaPlayer mp) {
						mp.start();
						mp.setOnCompletionListener(mOnCompletionListener);
						mPlayStatus = STATUS_PLAY;
					}
				});
			}
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_play);
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
			break;
		case RANDOM_REPEAT_PLAYMODE:
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			// Steps back before use; when the index runs below 0, get throws and the position wraps
			// to the end of the shuffled list (count - 1).
			mMusicNowPostion--;
			try {
				mCursor.moveToPosition(mCursorPositon.get(mMusicNowPostion));
			} catch (Exception e) {
				// The shuffled list holds one entry per cursor row, so count - 1 is its last
				// index. Starting from -1, the first back gives -2, get throws, and the position
				// becomes 9 with 10 rows.
				mMusicNowPostion = mCursor.getCount()-1;
				mCursor.moveToPosition(mCursorPositon.get(mMusicNowPostion));
			}

			mMediaPlayer = getMusicPlayer(this, mCursor);
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_play);
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles between pausing and starting. The completion listener is attached on each start, so
	 * a track that ends then advances through playNextMusic.
	 */
	private void playMusic(){
		if (mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
			mPlayStatus = STATUS_STOP;
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_stop);
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", false);
		}else{
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mPlayStatus = STATUS_PLAY;
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_play);
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
		}
	}

	private void playNextMusic(){
		switch (mPlaymode) {
		// One-repeat restarts the same track instead of moving on, both for the next button and
		// when a track ends.
		case ONE_REPEAT_PLAYMODE:
			mMediaPlayer.seekTo(0);
			mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(MediaPlayer mp) {
					mp.start();
					mp.setOnCompletionListener(mOnCompletionListener);
					mPlayStatus = STATUS_PLAY;
				}
			});
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_play);

			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
			break;
		case ALL_REPEAT_PLAYMODE:
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}

			// moveToNext fails past the last row, so the position wraps to row 0; with 10 rows,
			// next from row 9 goes to row 0.
			if(!(mCursor.moveToNext()))
			mCursor.moveToFirst();

			mMediaPlayer = getMusicPlayer(this, mCursor);
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_play);
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
			break;
		case RANDOM_REPEAT_PLAYMODE:
			if(mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			// Steps on before use; past the last entry get throws and the position wraps to 0.
			mMusicNowPostion++;
			try {
				mCursor.moveToPosition(mCursorPositon.get(mMusicNowPostion));
			} catch (Exception e) {
				// Starting from -1, the first next plays shuffled entry 0, which need not be the
				// row that was playing. With 10 entries, next from 9 reaches 10, get throws, and
				// the position wraps to 0.
				mMusicNowPostion = 0;
				mCursor.moveToPosition(mCursorPositon.get(mMusicNowPostion));
			}

			mMediaPlayer = getMusicPlayer(this, mCursor);
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mRemoteViews.setImageViewResource(R.id.layout_widget_play,
					R.drawable.widget_buttom_play);
			mPreferences.setBoolean("jp.lanrotra.shiMnn.music_flag", true);
			break;
		default:
			break;
		}

	}

	/**
	 * All four PendingIntents use request code 0 but stay separate because their intents differ by
	 * action. FLAG_UPDATE_CURRENT refreshes any existing one.
	 */
	private static void onClickPendingIntent(Context context, RemoteViews remoteViews){

		remoteViews.setOnClickPendingIntent(R.id.layout_widget_playmode,
				PendingIntent.getService(context
						, 0, new Intent(context, MusicService.class)
				.setAction(ACTION_PLAYMODE)
				, PendingIntent.FLAG_UPDATE_CURRENT));

		remoteViews.setOnClickPendingIntent(R.id.layout_widget_play,
				PendingIntent.getService(context
						, 0, new Intent(context, MusicService.class)
				.setAction(ACTION_PLAY)
				, PendingIntent.FLAG_UPDATE_CURRENT));

		remoteViews.setOnClickPendingIntent(R.id.layout_widget_playback,
				PendingIntent.getService(context
						, 0, new Intent(context, MusicService.class)
				.setAction(ACTION_PLAY_BACK)
				, PendingIntent.FLAG_UPDATE_CURRENT));

		remoteViews.setOnClickPendingIntent(R.id.layout_widget_playnext,
				PendingIntent.getService(context
						, 0, new Intent(context, MusicService.class)
				.setAction(ACTION_PLAY_NEXT)
				, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Queries every external audio row for id, title and path, with no selection or sort order.
	 * The result can be null, which onStartCommand checks before using it.
	 */
	private static Cursor getMusicContent(Context context){
		ContentResolver cr = context.getApplicationContext().getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] cols = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA
		};
		return cr.query(uri, cols, null, null, null);
	}

	/**
	 * Adds one index for each row from 0 to count - 1 and shuffles them; for example, 4 rows might
	 * give [2, 0, 3, 1]. The cursor is put back on row 0 so the first player and the title still
	 * match.
	 */
	private void randomCursorContent(){
		mCursor.moveToFirst();
		for(int i = 0; i < mCursor.getCount(); i++){
			mCursorPositon.add(i);
			mCursor.moveToNext();
		}

		Collections.shuffle(mCursorPositon);
		mCursor.moveToFirst();
	}
}
