// Stand-in for the Facebook SDK's share result type.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
