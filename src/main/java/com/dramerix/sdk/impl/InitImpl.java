/*
 * Resolves three channel settings (key, channel id, game id) and reports through an InitCallback
 * whether all of them were found. A MetaConfig JSON takes priority when it is present; otherwise
 * the values come from ConfigUtil. Values that are found are saved through SpUtil. getDevInfo
 * later reads them back together with device and app data, so it reflects what the last successful
 * init stored. isUpdate is independent of init and only compares the app's version code against a
 * list of ranges.
 */
package com.dramerix.sdk.impl;

import com.dramerix.sdk.callback.InitCallback;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.config.Constants;
import com.dramerix.sdk.config.MetaConfig;
import com.dramerix.sdk.utils.AppUtils;
import com.dramerix.sdk.utils.DeviceUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.SpUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * SDK初始化
 */
public class InitImpl {

    /**
     * Created on the first getInstance call and then shared; the second null check inside the lock
     * stops two racing threads from each building an object.
     */
    private static InitImpl instance = null;
    /**
     * Holds the callback from the most recent init call. initSuccess and initError dereference it,
     * so it must be assigned before getChannelInfo runs, which is why init sets it first.
     */
    private InitCallback initCallback;

    private InitImpl() {
    }

    public static InitImpl getInstance() {
        if (instance == null) {
            synchronized (InitImpl.class) {
                if (instance == null) {
                    instance = new InitImpl();
                }
            }
        }
        return instance;
    }

    public void init(InitCallback callback) {
        initCallback = callback;
        getChannelInfo();
    }

    private void getChannelInfo() {
        String channelKey, channelId, gameId;

        // 元数据模式下
        if (MetaConfig.instance().getJson() != null) {
            LogUtil.i("on metaConfig file");
            // In MetaConfig mode the channel key is read from "appKey", the game id from
            // "packageId" and the channel id from "channelAdId".
            channelKey = MetaConfig.instance().getString("appKey");
            gameId = MetaConfig.instance().getString("packageId");
            channelId = MetaConfig.instance().getString("channelAdId");

        } else {
            // apk写死模式下
            LogUtil.i("on ConfigUtil file");
            channelKey = ConfigUtil.instance().getChannelKey();
            channelId = ConfigUtil.instance().getChannelId();
            gameId = ConfigUtil.instance().getGameId();
        }

        // 判断是否配置正确
        if (channelId != null && channelKey != null && gameId != null) {
            // Reached only when all three values are non-null; an empty string still passes this
            // check and is stored as is.
            SpUtil.put(SpUtil.CHANNEL_KEY, channelKey);
            SpUtil.put(SpUtil.CHANNEL_ID, channelId);
            SpUtil.put(SpUtil.GAME_ID, gameId);
            LogUtil.i("gameId :" + gameId);
            LogUtil.i("appKey :" + channelKey);
            LogUtil.i("channelId :" + channelId);
            initSuccess();
        } else {
            // One missing value is enough to fail, and nothing is written to SpUtil in that case,
            // so values from an earlier successful init stay in place.
            initError("meta-data parameter configuration error");
        }
    }

    /**
     * Builds a flat JSON object of game, channel, device and app fields; if any put throws, the
     * keys after it are skipped and the partly filled object is still returned as a string.
     */
    public String getDevInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_id", SpUtil.getGameId());
            jsonObject.put("channel_ad_id", SpUtil.getChannelId());
            jsonObject.put("client", "1");
            jsonObject.put("imei", SpUtil.getPhoneIMei());
            jsonObject.put("mac", DeviceUtils.getMacAddressFromIp());
            jsonObject.put("gadid", SpUtil.getGoogleADID());
            jsonObject.put("random_id", SpUtil.getPhoneRandomId());
            jsonObject.put("brand", SpUtil.getPhoneBrand());
            jsonObject.put("model", SpUtil.getPhoneModel());
            jsonObject.put("net_type", SpUtil.getPhoneNetType());
            jsonObject.put("game_version", AppUtils.getVersionName());
            jsonObject.put("language", AppUtils.getLanguage());
            jsonObject.put("sdk_version", Constants.SDK_VERSION);
            jsonObject.put("os_version", SpUtil.getPhoneApi());
            jsonObject.put("android_id", DeviceUtils.getAndroidId());
        } catch (Exception e) {
            e.getMessage();
        }
        return jsonObject.toString();
    }


    /**
     * strVersion lists inclusive version-code ranges as "a,b;c,d". For example, "10,5;20,30" with
     * version code 7 normalises the first pair to 5..7..10 and returns true. An entry that does
     * not split into exactly two parts ends the scan with false. Non-numeric text or a null
     * argument throws, is logged, and gives false.
     */
    public boolean isUpdate(String strVersion){
        try {
            int versionApp = AppUtils.getVersionCode();
            List<String> strings = Arrays.asList(strVersion.split(";"));

            for (String version : strings) {

                List<String> versionNumber = Arrays.asList(version.split(","));

                if (versionNumber.size() == 2) {

                    int versionOne = Integer.valueOf(versionNumber.get(0));
                    int versionTwo = Integer.valueOf(versionNumber.get(1));

                    // The two bounds may come in either order; start and end take the smaller and
                    // larger, so "10,5" and "5,10" are the same range.
                    int start = versionOne < versionTwo ? versionOne : versionTwo;
                    int end = versionOne > versionTwo ? versionOne : versionTwo;

                    if (start <= versionApp && versionApp <= end) {
                        return true;
                    }

                } else {
                    return false;
                }

            }
        }catch (Exception e){
            LogUtil.e("init update error: "+e.getMessage());
        }
        return false;
    }

    /**
     * Only called from getChannelInfo after init has set initCallback.
     */
    private void initError(String error){
        initCallback.onError(error);
    }

    private void initSuccess(){
        initCallback.onSuccess();
    }
}
