package app.player3

import android.content.Context
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import okhttp3.OkHttpClient

/** Builds the inline player and its sources: streams over the player's OkHttp client, local files directly. */
object PlayerFactory {
    fun createDataSourceFactory(context: Context, client: OkHttpClient): DataSource.Factory =
        DefaultDataSourceFactory(context, OkHttpDataSource.Factory(client))

    fun createPlayer(context: Context?, trackSelector: TrackSelector): SimpleExoPlayer =
        SimpleExoPlayer.Builder(context!!).setTrackSelector(trackSelector).build()
}
