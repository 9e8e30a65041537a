/*
 * Sorting with this comparator puts files whose type comes earlier in the supplied list first and
 * blank or unlisted types last; ties fall to pixel area and then to bitrate, smaller first.
 */
package com.belbelix.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.vastparser.model.MediaFile;

import java.util.Comparator;
import java.util.List;

/**
 * Orders media files by supported type, then by area, then by bitrate.
 */
class MediaFileComparator implements Comparator<MediaFile> {

    @NonNull private final List<String> supportedMediaTypes;

    MediaFileComparator(@NonNull List<String> supportedMediaTypes) {
        this.supportedMediaTypes = supportedMediaTypes;
    }

    /**
     * Missing or non-numeric attributes count as 0, since parseInt throws NumberFormatException on
     * null as well as on bad text.
     */
    private static int parseMediaField(@Nullable String value) {
        int parsedValue = 0;
        try {
            parsedValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // not interested in parse exceptions
        }
        return parsedValue;
    }

    @Override
    public int compare(MediaFile lhs, MediaFile rhs) {


        int lhsType = compareType(lhs.getType());
        int rhsType = compareType(rhs.getType());

        if (lhsType < rhsType) return -1;
        if (lhsType > rhsType) return 1;


        // Area is width times height, e.g. 1280x720 gives 921600 against 640x360's 230400, so the
        // 640x360 file sorts first.
        final int lhsSum = parseMediaField(lhs.getWidth()) * parseMediaField(lhs.getHeight());
        final int rhsSum = parseMediaField(rhs.getWidth()) * parseMediaField(rhs.getHeight());

        if (lhsSum == rhsSum) {
            final int lhsBitrate = parseMediaField(lhs.getBitrate());
            final int rhsBitrate = parseMediaField(rhs.getBitrate());

            return lhsBitrate == rhsBitrate ? 0 : lhsBitrate - rhsBitrate;
        }

        return lhsSum - rhsSum;

    }

    /**
     * Priority is the type's index in the supported list, e.g. with [video/mp4, video/webm] mp4
     * gives 0 and webm 1; blank or unlisted types get Integer.MAX_VALUE and sort after both.
     */
    int compareType(String implType) {
        int typePriority;
        if (TextUtils.isEmpty(implType)) {
            typePriority = Integer.MAX_VALUE;
        } else {
            typePriority = supportedMediaTypes.indexOf(implType);
            if (typePriority < 0) {
                typePriority = Integer.MAX_VALUE;
            }
        }
        return typePriority;
    }
}
