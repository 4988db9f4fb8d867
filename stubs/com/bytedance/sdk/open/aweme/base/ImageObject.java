// Stand-in for the TikTok OpenSDK's shared images (local file paths).
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
