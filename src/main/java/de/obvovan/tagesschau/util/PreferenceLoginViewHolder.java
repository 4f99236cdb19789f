/*
 * A plain holder of three public TextView references that callers fill and read.
 */
package de.obvovan.tagesschau.util;

import android.widget.TextView;

public class PreferenceLoginViewHolder
{
	public TextView mTvAccount;
	public TextView mTvStatus;
	public TextView mTvToggle;
}
