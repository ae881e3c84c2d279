/*
 * Turns a loosely typed argument map into a map of display strings for one body-composition
 * reading. calculate wraps calculateMetrics and turns any thrown error into an error map.
 * calculateMetrics reads and clamps the inputs, calls AlgorithmUtil.getBodyFatData, and replaces
 * raw values that are not positive and finite with fixed defaults. It then derives masses, a
 * standard weight, a body score and a stress index through the helpers, and the stress index takes
 * the body score as an input.
 */
package calmevo.scale;

import android.util.Log;

import cn.net.zalvotia.algorithmutil.AlgorithmUtil;
import cn.net.zalvotia.algorithmutil.BodyFatData;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * 按体脂算法 SDK 推导体测数据。
 *
 * 性别：男为 1，女为 0。
 */
public final class BodyMetricsCalculator {

    @NotNull
    public static final String TAG = "CalmevoBodyMetrics";
    @NotNull
    public static final BodyMetricsCalculator INSTANCE = new BodyMetricsCalculator();

    /**
     * Any exception from calculateMetrics comes back as a map with only error and message, so
     * callers must check the error key before reading results.
     */
    @NotNull
    public final Map<String, Object> calculate(@NotNull Map<String, ? extends Object> args) {
        try {
            return calculateMetrics(args);
        } catch (Throwable exception) {
            Log.e(TAG, "calculate failed: " + exception.getMessage(), exception);
            String message = exception.getMessage();
            return MapsKt.mapOf(
                    TuplesKt.to("error", "algorithm_failed"),
                    TuplesKt.to("message", message == null ? "" : message)
            );
        }
    }

