package com.galtetec.lrsmallsdk;

import android.annotation.IntDef;

import com.galtetec.lrsmallsdk.config.Constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 广告尺寸单位: Constants.UNIT_PX / UNIT_DP / UNIT_PER.
 */
@IntDef({Constants.UNIT_PX, Constants.UNIT_DP, Constants.UNIT_PER})
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface AdUnit {
}
