package de.obvovan.tagesschau.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Applies a Bitmap sent as msg.obj to one ImageView. The view is touched in handleMessage, so
 * create this handler on the UI thread's looper.
 */
public class ImageHandlerView extends Handler {

	/* the default type simply applies images */
	public static final byte TYPE_DEFAULT = -1;

	/* image type setBackgroundDrawable() rather than setImageBitmap() */
	public static final byte TYPE_BACKGROUND = 1;

	/* ---- */

	/* used to get application context */
	private Context mContext;

	/* pointer to view as defined in constructor */
	private ImageView mImageView;

	/* defines the way images are applied */
	private byte mType;

	/* fades images in when set */
	private boolean mAnimated;

	/* ---- */

	/* constructor switch */
	public ImageHandlerView(Context _c, ImageView _imgView) {
		this(_c, _imgView, TYPE_DEFAULT, false);
	}

	/* constructor switch */
	public ImageHandlerView(Context _c, ImageView _imgView, boolean _animated) {
		this(_c, _imgView, TYPE_DEFAULT, _animated);
	}

	/* constructor to be used directly */
	public ImageHandlerView(Context _c, ImageView _imgView, byte _type, boolean _animated) {
		mContext = _c;
		mImageView = _imgView;
		mType = _type;
		mAnimated = _animated;
	}

	/* gets called when a message is sent to the handler */
	@Override
	public void handleMessage(Message msg) {
		// Any exception, including a msg.obj that is not a Bitmap, is swallowed and leaves the
		// view unchanged. A null bitmap also changes nothing.
		try {
			/* simply convert message object to bitmap */
			Bitmap tinyBitmap = (Bitmap) msg.obj;

			// only when bitmap is not null
			if (tinyBitmap != null) {

				// apply the bitmap to the view
				if (tinyBitmap != null && mImageView != null) {
					/* the image needs to be inserted as background to fill views proportions */
					if (mType == TYPE_BACKGROUND) {
						// Only TYPE_BACKGROUND takes this path. Every other type, TYPE_DEFAULT
						// included, goes through setImageBitmap.
						mImageView.setBackgroundDrawable(new BitmapDrawable(tinyBitmap));
					}

					/* default is setting the image within the image view */
					else {
						mImageView.setImageBitmap(tinyBitmap);
					}
				}

				/* fade in image if flag is set */
				if (mAnimated && mImageView != null) {
					// Started after the bitmap is set, so the fade shows the new image.
					Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
					mImageView.startAnimation(animation);
				}

				if (mImageView != null) {
					mImageView.invalidate();
				}
			}
		}
		catch (Exception e) {}
 	}
}
