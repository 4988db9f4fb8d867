// Stand-in for Play Core's in-app review ReviewInfo: the token of one review flow. The Play Store
// can't be had here, so no ReviewManager of the stand-in ever hands one out.
package com.google.android.play.core.review;

public final class ReviewInfo {
    private ReviewInfo() {
    }
}
