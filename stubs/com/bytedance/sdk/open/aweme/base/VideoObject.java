// Stand-in for the TikTok OpenSDK's shared videos (local file paths).
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
