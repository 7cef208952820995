/*
 * Shows an image scaled to fill the whole view, with its top edge pinned and the image centred
 * horizontally, so any overflow is cut from the bottom and the sides. It works by switching to
 * matrix scale type and rebuilding one Matrix whenever the frame changes or a new image is set.
 * Cropping can be switched off, which clears the image matrix. Failures are wrapped in a
 * ContentException and passed to ReaderManager.reportError instead of being thrown.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

public class TopCropImageView extends AppCompatImageView
{
	 private static final String TAG = TopCropImageView.class.getSimpleName();
	private Matrix mMatrix;
	private boolean mHasFrame;
	/**
	 * While false, setupScaleMatrix leaves the image matrix untouched.
	 */
	protected boolean enableCropping = true;
	
	public TopCropImageView(Context context)
	{
		this(context, null, 0);
		init();
	}

	public TopCropImageView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
		init();
	}

	public TopCropImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		try
		{
			// Matrix scale type is what makes the view apply the matrix given to setImageMatrix.
			setScaleType(ScaleType.MATRIX);
			mHasFrame = false;
			mMatrix = new Matrix();
		}
		catch (Throwable e)
		{
			ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ce.setInternalException(e);

			ReaderManager.reportError(ce);
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		boolean changed = super.setFrame(l, t, r, b);
		// The matrix is rebuilt only when the bounds actually change, using the new width and
		// height.
		if(changed)
		{
			mHasFrame = true;
			setupScaleMatrix(r - l, b - t);
		}
		return changed;
	}

	private void setupScaleMatrix(int width, int height)
	{
		try
		{
			if(enableCropping) {
				// Before the first measure pass there is nothing to fit against, so no matrix is
				// set; setFrame refits once the view has a size.
				if(getMeasuredWidth() == 0 || getMeasuredHeight() == 0)
					return;
				Drawable d = getDrawable();
				if(d == null) return;
				int intrinsicWidth = d.getIntrinsicWidth();
				int intrinsicHeight = d.getIntrinsicHeight();
				
				// Example: a 100x100 image in a 200x100 view gives scaleFactor max(1, 2) = 2.
				// Shifting by -50, scaling by 2 and shifting by 100 spans x from 0 to 200, while
				// the scaled height of 200 starts at y 0, so the lower 100 pixels are cropped.
				final Matrix matrix = mMatrix;
				
				// scale so it fills the box edge-to-edge
				float scaleFactor = Math.max(height / (float)intrinsicHeight, width / (float)intrinsicWidth);
				// translate horizontally so the image's centre sits at the origin
				matrix.setTranslate(-intrinsicWidth/2f, 0);
				// scale by uniform scaleFactor
				matrix.postScale(scaleFactor, scaleFactor, 0, 0);
				// translate X to align it with the middle of the view
				matrix.postTranslate(width / 2.0f, 0);
				    
				setImageMatrix(matrix);
			}
		}
		catch (Throwable e)
		{
			ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ce.setInternalException(e);

			ReaderManager.reportError(ce);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Each image setter refits after the superclass has installed the new image, because the
		// scale depends on that image's intrinsic size.
		super.setImageDrawable(drawable);
		if(drawable != null)
			setupScaleMatrix(getWidth(), getHeight());
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		if(resId != 0)
			setupScaleMatrix(getWidth(), getHeight());
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		if(bm != null)
			setupScaleMatrix(getWidth(), getHeight());
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
		if(uri != null)
			setupScaleMatrix(getWidth(), getHeight());
	}

	public void setCroppingEnabled(boolean b) {
		try
		{
			enableCropping = b;
			// Enabling runs init, which installs a fresh Matrix and restores matrix scale type
			// before the refit. Disabling passes null to setImageMatrix.
			if(enableCropping)
			{
				init();
				setupScaleMatrix(getWidth(), getHeight());
			}
			else
				setImageMatrix(null);
		}
		catch (Throwable e)
		{
			ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
			ce.setInternalException(e);

			ReaderManager.reportError(ce);
		}
	}
}
