/*
 * The simple music widget. MusicWidgetService builds its views and player, so an update only
 * starts the service; a deleted widget sends the ACTION_DELETE broadcast that stops it.
 */
package jp.lanrotra.shiMnn.widget.music;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class MusicWidgetBase extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		context.startService(new Intent(context, MusicWidgetService.class));
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		context.sendBroadcast(new Intent(Intent.ACTION_DELETE));
	}
}
