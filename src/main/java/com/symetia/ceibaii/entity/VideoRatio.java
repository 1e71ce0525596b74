/*
 * Restricts ints annotated @VideoRatio to four consecutive codes, 0 to 3; SOURCE retention means
 * only compile-time tools see the restriction.
 */
package com.symetia.ceibaii.entity;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({VideoRatio.SCALE_4MATCH_3, VideoRatio.SCALE_16MATCH_9,
        VideoRatio.SCALE_ADAPTIVE, VideoRatio.SCALE_ORIGINAL})
@Retention(RetentionPolicy.SOURCE)
public @interface VideoRatio {
    int SCALE_4MATCH_3 = 0;
    int SCALE_16MATCH_9 = 1;
    int SCALE_ADAPTIVE = 2;
    int SCALE_ORIGINAL = 3;
}
