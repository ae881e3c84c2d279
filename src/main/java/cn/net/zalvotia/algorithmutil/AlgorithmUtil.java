/*
 * Loads the native algorithm library once, when the class initialises, and exposes one native call
 * that returns body composition figures as a BodyFatData.
 */
package cn.net.zalvotia.algorithmutil;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlgorithmUtil {
    public static final String TAG = "AlgorithmUtil";

    static {
        try {
            System.loadLibrary("algorithm-lib");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "Not found algorithm lib.");
        }
    }

    public static native BodyFatData getBodyFatData(int sex, int age, int height,
                                                    double weight, int imp, int calculationCode);

    @Retention(RetentionPolicy.SOURCE)
    public @interface Option {
        int FIRST = 0;
        int SECOND = 1;

    }
}
