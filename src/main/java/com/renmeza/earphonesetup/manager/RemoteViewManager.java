/*
 * Builds and updates the two RemoteViews layouts used by the app's notifications, held in one
 * lazily created instance. setNewInfo and setBackgroundInfo drop the current view, rebuild it
 * through the matching getter, fill in text and then load pictures through the Fresco image
 * pipeline. Each load callback writes into the view held in the field at the moment it runs, then
 * calls the ImageLoadListener so the caller can post the notification again. setHT01Connected only
 * switches which of two areas of the background layout is visible.
 */
package com.renmeza.earphonesetup.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;

/**
 * Process-wide holder of the two notification layouts. Each new info starts a fresh RemoteViews,
 * so the actions and bitmaps of earlier ones are not carried along in every notification.
 */
public class RemoteViewManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile RemoteViewManager instance;

    /**
     * Both views stay null until first requested, and the set...Info methods replace them rather
     * than reuse them.
     */
    private RemoteViews backgroundView;
    private RemoteViews newView;

    public static RemoteViewManager getInstance() {
        if (instance==null) {
            synchronized (RemoteViewManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (instance==null) {
                    instance = new RemoteViewManager();
                }
            }
        }
        return instance;
    }

    private RemoteViewManager() {

    }

    /**
     * The layout is created only on first use, but the close action is set on every call, so a
     * view rebuilt by setBackgroundInfo gets it again.
     */
    public RemoteViews getBackgroundView() {
        if (backgroundView==null) {
            backgroundView = new RemoteViews(MyApplication.getContext().getPackageName(), R.layout.notification_background);
        }

        Intent intent = new Intent("CloseNotification");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 22 and the same
        // action before making a new one, so the close button always carries a fresh broadcast
        // intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getContext(),22,intent, PendingIntent.FLAG_CANCEL_CURRENT);
        backgroundView.setOnClickPendingIntent(R.id.notification_close, pendingIntent);

        return backgroundView;
    }

    public RemoteViews getNewView() {
        if (newView==null) {
            newView = new RemoteViews(MyApplication.getContext().getPackageName(), R.layout.notification_new);
        }
        return newView;
    }

    /**
     * Replaces the new-info view, sets the title and starts one image load; the listener is called
     * once, after success or failure.
     */
    public void setNewInfo(Context context, String title, String imageUrl, ImageLoadListener loadListener) {
        newView = null;
        getNewView();
        newView.setTextViewText(R.id.notification_info, title);

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setProgressiveRenderingEnabled(true).build();
        //创建bitmap取用对象
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        //将得到的数据拼装为Bitmap
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            // Runs on whatever thread delivers the result, because CallerThreadExecutor is passed.
            // The bitmap is copied because the pipeline owns the delivered bitmap and may release
            // it once this method returns.
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A null result clears the picture rather than keeping the layout's own image.
                newView.setImageViewBitmap(R.id.notification_image, bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
                loadListener.onImageLoaded();
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                newView.setImageViewResource(R.id.notification_image, R.mipmap.pic_default_earphone);
                loadListener.onImageLoaded();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Passing true shows the ANC area and hides the info text, and false does the reverse; 0 and 8
     * are View.VISIBLE and View.GONE.
     */
    public void setHT01Connected(boolean b, String title) {
        if (backgroundView==null) {
            getBackgroundView();
        }

        backgroundView.setViewVisibility(R.id.notification_anc_layout, b?0:8);
        backgroundView.setViewVisibility(R.id.notification_info, b?8:0);
    }

    /**
     * Starts two independent image loads, so the listener fires twice, once per side, in no fixed
     * order. A null bitmap leaves that side's layout picture in place, while a failure puts back
     * the side's default picture.
     */
    public void setBackgroundInfo(Context context, String title, String info, String leftImage, String rightImage,  ImageLoadListener loadListener) {
        // A fresh view means pictures from the previous call are not carried over; the two
        // visibility calls below give the same state as setHT01Connected(false).
        backgroundView = null;
        getBackgroundView();
        backgroundView.setTextViewText(R.id.notification_title, title);
        backgroundView.setTextViewText(R.id.notification_info, info);
        backgroundView.setViewVisibility(R.id.notification_anc_layout, 8);
        backgroundView.setViewVisibility(R.id.notification_info, 0);

        Log.e("aaaaaaaa", title+info);

        //1、创建ImageRequest
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(leftImage)).setProgressiveRenderingEnabled(true).build();
        //创建bitmap取用对象
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        //将得到的数据拼装为Bitmap
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // The copy is made before taking the lock. Locking on this instance keeps the left
                // and right callbacks, which may run on different threads, from updating the view
                // at the same time.
                if (bitmap!=null) {
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                    synchronized (RemoteViewManager.this) {
                        backgroundView.setImageViewBitmap(R.id.notification_left, copy);
                    }
                }
                loadListener.onImageLoaded();
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                synchronized (RemoteViewManager.this) {
                    backgroundView.setImageViewResource(R.id.notification_left, R.mipmap.pic_default_left);
                }
                loadListener.onImageLoaded();
            }
        }, CallerThreadExecutor.getInstance());


        //1、创建ImageRequest
        ImageRequest imageRequest2 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(rightImage)).setProgressiveRenderingEnabled(true).build();
        //创建bitmap取用对象
        DataSource<CloseableReference<CloseableImage>> dataSource2 = Fresco.getImagePipeline().fetchDecodedImage(imageRequest2, context);
        //将得到的数据拼装为Bitmap
        dataSource2.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap!=null) {
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                    synchronized (RemoteViewManager.this) {
                        backgroundView.setImageViewBitmap(R.id.notification_right, copy);
                    }
                }
                loadListener.onImageLoaded();
            }

            @Override
            public void onFailureImpl(DataSource dataSource2) {
                synchronized (RemoteViewManager.this) {
                    backgroundView.setImageViewResource(R.id.notification_right, R.mipmap.pic_default_right);
                }
                loadListener.onImageLoaded();
            }
        }, CallerThreadExecutor.getInstance());
    }
    /**
     * Called once for each finished image load, whether it succeeded or failed: once per
     * setNewInfo call and twice per setBackgroundInfo call.
     */
    public interface ImageLoadListener{
        void onImageLoaded();
    }

}
