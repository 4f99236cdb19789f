/*
 * Wraps an array of Bundles in a Parcelable. writeToParcel writes a length prefix and then the
 * bundles, and CREATOR rebuilds the array from that layout, keeping a null array distinct from an
 * empty one.
 */
package de.obvovan.tagesschau.pageritems;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SavePagerItemStatus implements Parcelable {

	private Bundle[] mSavedBundles;

	public SavePagerItemStatus(Bundle[] _savedBundles) {
		mSavedBundles = _savedBundles;
	}

	public Bundle[] getSavedBundles() {
		return mSavedBundles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _dest, int _flags) {
		// The layout is a count (-1 for no array) followed by that many bundles. createFromParcel must read them
		// back in the same order.
		if (mSavedBundles != null) {
			_dest.writeInt(mSavedBundles.length);
			for (int i = 0; i < mSavedBundles.length; i++) {
				_dest.writeBundle(mSavedBundles[i]);
			}
		} else {
			_dest.writeInt(-1);
		}
	}

	/**
	 * The platform looks up this static CREATOR field by name when unparceling.
	 */
	public static Parcelable.Creator<SavePagerItemStatus> CREATOR
			= new Parcelable.Creator<SavePagerItemStatus>() {
		@Override
		public SavePagerItemStatus createFromParcel(Parcel _source) {

			int size = _source.readInt();
			// A negative count restores null and zero restores an empty array; the loop runs for
			// neither.
			Bundle[] bundles = size < 0 ? null : new Bundle[size];
			for (int i = 0; i < size; i++) {
				bundles[i] = _source.readBundle();
			}

			return new SavePagerItemStatus(bundles);
		}

		@Override
		public SavePagerItemStatus[] newArray(int _size) {
			return new SavePagerItemStatus[_size];
		}
	};
}
