/*
 * Plays the images under the assets folder splash_images one after another in sorted name order,
 * fading each in, and then opens WebActivity and finishes. Each image is decoded on a pool thread,
 * and the result is posted back to the UI thread. currentSplashNum is the shared index, raised on
 * the UI thread after each image. The end of the fade either loads the next image or finishes.
 * With no images, WebActivity opens at once.
 */
package com.dramerix.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.dramerix.sdk.thread.ThreadPoolProxyFactory;
import com.dramerix.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends Activity {

    private Activity context;
    private ImageView imgSplash;
    private List<String> imgPaths = new ArrayList<>();
    private int currentSplashNum = 0;
    private AnimationSet contentAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setImgSplash();
        // The list is empty when the folder is missing, empty, or could not be listed.
        if (imgPaths.size() == 0) {
            LogUtil.i("no splash files...");
            loadSplashFinish();
        } else {
            currentSplashNum = 0;
            startLoad();
        }
    }

    /**
     * 设置画面
     */
    private void setImgSplash() {
        RelativeLayout layoutContent = new RelativeLayout(context);
        layoutContent.setBackgroundColor(Color.BLACK);
        imgSplash = new ImageView(context);
        imgSplash.setScaleType(ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imgParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutContent.addView(imgSplash, imgParams);
        getSplashFiles();
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setContentView(layoutContent, layoutParams);
    }

    /**
     * 获取全屏幕图开机页文件
     */
    private void getSplashFiles() {
        LogUtil.i("get splash files...");
        String assetDir = "splash_images";
        // Starts as an empty array so that a failed listing leaves the sort and loop with nothing
        // to do.
        String[] assetPaths = new String[0];
        try {
            assetPaths = getAssets().list(assetDir);
        } catch (IOException e) {
            e.getMessage();
        }
        // The sort is by string order, so "10.png" comes before "2.png".
        Arrays.sort(assetPaths);
        for (String img : assetPaths) {
            imgPaths.add(assetDir + "/" + img);
        }
    }

    private void startLoad() {
        LogUtil.i("loading ：" + currentSplashNum);
        // Decoding runs off the UI thread. The index read here is still the current one, because
        // it is raised only later inside the posted UI runnable.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream stream = context.getAssets().open(
                            imgPaths.get(currentSplashNum));
                    // decodeStream returns null for data it cannot decode. The check below then
                    // keeps the previous bitmap on screen while the index still advances.
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                imgSplash.setImageBitmap(bitmap);
                            }
                            // The index is raised before the fade starts so that the end listener
                            // can compare it with the count. After image 3 of 3, the index is 3,
                            // which equals size(), so the splash finishes.
                            currentSplashNum++;
                            showContentViewAnim();
                        }
                    });
                } catch (IOException e) {
                    e.getMessage();
                    // A splash image that cannot be read is skipped so that the splash still ends.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentSplashNum++;
                            showContentViewAnim();
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置界面AlphaAnimation动画
     */
    private void showContentViewAnim() {
        // The AnimationSet and its listener are built once and reused for every image.
        if (this.contentAnimation == null) {
            // Each image fades from 0.51 to full opacity over 2.5 seconds, slowing toward the end.
            AlphaAnimation contentAlphaAnimation = new AlphaAnimation(0.51F,
                    1.0F);
            contentAlphaAnimation
                    .setInterpolator(new DecelerateInterpolator());
            contentAlphaAnimation.setDuration(2500L);

            this.contentAnimation = new AnimationSet(false);
            this.contentAnimation.addAnimation(contentAlphaAnimation);

            this.contentAnimation.setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (currentSplashNum == imgPaths.size()) {
                        loadSplashFinish();
                    } else {
                        startLoad();
                    }
                }
            });
        }
        imgSplash.setVisibility(View.VISIBLE);
        imgSplash.startAnimation(this.contentAnimation);
    }

    /**
     * 开机画面播放完成后执行
     */
    private void loadSplashFinish() {
        LogUtil.i("enter game...");
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        startActivity(intent);
        this.finish();
        // Passing 0 for both animations removes the transition when switching to WebActivity.
        overridePendingTransition(0, 0);
    }
}
