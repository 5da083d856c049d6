/*
 * Holds the shared string keys and integer codes that tie the app's components together. These are
 * intent actions and extras addressed to the mock-location service, a preference key for the first
 * launch, Message.what codes for the activities' handlers, and time-unit factors.
 * BatteryLevelReceiver sets ACTION_START_SERVICE_CONTINUOUS or ACTION_PAUSE_SERVICE and several
 * EXTRA_* keys on its service intent. MainActivity and MoreAppsActivity use CODE_FIND_ADDRESS_FAIL
 * and CODE_GET_MORE_APPS_FAILED as handler message codes.
 */
package com.ralvovo.locations;

/**
 * Every member is a static constant, so the class is used only through its field names and never
 * needs an instance.
 */
public final class AppUtils {
    public static final String LOCATION_PROVIDER = "fused";

    // Lưu key cho action đc gửi cho SendMockLocationService
    public static final String ACTION_START_SERVICE_ONCE = "com.wapfalse.location.ACTION_START_SERVICE_ONCE";
    public static final String ACTION_START_SERVICE_CONTINUOUS = "com.wapfalse.location.ACTION_START_SERVICE_CONTINUOUS";
    public static final String ACTION_PAUSE_SERVICE = "com.wapfalse.location.ACTION_PAUSE_SERVICE";
    public static final String ACTION_STOP_SERVICE = "com.wapfalse.location.ACTION_STOP_SERVICE";
    public static final String ACTION_UPDATE_MOCK_LOCATION = "com.wapfalse.location.ACTION_UPDATE_MOCK_LOCATION";

    // Lưu Key cho các giá trị đc gửi cho SendMockLocationService
    public static final String EXTRA_SEND_INTERVAL = "com.wapfalse.location.EXTRA_SEND_INTERVAL";
    public static final String EXTRA_LOCATION_DATA = "com.wapfalse.location.EXTRA_LOCATION_DATA";
    public static final String EXTRA_LONGITUDE = "com.wapfalse.location.EXTRA_LONGITUDE";
    public static final String EXTRA_LATITUDE = "com.wapfalse.location.EXTRA_LATITUDE";
    public static final String EXTRA_PAUSE_VALUE = "com.wapfalse.location.EXTRA_PAUSE_VALUE";

    public static final String SEND_MOCK_LOCATION_SERVICE_PAUSED = "com.wapfalse.location.SEND_MOCK_LOCATION_SERVICE_PAUSED";
    public static final String SEND_MOCK_LOCATION_SERVICE_RUNNING = "com.wapfalse.location.SEND_MOCK_LOCATION_SERVICE_RUNNING";
    public static final String PICK_LOCATION_ACTIVITY_RUNNING = "com.wapfalse.location.PICK_LOCATION_ACTIVITY_RUNNING";

    /**
     * Default-preferences key for the first-launch flag. MainActivity reads it with a default of
     * true, so the app counts as a first start until setAppFirstStart writes false.
     */
    public static final String APP_FIRST_START = "com.wapfalse.location.APP_FIRST_START";

    public static final int INJECTION_INTERVAL = 5;

    /*
        Decode code nhận đc từ SendMockLocationService
     */
    public static final String ACTION_SERVICE_MESSAGE = "com.wapfalse.location.ACTION_SERVICE_MESSAGE";

    /**
     * Plain ints passed as Message.what or as extras and matched in switch statements by the
     * receiving handler.
     */
    public static final int CODE_CONNECTION_FAILED = -1;
    public static final int CODE_CONNECTED = 1;
    public static final int CODE_DISCONNECTED = 0;
    public static final int CODE_GET_MORE_APPS_FAILED = -2;
    public static final int CODE_SERVICE_STOPPED = -3;
    public static final int CODE_SERVICE_RUNNING = -2;
    public static final int CODE_SERVICE_STARTED = 2;
    public static final int CODE_SERVICE_FINISHED = 3;
    public static final int CODE_SERVICE_PAUSED = 4;
    public static final int CODE_FIND_ADDRESS_FAIL = 5;

    /**
     * Extra key for a Google Play services error code. MainActivity treats a missing value or 0 as
     * no error.
     */
    public static final String EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE = "com.wapfalse.location.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE";
    public final static String KEY_EXTRA_CODE1 = "com.wapfalse.location.KEY_EXTRA_CODE1";
    public final static String KEY_EXTRA_CODE2 = "com.wapfalse.location.KEY_EXTRA_CODE2";

    /**
     * Declared long so that products such as seconds * MILLISECONDS_PER_SECOND are computed in
     * long arithmetic. MainActivity turns a resource value of 30 into 30000 ms this way.
     */
    public final static long NANOSECONDS_PER_SECOND = 1000000000;
    public final static long MILLISECONDS_PER_SECOND = 1000;
    public final static long NANOSECONDS_PER_MILLISECOND = 1000000;

    /**
     * Holds the same string as KEY_EXTRA_CODE1, so an extra put under either name is read back
     * under the other.
     */
    public final static String KEY_EXTRA_CODE = "com.wapfalse.location.KEY_EXTRA_CODE1";

    public final static String STATE_SERVICE_RUNNING = "com.wapfalse.location.STATE_SERVICE_RUNNING";
    public final static String STATE_SERVICE_PAUSED = "com.wapfalse.location.STATE_SERVICE_PAUSED";
    public final static String STATE_SERVICE_STARTED = "com.wapfalse.location.STATE_SERVICE_STARTED";
    public final static String STATE_SERVICE_STOPED = "com.wapfalse.location.STATE_SERVICE_STOPED";

    public final static String STATE_SERVICE = "com.wapfalse.location.STATE_SERVICE";
}
