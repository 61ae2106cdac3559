/*
 * Builds one app-wide ExoPlayer and a shared on-disk media cache, and turns URIs into playable
 * sources. getInstance lazily creates the singleton, whose constructor builds the player and the
 * cache. play builds one source per URI through buildMediaSource, joins them into a
 * ConcatenatingMediaSource and prepares the given player. Each source reads through a
 * CacheDataSource backed by the static cache, so the cache has to be created by the constructor or
 * getSimpleCache before buildMediaSource runs. releasePlayer and stopPlayer drop the player, and
 * the next getExoPlayer call builds a fresh one.
 */
package com.xiaomi.mihomemanager.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.File;

public class ExoPlayerManager {
    /**
     * Declared volatile so that, with the double-checked locking in getInstance, other threads see
     * a fully constructed manager.
     */
    private volatile static ExoPlayerManager instance = null;
    private SimpleExoPlayer exoPlayer;
    /**
     * Static, so the static buildMediaSource can reach it; once created it stays set for the life
     * of the process.
     */
    private static SimpleCache downloadCache;

    private ExoPlayerManager() {
        //获取ExoPlayer实例
        if (exoPlayer == null) {
            exoPlayer = getSimpleExoPlayer();
        }
        //获取Cache实例
        if (downloadCache == null) {
            downloadCache = getSimpleCache();
        }
    }

    /**
     * The first unsynchronized check skips the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each building a manager.
     */
    public static ExoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (ExoPlayerManager.class) {
                if (instance == null) {
                    instance = new ExoPlayerManager();
                }
            }
        }
        return instance;
    }


    /**
     * @return ExoPlayer
     */
    public SimpleExoPlayer getExoPlayer() {
        if (exoPlayer == null) {
            exoPlayer = getSimpleExoPlayer();
        }
        return exoPlayer;
    }

    /**
     * @return ExoPlayer Cache
     */
    public SimpleCache getSimpleCache() {
        // Built only on first call. The cache lives in a "media" folder under the app cache
        // directory, and its index is kept through the database provider.
        if (downloadCache == null) {
            // 1 GiB, least recently used entries are evicted first
            LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(1073741824L);
            ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(MiHomeApp.getContext());
            downloadCache = new SimpleCache(new File(MiHomeApp.getContext().getCacheDir(), "media"), evictor, databaseProvider);
        }
        return downloadCache;
    }

    private SimpleExoPlayer getSimpleExoPlayer() {
        // Extension renderer mode ON lets extension decoders, if present, be used in addition to
        // the built-in renderers.
        DefaultRenderersFactory renderFactory = new DefaultRenderersFactory(MiHomeApp.getContext())
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // Buffering decisions come from ExoLoadControl instead of the default load control.
        SimpleExoPlayer simpleExoPlayer = new SimpleExoPlayer.Builder(MiHomeApp.getContext(), renderFactory).setLoadControl(new ExoLoadControl()).build();

        simpleExoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });

        return simpleExoPlayer;
    }

    /**
     * @param exoPlayer exoPlayer
     * @param uris      video list Uris
     */
    public void play(SimpleExoPlayer exoPlayer, Uri... uris) {
        // A null player, a null array or an empty array returns without touching the player, so
        // any current playback goes on.
        if (exoPlayer == null || uris == null || uris.length <= 0) {
            return;
        }
        // Sources keep the argument order. For example, two URIs give a two-item playlist that
        // plays back to back.
        MediaSource[] mediaSources = new MediaSource[uris.length];
        int i = 0;
        for (Uri uri : uris) {
            mediaSources[i++] = buildMediaSource(uri);
        }


        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(mediaSources);
        // Play-when-ready is set before prepare, so playback starts as soon as enough data is
        // buffered.
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.setMediaSource(concatenatingMediaSource);
        exoPlayer.prepare();
    }


    /**
     * @param uri video uri
     * @return MediaSource
     */
    public static MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(MiHomeApp.getContext(), "Mi Show");
        // Reads go through the cache first: data already in downloadCache is served from disk, and
        // other data is fetched by the default upstream factory.
        CacheDataSource.Factory factory = new CacheDataSource.Factory()
                .setCache(downloadCache)
                .setUpstreamDataSourceFactory(defaultDataSourceFactory);

        // only progressive streams are played through the local proxy
        String mp4proxyUrl = MiHomeApp.getProxy().getProxyUrl(uri.toString());

        // The type is inferred from the URI; for example, a path ending in .m3u8 gives HLS. Any
        // type not handled here throws IllegalStateException, which propagates out of play.
        int type = Util.inferContentType(uri);
        switch (type) {
            case 0: // DASH
                return new DashMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
            case 2: // HLS
                return new HlsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri));
            case 4: // other (progressive)
                // Progressive media is loaded from the proxy URL rather than from the original
                // URI.
                return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(mp4proxyUrl));
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Stop comes before release. Nulling the field makes the next getExoPlayer call build a new
     * player.
     */
    public void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    public void stopPlayer() {
        if (exoPlayer != null) {
            // Like releasePlayer, this releases the player and drops the reference, and the next
            // getExoPlayer builds a new one.
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Only source errors are inspected. The loop follows the getCause chain until it ends and
     * returns true if any link is a BehindLiveWindowException.
     */
    public static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable sourceException = e.getSourceException();
        while (sourceException != null) {
            if (sourceException instanceof BehindLiveWindowException) {
                return true;
            }
            sourceException = sourceException.getCause();
        }
        return false;
    }
}
