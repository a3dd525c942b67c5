// Stand-in for ExoPlayer's removed ExoPlayerFactory: builds the player with the served SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.lang.reflect.Field;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(contextOf(renderersFactory), renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }

    /** The builder needs a Context, which this old form only passes inside DefaultRenderersFactory. */
    private static Context contextOf(RenderersFactory renderersFactory) {
        if (renderersFactory instanceof DefaultRenderersFactory) {
            try {
                Field field = DefaultRenderersFactory.class.getDeclaredField("context");
                field.setAccessible(true);
                return ((Context) field.get(renderersFactory)).getApplicationContext();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Any other RenderersFactory is refused here, while ExoPlayer's three-argument
        // newSimpleInstance took any RenderersFactory and needed no Context.
        throw new IllegalArgumentException("A DefaultRenderersFactory is needed to find the Context");
    }
}
