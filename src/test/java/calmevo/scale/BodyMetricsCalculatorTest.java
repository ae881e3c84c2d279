/*
 * Checks BodyMetricsCalculator.INSTANCE under Robolectric, both its map-in, map-out calculate and
 * its helper methods. Tests build inputs with person as a map of weightKg, heightCm, age, isMale
 * and adc. Results come back as a map of formatted strings, or as a single error entry. One test
 * compares calculate with AlgorithmUtil.getBodyFatData called directly; the others fix clamping,
 * fallbacks and band boundaries by exact values.
 */
package calmevo.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.net.zalvotia.algorithmutil.AlgorithmUtil;
import cn.net.zalvotia.algorithmutil.BodyFatData;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BodyMetricsCalculatorTest {
    private final BodyMetricsCalculator calc = BodyMetricsCalculator.INSTANCE;

    /**
     * Weight, height and age are Object, so a test can pass an int, a double or null and see how
     * calculate converts each one.
     */
    private static Map<String, Object> person(Object weight, Object height, Object age, boolean male, int adc) {
        Map<String, Object> m = new HashMap<>();
        m.put("weightKg", weight);
        m.put("heightCm", height);
        m.put("age", age);
        m.put("isMale", male);
        m.put("adc", adc);
        return m;
    }

    @Test
    public void calculateUsesTheAlgorithmLibrary() {
        // The man and the woman get different inputs, so the loop at the end can check that each
        // listed metric depends on the input. Both maps must have the same 22 keys.
        Map<String, Object> man = calc.calculate(person(70.0, 175, 30, true, 500));
        Map<String, Object> woman = calc.calculate(person(58.5, 162, 45, false, 620));
        assertEquals(22, man.size());
        assertEquals(man.keySet(), woman.keySet());
        // The library gets sex as 1 for male and 0 for female, with Option.FIRST. The expected
        // values come from the library itself, so this checks calculate's wiring and formatting
        // rather than fixed numbers.
        BodyFatData his = AlgorithmUtil.getBodyFatData(1, 30, 175, 70.0, 500, AlgorithmUtil.Option.FIRST);
        BodyFatData hers = AlgorithmUtil.getBodyFatData(0, 45, 162, 58.5, 620, AlgorithmUtil.Option.FIRST);
        assertEquals(calc.formatPercent(his.getBodyFat()), man.get("bodyFatRate"));
        assertEquals(calc.formatPercent(hers.getBodyFat()), woman.get("bodyFatRate"));
        // A constant answer of 18% for men or 28% for women fails here, even when it would format
        // like the library value.
        assertNotEquals("18%", man.get("bodyFatRate"));
        assertNotEquals("28%", woman.get("bodyFatRate"));
        // bmr is compared through String.valueOf, not formatPercent, so it carries no percent
        // sign.
        assertEquals(String.valueOf(his.getBmr()), man.get("bmr"));
        assertEquals(calc.formatPercent(hers.getSubcutaneousFat()), woman.get("subcutaneousFat"));
        for (String key : new String[] {"bmi", "muscleRate", "waterContent", "bmr", "visceralFat", "boneMass"}) {
            assertNotEquals(key, man.get(key), woman.get(key));
        }
    }

    @Test
    public void zeroOrMissingWeightIsInvalid() {
        Map<String, Object> invalid = Collections.singletonMap("error", "invalid_weight");
        // A weight of 0 and a map without weightKg both give exactly one entry,
        // error=invalid_weight, and no metrics.
        assertEquals(invalid, calc.calculate(person(0, 175, 30, true, 500)));
        assertEquals(invalid, calc.calculate(new HashMap<String, Object>()));
    }

    @Test
    public void fallbacksReplaceNonPositiveAndNonFiniteValues() {
        // validOrDefault falls back on 0, NaN and infinity and keeps a positive finite value.
        // intOrDefault falls back on 0. formatPercent drops a zero fraction, so 20.0 gives 20%,
        // while 18.5 keeps its decimal.
        assertEquals(5.0, calc.validOrDefault(0.0, 5.0), 0);
        assertEquals(5.0, calc.validOrDefault(Double.NaN, 5.0), 0);
        assertEquals(5.0, calc.validOrDefault(Double.POSITIVE_INFINITY, 5.0), 0);
        assertEquals(2.5, calc.validOrDefault(2.5, 5.0), 0);
        assertEquals(8, calc.intOrDefault(0, 8));
        assertEquals(3, calc.intOrDefault(3, 8));
        assertEquals("20%", calc.formatPercent(20.0));
        assertEquals("18.5%", calc.formatPercent(18.5));
    }

    @Test
    public void heightAndAgeAreTruncatedAndClamped() {
        // The expected values fit 22 × height² in metres. 90 cm gives 22.0, as 100 cm would. 300
        // cm gives 137.5, as 250 cm would. 175.9 cm gives 67.4, as 175 cm does (22 × 1.75² =
        // 67.375).
        assertEquals("22.0", calc.calculate(person(60.0, 90, 30, true, 500)).get("standardWeight"));
        assertEquals("137.5", calc.calculate(person(60.0, 300, 30, true, 500)).get("standardWeight"));
        assertEquals("67.4", calc.calculate(person(70.0, 175.9, 30, true, 500)).get("standardWeight"));
        // A missing height gives the same whole map as 170 cm. Age 5 matches age 10, and age 120
        // matches age 99, which are the age bounds.
        assertEquals(calc.calculate(person(70.0, 170, 30, true, 500)), calc.calculate(person(70.0, null, 30, true, 500)));
        assertEquals(calc.calculate(person(70.0, 175, 10, true, 500)), calc.calculate(person(70.0, 175, 5, true, 500)));
        assertEquals(calc.calculate(person(70.0, 175, 99, true, 500)), calc.calculate(person(70.0, 175, 120, true, 500)));
    }

    @Test
    public void bodyTypeAndObesityBands() {
        // The labels are thin type, obese type, slightly fat type and standard type. For
        // obesityLevel, a male goes from underweight at 9.9, thin at 11 and normal at 25.9 to
        // overweight at 26 and obese at 30. A female at 36 is still only overweight.
        assertEquals("偏瘦型", calc.bodyType(30, 10, true));
        assertEquals("肥胖型", calc.bodyType(22, 36, false));
        assertEquals("偏胖型", calc.bodyType(25, 18, true));
        assertEquals("标准型", calc.bodyType(22, 18, true));
        assertEquals("体重不足", calc.obesityLevel(9.9, true));
        assertEquals("偏瘦", calc.obesityLevel(11, true));
        assertEquals("正常", calc.obesityLevel(25.9, true));
        assertEquals("偏胖", calc.obesityLevel(26, true));
        assertEquals("肥胖", calc.obesityLevel(30, true));
        assertEquals("偏胖", calc.obesityLevel(36, false));
    }

    @Test
    public void bodyScoreAndStressBands() {
        // The score of 96 is passed on as calculateStressIndex's fourth argument, which returns a
        // Pair of index and label (normal, relaxed, moderate, high). A NaN first argument falls
        // back to a score of 80 and a stress index of 50.
        assertEquals(96, calc.calculateBodyScore(22.9, 18, 8, true));
        assertEquals(new Pair<>(38, "正常"), calc.calculateStressIndex(22.9, 18, 8, 96, true));
        assertEquals(89, calc.calculateBodyScore(22, 16, 16, true));
        assertEquals(60, calc.calculateBodyScore(40, 50, 20, false));
        assertEquals(99, calc.calculateBodyScore(22, 26, 1, false));
        assertEquals(80, calc.calculateBodyScore(Double.NaN, 18, 8, true));
        assertEquals(new Pair<>(28, "放松"), calc.calculateStressIndex(22, 16, 5, 110, true));
        assertEquals(new Pair<>(60, "中等"), calc.calculateStressIndex(22, 16, 19, 100, true));
        assertEquals(new Pair<>(91, "偏高"), calc.calculateStressIndex(22, 16, 30, 100, true));
        assertEquals(new Pair<>(50, "正常"), calc.calculateStressIndex(Double.NaN, 18, 8, 96, true));
    }
}
