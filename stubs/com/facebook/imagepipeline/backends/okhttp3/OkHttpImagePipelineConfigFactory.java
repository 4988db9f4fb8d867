// Stand-in for Fresco's OkHttp network backend (imagepipeline-okhttp3), which the registry does
// not serve: the pipeline it builds fetches pictures with Fresco's own network fetcher.
package com.facebook.imagepipeline.backends.okhttp3;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

public class OkHttpImagePipelineConfigFactory {
    public static ImagePipelineConfig.Builder newBuilder(Context context, OkHttpClient client) {
        return ImagePipelineConfig.newBuilder(context);
    }
}
