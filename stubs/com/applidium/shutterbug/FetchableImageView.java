/*
 * Stand-in for Shutterbug's FetchableImageView (com.applidium.shutterbug), which no package
 * registry serves: an ImageView that shows a placeholder, fetches an image URL off the main thread,
 * decodes it and shows it, telling its listener. An unreachable URL or a body that doesn't decode is
 * a failure, and the placeholder stays.
 */
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FetchableImageView extends ImageView {

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }

    private FetchableImageViewListener mListener;
    /**
     * A row that is reused for another item drops the image fetched for the old one.
     */
    private String mUrl;

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        mListener = listener;
    }

    public void setImage(final String url, int placeholderDrawableId) {
        mUrl = url;
        setImageResource(placeholderDrawableId);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap fetched = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        fetched = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // Shown below as a failure.
                }
                final Bitmap bitmap = fetched;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(mUrl)) {
                            return;
                        }
                        if (bitmap == null) {
                            if (mListener != null) {
                                mListener.onImageFailure(url);
                            }
                            return;
                        }
                        setImageBitmap(bitmap);
                        if (mListener != null) {
                            mListener.onImageFetched(bitmap, url);
                        }
                    }
                });
            }
        }).start();
    }
}
