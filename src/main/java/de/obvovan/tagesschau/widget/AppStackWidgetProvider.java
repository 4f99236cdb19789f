/*
 * Drives a home-screen widget whose stacked list of videos comes from StackWidgetService. onUpdate
 * binds each widget's stack view to that service and installs one click template that broadcasts
 * ACTION_CLICK back to this provider. onReceive turns such a click into a VideoPlayerScreen launch
 * carrying the clicked item's extras. The "widgetOnline" preference is shared state: onUpdate
 * records whether the device was online, and a later connectivity change re-requests an update
 * only if that record says offline.
 */
package de.obvovan.tagesschau.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.VideoPlayerScreen;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.util.NetworkUtils;

/**
 * Handles the logic for the Tagesschau stacked list widget
 *
 */
public class AppStackWidgetProvider extends AppWidgetProvider
{
	/**
	 * action for the click on any element in the widget
	 */
	public static final String ACTION_CLICK = "de.obvovan.tagesschau.stackwidget.ACTION";

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		// position in list has been pressed, start video in an activity on itself
		final AppWidgetManager mgr = AppWidgetManager.getInstance(_context);
		// Click broadcasts come from the template set in onUpdate, with the clicked item's fill-in
		// extras merged in.
		if (_intent.getAction().equals(ACTION_CLICK))
		{
			final int appWidgetId = _intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			Bundle vItemBundle = _intent.getExtras();

			if (vItemBundle != null)
			{
				// The whole extras bundle, plus this flag, is handed to the player nested under
				// the key "bundle".
				vItemBundle.putBoolean("widget", true);
				Intent vVideoPlayerIntent = new Intent(_context, VideoPlayerScreen.class);
				vVideoPlayerIntent.putExtra("bundle", vItemBundle);
				// Required because the activity is started from a receiver context, not from an
				// activity.
				vVideoPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_context.startActivity(vVideoPlayerIntent);
			}

		}
		// if we go online, update the widget automatically which was offline before
		else if (_intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{
			SharedPreferences prefs = Prefs.getSharedPreferences(_context);
			// Defaults to false, so a widget whose state was never recorded counts as offline too.
			if (!prefs.getBoolean("widgetOnline", false))
			{
				if (NetworkUtils.isOnline(_context))
				{
					ComponentName thisAppWidget = new ComponentName(_context.getPackageName(), AppStackWidgetProvider.class.getName());
					int[] ids = mgr.getAppWidgetIds(thisAppWidget);

					if (ids != null && ids.length > 0) 
					{
						// AppWidgetProvider.onReceive dispatches this action to onUpdate for the
						// given ids.
						Intent updateWidget = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
						_context.sendBroadcast(updateWidget);
					}
				}
			}
		}
		// Runs for every action so that the standard widget broadcasts still reach the on*
		// callbacks.
		super.onReceive(_context, _intent);
	}

	@Override
	public void onUpdate(final Context _context, final AppWidgetManager _appWidgetManager, final int[] _appWidgetIds)
	{
		for (int i = 0; i < _appWidgetIds.length; i++) 
		{
			Intent vIntent = new Intent(_context, StackWidgetService.class);
			vIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetIds[i]);
			// Intents that differ only by extras compare as equal, so encoding the intent into its
			// data gives each widget id its own adapter.
			vIntent.setData(Uri.parse(vIntent.toUri(Intent.URI_INTENT_SCHEME)));

			final RemoteViews vRv = new RemoteViews(_context.getPackageName(), R.layout.widget_layout);
			vRv.setRemoteAdapter(_appWidgetIds[i], R.id.stack_view, vIntent);
			// The empty view shows whenever the adapter reports zero items.
			vRv.setEmptyView(R.id.stack_view, R.id.empty_view);

			final Intent toastIntent = new Intent(_context, AppStackWidgetProvider.class);
			toastIntent.setAction(AppStackWidgetProvider.ACTION_CLICK);
			toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _appWidgetIds[i]);
			vIntent.setData(Uri.parse(vIntent.toUri(Intent.URI_INTENT_SCHEME)));
			final PendingIntent toastPendingIntent = PendingIntent.getBroadcast(_context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			vRv.setPendingIntentTemplate(R.id.stack_view, toastPendingIntent);

			_appWidgetManager.updateAppWidget(_appWidgetIds[i], vRv);
			SharedPreferences prefs = Prefs.getSharedPreferences(_context);
			// The commit writes synchronously, so the state is stored before the next connectivity
			// broadcast can read it.
			prefs.edit().putBoolean("widgetOnline", NetworkUtils.isOnline(_context)).commit();

			// Each widget's data is marked as changed, which makes its factory reload in
			// onDataSetChanged.
			_appWidgetManager.notifyAppWidgetViewDataChanged(_appWidgetIds[i], R.id.stack_view);
		}
		super.onUpdate(_context, _appWidgetManager, _appWidgetIds);
	}
}
