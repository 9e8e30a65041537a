/*
 * Lists VAST error codes, each with its numeric value, and builds error-report URLs by putting
 * that number into the [ERRORCODE] macro of each given URL template.
 */
package com.belbelix.sdk.vastparser;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum ErrorCodes {

    XML_PARSING_ERROR(100),
    VAST_VALIDATION(101),
    VIDEO_DURATION(202),
    VIDEO_SIZE(203),
    VAST_TIMEOUT(301),
    VAST_WRAPPER_LIMIT(302),
    NO_ADS(303),
    NOT_FOUND_SUPPORTED_MEDIA_FILE(403),
    VIDEO_PLAYER_CANNOT_PLAY(405),
    UNABLE_TO_FIND_COMPANION_AD_SUPPORTED_RESOURCE(604),

    UNDEFINED(900);

    private final int code;

    ErrorCodes(int code) {
        this.code = code;
    }

    /**
     * Returns null for a null list, drops null or empty entries and replaces every [ERRORCODE]
     * occurrence, so "e?c=[ERRORCODE]" with NO_ADS becomes "e?c=303"; the input list is left as it
     * is.
     */
    public static List<String> getURLs(List<String> errorURLs, @NonNull ErrorCodes errorCode) {
        List<String> urls = null;
        if (null != errorURLs) {
            urls = new ArrayList<>();
            for (String s : errorURLs) {
                if (!TextUtils.isEmpty(s)) {
                    urls.add(s.replace("[ERRORCODE]", Integer.toString(errorCode.code)));
                }
            }
        }
        return urls;
    }

    public int getCode() {
        return code;
    }
}
