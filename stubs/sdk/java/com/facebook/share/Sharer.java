// Stand-in for the Facebook SDK's Sharer: holds the share Result type.
package com.facebook.share;

public interface Sharer {

    /** Outcome of a successful share; the post id may be null. */
    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
