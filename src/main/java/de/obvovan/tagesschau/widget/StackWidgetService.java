package de.obvovan.tagesschau.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Defines the Tagesschau stacked list widget with its appearance
 *
 */
public class StackWidgetService extends RemoteViewsService
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent _intent)
	{
		// The intent carries the widget ID, and each factory keeps it.
		return new StackRemoteViewsFactory(getApplicationContext(), _intent);
	}

}
