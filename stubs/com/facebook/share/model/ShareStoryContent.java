// Stand-in for the Facebook SDK's story share content (sticker over a background).
package com.facebook.share.model;

public class ShareStoryContent extends ShareContent {
    private final SharePhoto stickerAsset;
    private final SharePhoto backgroundAsset;

    private ShareStoryContent(SharePhoto stickerAsset, SharePhoto backgroundAsset) {
        this.stickerAsset = stickerAsset;
        this.backgroundAsset = backgroundAsset;
    }

    /**
     * Sticker and background only; the SDK's builder also takes background colours and an
     * attribution link.
     */
    public static class Builder {
        private SharePhoto stickerAsset;
        private SharePhoto backgroundAsset;

        public Builder setStickerAsset(SharePhoto stickerAsset) {
            this.stickerAsset = stickerAsset;
            return this;
        }

        public Builder setBackgroundAsset(SharePhoto backgroundAsset) {
            this.backgroundAsset = backgroundAsset;
            return this;
        }

        public ShareStoryContent build() {
            return new ShareStoryContent(stickerAsset, backgroundAsset);
        }
    }
}