    public final Map<String, Object> calculateMetrics(Map<String, ? extends Object> args) {
        Object weightValue = args.get("weightKg");
        Number weightNumber = weightValue instanceof Number ? (Number) weightValue : null;
        // validOrDefault maps a missing weight, NaN, infinity or a negative value to 0.0, which
        // the check below turns into invalid_weight.
        double weight = validOrDefault(weightNumber != null ? weightNumber.doubleValue() : 0.0, 0.0);
        Object heightValue = args.get("heightCm");
        Number heightNumber = heightValue instanceof Number ? (Number) heightValue : null;
        // intValue drops the fraction before clamping: 172.9 becomes 172, 300 becomes 250, and a
        // missing or non-numeric value becomes 170.
        int height = RangesKt.coerceIn(heightNumber != null ? heightNumber.intValue() : 170, 100, 250);
        Object ageValue = args.get("age");
        Number ageNumber = ageValue instanceof Number ? (Number) ageValue : null;
        int age = RangesKt.coerceIn(ageNumber != null ? ageNumber.intValue() : 30, 10, 99);
        Object maleValue = args.get("isMale");
        Boolean male = maleValue instanceof Boolean ? (Boolean) maleValue : null;
        // A missing or non-Boolean isMale counts as male. This 1 or 0 value also picks every
        // sex-specific default and threshold below.
        int sex = male != null ? (male ? 1 : 0) : 1;
        Object adcValue = args.get("adc");
        Number adcNumber = adcValue instanceof Number ? (Number) adcValue : null;
        Integer adcReading = adcNumber != null ? adcNumber.intValue() : null;
        int adc = adcReading != null && adcReading > 0 ? adcReading : 560;
        if (weight <= 0) {
            return MapsKt.mapOf(TuplesKt.to("error", "invalid_weight"));
        }
        // SDK exceptions give the same error map as calculate, while a null result gives an error
        // map without a message.
        BodyFatData data = null;
        try {
            data = AlgorithmUtil.getBodyFatData(sex, age, height, weight, adc, AlgorithmUtil.Option.FIRST);
        } catch (Throwable exception) {
            Log.e(TAG, "getBodyFatData failed: " + exception.getMessage(), exception);
            String message = exception.getMessage();
            return MapsKt.mapOf(
                    TuplesKt.to("error", "algorithm_failed"),
                    TuplesKt.to("message", message == null ? "" : message)
            );
        }
        if (data == null) {
            return MapsKt.mapOf(TuplesKt.to("error", "algorithm_failed"));
        }

        // Several defaults depend on sex. The BMI default is computed from the inputs: 70 kg at
        // 175 cm gives 70 / 3.0625 ≈ 22.86.
        double bodyFatRate = validOrDefault(data.getBodyFat(), sex == 1 ? 18.0 : 28.0);
        double muscleRate = validOrDefault(data.getMuscle(), sex == 1 ? 45.0 : 38.0);
        double proteinRate = validOrDefault(data.getProtein(), 16.0);
        double bmi = validOrDefault(data.getBmi(), weight / ((height / 100.0) * (height / 100.0)));
        int visceralLevel = intOrDefault(data.getVisceralFat(), 8);
        int bmr = intOrDefault(data.getBmr(), 1200);
        int physicalAge = intOrDefault((int) data.getBodyAge(), age);
        double boneMass = validOrDefault(data.getBone(), sex == 1 ? 2.8 : 2.2);
        double waterRate = validOrDefault(data.getWater(), 55.0);
        double subcutaneousRate = validOrDefault(data.getSubcutaneousFat(), 20.0);
        // Standard weight is BMI 22 at the clamped height: 175 cm gives 22 × 1.75 × 1.75 = 67.375.
        // At 70 kg and 20 % fat, fatMass is 14, fatFreeMass is 56, and weightControl formats
        // 67.375 − 70 as "-2.6".
        double standardWeight = 22.0 * (height / 100.0) * (height / 100.0);
        double fatMass = weight * bodyFatRate / 100;
        double muscleMass = weight * muscleRate / 100;
        double fatFreeMass = weight - fatMass;
        // Positive when the user is below the standard weight.
        double weightDelta = standardWeight - weight;
        int bodyScore = calculateBodyScore(bmi, bodyFatRate, visceralLevel, sex == 1);
        Pair<Integer, String> stressResult = calculateStressIndex(bmi, bodyFatRate, visceralLevel, bodyScore, sex == 1);

        // Every value is a string from String.format in the default locale, so the decimal
        // separator may be a comma. stressDisplay joins the index and level with a space.
        return MapsKt.mapOf(
                TuplesKt.to("weight", String.format("%.1f", weight)),
                TuplesKt.to("bmi", String.format("%.1f", bmi)),
                TuplesKt.to("bodyFatRate", formatPercent(bodyFatRate)),
                TuplesKt.to("muscleMass", String.format("%.1f", muscleMass)),
                TuplesKt.to("muscleRate", formatPercent(muscleRate)),
                TuplesKt.to("standardWeight", String.format("%.1f", standardWeight)),
                TuplesKt.to("weightControl", String.format("%+.1f", weightDelta)),
                TuplesKt.to("protein", formatPercent(proteinRate)),
                TuplesKt.to("obesityLevel", obesityLevel(bodyFatRate, sex == 1)),
                TuplesKt.to("boneMass", String.format("%.1f", boneMass)),
                TuplesKt.to("fatFreeWeight", String.format("%.1f", fatFreeMass)),
                TuplesKt.to("bodyScore", String.valueOf(bodyScore)),
                TuplesKt.to("bodyType", bodyType(bmi, bodyFatRate, sex == 1)),
                TuplesKt.to("stressIndex", String.valueOf(stressResult.getFirst().intValue())),
                TuplesKt.to("stressLevel", stressResult.getSecond()),
                TuplesKt.to("stressDisplay", stressResult.getFirst() + " " + stressResult.getSecond()),
                TuplesKt.to("waterContent", formatPercent(waterRate)),
                TuplesKt.to("physicalAge", String.valueOf(physicalAge)),
                TuplesKt.to("visceralFat", String.valueOf(visceralLevel)),
                TuplesKt.to("subcutaneousFat", formatPercent(subcutaneousRate)),
                TuplesKt.to("fatMass", String.format("%.1f", fatMass)),
                TuplesKt.to("bmr", String.valueOf(bmr))
        );
    }

    public final double validOrDefault(double value, double fallback) {
        // NaN fails both comparisons and infinity fails the first, so only finite positive values
        // pass.
        return Math.abs(value) <= Double.MAX_VALUE && value > 0.0 ? value : fallback;
    }

