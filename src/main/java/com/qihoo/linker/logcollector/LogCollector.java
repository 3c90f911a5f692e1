package com.qihoo.linker.logcollector;

import android.content.Context;

import com.qihoo.linker.logcollector.core.CollectorManager;
import com.qihoo.linker.logcollector.model.ParamStore;
import com.qihoo.linker.logcollector.util.DebugConfig;
import com.qihoo.linker.logcollector.util.Logger;

public class LogCollector {
    private static final String TAG = LogCollector.class.getName();

    /** if initialized */
    private static boolean initialized = false;

    /** the url that collected logs are posted to */
    private static String uploadUrl;

    /** context */
    private static Context mContext;

    private static ParamStore extraParams;

    /**
     * Only the first call with a non-null context takes effect. Later calls are ignored, so uploadUrl
     * and extraParams cannot be replaced. A null context leaves the collector uninitialized, so a
     * later call can still succeed.
     */
    public static void initialize(Context mContext, String uploadUrl, ParamStore extraParams) {
        if (mContext != null && !initialized) {
            LogCollector.uploadUrl = uploadUrl;
            LogCollector.mContext = mContext;
            LogCollector.extraParams = extraParams;
            CollectorManager.getInstance(mContext).init();
            // if initialized
            initialized = true;
        }
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static ParamStore getExtraParams() {
        return extraParams;
    }

    /**
     * Enables or disables debug logging.
     *
     * @param debugMode
     */
    public static void setDebugMode(boolean debugMode) {
        // Both flags are set together so that DebugConfig and Logger stay in step.
        DebugConfig.DEBUG = debugMode;
        Logger.debugEnabled = debugMode;
    }
}
