/*
 * Starts the system image picker and resolves the picked image to a file path. The chosen Uri
 * lives in the instance, so openAlbum, isSuccess and getPhotoPath must all go to the same object,
 * in that order. The activity has to pass its onActivityResult arguments to isSuccess.
 */
package com.dramerix.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册选取图片
 */
public class PhotoUtils {

    /**
     * Request code that isSuccess matches, so other results delivered to the same activity are
     * ignored.
     */
    private static final int REQUEST_ALBUM = 1101;

    private final Activity activity;
    private Uri photoUri;

    private PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new object on every call; instances are not shared.
     */
    public static PhotoUtils getInstance(Activity activity) {
        return new PhotoUtils(activity);
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 是否为相册选图成功的返回，成功时记下所选图片
     */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        // All four checks must pass. A canceled pick or an empty result leaves photoUri unchanged
        // and returns false.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            photoUri = data.getData();
            return true;
        }
        return false;
    }

    /**
     * 所选图片的文件路径
     */
    public String getPhotoPath() {
        // Precondition: isSuccess has returned true on this instance, since photoUri is set only
        // there. Content Uris are looked up in MediaStore's DATA column.
        if ("content".equals(photoUri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(photoUri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // The cursor is closed on every path, including a return from inside the try.
                    cursor.close();
                }
            }
        }
        // Used for non-content Uris, and when the query gives no cursor or no row; a file Uri
        // yields its path directly.
        return photoUri.getPath();
    }
}
