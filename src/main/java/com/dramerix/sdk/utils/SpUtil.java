/*
 * Stores SDK and device values in one private SharedPreferences file through typed getters and
 * setters built on the generic put and get. put picks the typed write from the value's runtime
 * type, and get picks the typed read from the default's type, so a key must be read back with a
 * default of the same type it was written with. Device identifiers are fetched from DeviceUtils
 * and cached on first need, and every write is flushed through the nested compat class, which
 * prefers apply and falls back to commit.
 */
package com.dramerix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.config.Constants;

import java.lang.reflect.Method;

/**
 * * 名称：SpUtil
 * <br> 描述：SharedPrefernce工具类
 */
public class SpUtil {
    private static final String TAG = Constants.SDK_TAG;
    /**
     * Sp的文件名称
     */
    private static final String DATA_KEY = TAG + "_game_hw_info";
    /**
     * Every key carries the SDK tag as a prefix so all entries share one namespace in the file;
     * these four are public so callers can pass them straight to put, get, contains or remove.
     */
    public static final String GAME_ID = TAG + "_game_id";
    public static final String CHANNEL_KEY = TAG + "_channel_key";
    public static final String CHANNEL_ID = TAG + "_channel_id";
    public static final String PERMISSION_CAMERA = TAG + "_permission_camera";

    private static final String PHONE_BRAND = TAG + "_branssd";
    private static final String PHONE_MODEL = TAG + "_model";
    private static final String PHONE_IMEI = TAG + "_iMei";
    private static final String PHONE_MAC = TAG + "_mac";
    private static final String PHONE_API = TAG + "_sdk_version";
    private static final String PHONE_RANDOM_ID = TAG + "_randomId";

    private static final String USER_ID = TAG + "_user_id";
    private static final String SDK_TOKEN = TAG + "_sdk_token";
    private static final String PAY_KEY = TAG + "_pay_key";
    private static final String GOOGLE_AD_ID = TAG + "_google_ad_id";

    private static final String FACEBOOK_NICK_NAME = TAG + "_facebook_nike_name";


    private SpUtil() {

    }

    public static void setUserId(String userId) {
        put(USER_ID, userId);
    }

    public static String getUserId() {
        return (String) get(USER_ID, "");
    }

    public static String getSdkToken() {
        return (String) get(SDK_TOKEN, "");
    }

    public static void setSdkToken(String sdkToken) {
        put(SDK_TOKEN, sdkToken);
    }

    public static String getPayKey() {
        return (String) get(PAY_KEY, "");
    }

    public static void setPayKey(String payKey) {
        put(PAY_KEY, payKey);
    }

    public static String getGoogleADID() {
        return (String) get(GOOGLE_AD_ID, "");
    }

    public static void setGoogleADID(String googleADID) {
        put(GOOGLE_AD_ID, googleADID);
    }


    public static void setFacebookNickName(String nickName) {
        put(FACEBOOK_NICK_NAME, nickName);
    }

    public static String getFacebookNickName() {
        return (String) get(FACEBOOK_NICK_NAME, "");
    }


    public static String getGameId() {
        return (String) get(GAME_ID, "");
    }

    public static String getChannelId() {
        return (String) get(CHANNEL_ID, "");
    }

    /**
     * A channel key saved under CHANNEL_KEY wins; otherwise the key from the config is returned,
     * though the config lookup runs on every call either way.
     */
    public static String getAppKey() {
        String appKey = ConfigUtil.instance().getChannelKey();
        return (String) get(CHANNEL_KEY, appKey);
    }

    public static String getPhoneBrand() {
        String brand = DeviceUtils.getManufacturer();
        return (String) get(PHONE_BRAND, brand);
    }

    public static String getPhoneModel() {
        String model = DeviceUtils.getModel();
        return (String) get(PHONE_MODEL, model);
    }

    /**
     * Because the default is an Integer, get uses getInt, so any value stored here must be an int;
     * with nothing stored, the running device's API level is returned.
     */
    public static int getPhoneApi() {
        Integer sdkInt = Build.VERSION.SDK_INT;
        return (Integer) get(PHONE_API, sdkInt);
    }

    /**
     * Read-through cache: a missing or empty stored value triggers a fresh DeviceUtils lookup that
     * is then saved, so an empty lookup result is retried on the next call.
     */
    public static String getPhoneIMei() {
        String iMei = (String) get(PHONE_IMEI, "");
        if (!contains(PHONE_IMEI) || TextUtils.isEmpty(iMei)) {
            iMei = DeviceUtils.getIMei();
            put(PHONE_IMEI, iMei);
        }
        return iMei;
    }

    /**
     * Same read-through caching as getPhoneIMei, under PHONE_MAC.
     */
    public static String getPhoneMac() {
        String mac = (String) get(PHONE_MAC, "");
        if (!contains(PHONE_MAC) || TextUtils.isEmpty(mac)) {
            mac = DeviceUtils.getMac();
            put(PHONE_MAC, mac);
        }
        return mac;
    }

    /**
     * Same pattern; once a non-empty id is stored, later calls return it instead of asking
     * DeviceUtils for a new one.
     */
    public static String getPhoneRandomId() {
        String randomId = (String) get(PHONE_RANDOM_ID, "");
        if (!contains(PHONE_RANDOM_ID) || TextUtils.isEmpty(randomId)) {
            randomId = DeviceUtils.getRandomId();
            put(PHONE_RANDOM_ID, randomId);
        }
        return randomId;
    }


    public static String getPhoneNetType() {
        return NetUtils.getNetType();
    }


    /**
     * Opened on each call from the application context, in private mode.
     */
    private static SharedPreferences getSpInstance() {
        return AppUtils.getContext().getSharedPreferences(DATA_KEY, Context.MODE_PRIVATE);
    }

    /**
     * 是否包含某个Key
     *
     * @param key Key
     * @return 是否包含
     */
    public static boolean contains(String key) {
        SharedPreferences sp = getSpInstance();
        return sp.contains(key);
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param key Key
     */
    public static void remove(String key) {
        SharedPreferences sp = getSpInstance();
        // Editing only when the key exists skips an empty write for keys that are absent.
        if (sp.contains(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * 方法描述：存储
     *
     * @param key    Key
     * @param object 对象
     */
    public static void put(String key, Object object) {
        SharedPreferences sp = getSpInstance();
        SharedPreferences.Editor editor = sp.edit();
        // Type checks run in this order; any other non-null object, e.g. a Double 1.5, falls
        // through to toString and is stored as the String "1.5", so it must be read with a String
        // default.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.putString(key, null);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 方法描述：按默认值的类型获取值
     *
     * @param key           Key
     * @param defaultObject 对象
     * @return key值对应的值
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSpInstance();
        // get(GAME_ID, "") returns "" when the key is absent, while a stored value of another type
        // makes the typed SharedPreferences getter throw ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of any other type, returns null without reading the file.
        return null;
    }


    /**
     * SharedPreference兼容类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class is first used; stays null if the lookup fails.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return Method
         */
        private static Method findApplyMethod() {
            Method method = null;
            try {
                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                // A missing apply method is swallowed so the class still loads and writes fall
                // back to commit.
                method = clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return method;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor SharedPreferences.Editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                // apply queues the disk write asynchronously; if it is unavailable or invoking it
                // throws, the synchronous commit below runs instead.
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {

            }
            editor.commit();
        }
    }
}
