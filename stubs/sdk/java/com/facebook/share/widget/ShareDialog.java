// Stand-in for the Facebook SDK's ShareDialog: starts the share screen and reads its result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/** Sharing through a screen started for result; the result comes back via a CallbackManager. */
public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_HASHTAG = "hashtag";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Only link content can be shown. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(EXTRA_QUOTE, link.getQuote());
            if (link.getShareHashtag() != null) {
                intent.putExtra(EXTRA_HASHTAG, link.getShareHashtag().getHashtag());
            }
        }
        // This stub starts a plain action Intent with a fixed request code, whereas the SDK opens
        // the Facebook app or falls back to a web dialog it hosts itself. Whatever answers this
        // Intent must send back the post_id extra for registerCallback to report it.
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    public void show(ShareContent content) {
        show(activity, content);
    }

    /** OK succeeds with the "post_id" extra (or null); CANCELED cancels; anything else fails. */
    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) manager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(new Sharer.Result(
                                data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else {
                        callback.onError(new FacebookException("Share failed: resultCode " + resultCode));
                    }
                });
    }
}
