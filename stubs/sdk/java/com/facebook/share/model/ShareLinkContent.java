// Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with quote and hashtag.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {

    private final String quote;
    private final ShareHashtag shareHashtag;

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl);
        quote = builder.quote;
        shareHashtag = builder.shareHashtag;
    }

    public String getQuote() {
        return quote;
    }

    /**
     * Only link content carries a hashtag in this stub, while the SDK puts getShareHashtag on
     * ShareContent for every content type.
     */
    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public static class Builder {

        private Uri contentUrl;
        private String quote;
        private ShareHashtag shareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