    public final int intOrDefault(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    /**
     * Zeros are trimmed before the decimal separator (a dot, or a comma in some locales), so
     * "20.0" becomes "20" and "18.5" is kept. The "%" is added only if it is not already present.
     */
    public final String formatPercent(double value) {
        // Trimming zeros stops at the separator, so "100.0" becomes "100." and then "100", keeping
        // the integer part's zeros.
        String text = StringsKt.trimEnd(
                StringsKt.trimEnd(String.format("%.1f", value), '0'),
                '.', ','
        );
        return StringsKt.contains(text, "%", false) ? text : text + "%";
    }

    /**
     * Checks run in order, so the lean test wins: a man at 10 % fat with BMI 30 is 偏瘦型, not 肥胖型.
     * Men's limits are 12, 21 and 26 %, women's 22, 31 and 36 %.
     */
    public final String bodyType(double bmi, double bodyFatRate, boolean male) {
        int obesityStage = male ? 26 : 36;
        if (bodyFatRate < (male ? 12 : 22) || bmi < 18.5) {
            return "偏瘦型";
        }
        if (bodyFatRate >= obesityStage || bmi >= 28) {
            return "肥胖型";
        }
        if (bodyFatRate >= (male ? 21 : 31) || bmi >= 24) {
            return "偏胖型";
        }
        return "标准型";
    }

    public final int calculateBodyScore(
            double bmi,
            double bodyFatRate,
            int visceralLevel,
            boolean male
    ) {
        // For a man at 20 % fat, BMI 24 and visceral level 12: 100 − 4.4 − 4.4 − 3.6 = 87.6, which
        // rounds to 88. The finiteness check comes first because roundToInt throws on NaN; a
        // non-finite score gives 80.
        double ideal = male ? 16.0 : 26.0;
        double score = 100.0
                - Math.abs(bodyFatRate - ideal) * 1.1
                - Math.abs(bmi - 22.0) * 2.2;
        if (visceralLevel > 10) {
            score -= (visceralLevel - 10) * 1.8;
        }
        return Math.abs(score) <= Double.MAX_VALUE ? RangesKt.coerceIn(MathKt.roundToInt(score), 60, 99) : 80;
    }

    public final String obesityLevel(
            double bodyFatRate,
            boolean male
    ) {
        // For men the bands are below 10 体重不足, 10 to under 12 偏瘦, 12 to under 26 正常, 26 to under
        // 30 偏胖, and 30 or more 肥胖. Women's limits are 10 points higher.
        double lean = male ? 12.0 : 22.0;
        double fat = male ? 26.0 : 36.0;
        if (bodyFatRate < lean - 2) {
            return "体重不足";
        }
        if (bodyFatRate < lean) {
            return "偏瘦";
        }
        if (bodyFatRate >= fat + 4) {
            return "肥胖";
        }
        if (bodyFatRate >= fat) {
            return "偏胖";
        }
        return "正常";
    }

    public final Pair<Integer, String> calculateStressIndex(
            double bmi,
            double bodyFatRate,
            int visceralLevel,
            int bodyScore,
            boolean male
    ) {
        double ideal = male ? 16.0 : 26.0;
        // With the body score example (score 88): 32 + 5 + 4 + 8.4 + 4.8 = 54.2, which rounds to
        // 54 and falls in 正常. Visceral levels count from above 9 here, one lower than in
        // calculateBodyScore.
        double raw = 32.0
                + Math.abs(bodyFatRate - ideal) * 1.25
                + Math.abs(bmi - 22.0) * 2.0
                + (visceralLevel > 9 ? (visceralLevel - 9) * 2.8 : 0.0)
                + (100 - bodyScore) * 0.4;
        int index = Math.abs(raw) <= Double.MAX_VALUE ? RangesKt.coerceIn(MathKt.roundToInt(raw), 1, 99) : 50;
        String level;
        if (index < 30) {
            level = "放松";
        } else if (index < 60) {
            level = "正常";
        } else if (index < 80) {
            level = "中等";
        } else {
            level = "偏高";
        }
        return TuplesKt.to(index, level);
    }
}
