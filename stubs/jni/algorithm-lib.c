/* Stand-in for the maker's native body-composition library "algorithm-lib" (JNI side of AlgorithmUtil). */
#include <jni.h>

static double clampd(double v, double lo, double hi) { return v < lo ? lo : (v > hi ? hi : v); }

static int roundi(double v) { return (int) (v < 0 ? v - 0.5 : v + 0.5); }

static void setD(JNIEnv *env, jclass c, jobject o, const char *name, double v) {
    (*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, name, "D"), v);
}

static void setI(JNIEnv *env, jclass c, jobject o, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
}

/*
 * sex: 1 male, 0 female; height in cm; weight in kg; imp: impedance in ohms;
 * calculationCode: AlgorithmUtil.Option.FIRST (0) blends the BMI estimate with the impedance
 * estimate, SECOND (1) uses the impedance estimate alone. Rates are percent of body weight.
 */
JNIEXPORT jobject JNICALL Java_cn_net_zalvotia_algorithmutil_AlgorithmUtil_getBodyFatData(
        JNIEnv *env, jclass cls, jint sex, jint age, jint height, jdouble weight, jint imp,
        jint calculationCode) {
    if (!(weight > 0) || height <= 0 || imp <= 0 || (calculationCode != 0 && calculationCode != 1))
        return NULL;
    int male = sex == 1;
    double h = height / 100.0, h2r = (double) height * height / imp;
    double bmi = weight / (h * h);
    /* Deurenberg (1991): fat % from BMI, age and sex. */
    double fatBmi = 1.2 * bmi + 0.23 * age - 10.8 * male - 5.4;
    /* Kyle (2001) fat-free mass from impedance, reactance taken as a tenth of the resistance. */
    double ffmImp = -4.104 + 0.518 * h2r + 0.231 * weight + 0.013 * imp + 4.229 * male;
    double fatImp = 100.0 * (1.0 - ffmImp / weight);
    double fat = clampd(calculationCode == 0 ? (fatBmi + fatImp) / 2 : fatImp, 3.0, 60.0);
    double ffm = weight * (1.0 - fat / 100.0);
    double water = 0.73 * ffm;               /* hydration of fat-free mass */
    double bone = 0.05 * ffm;                /* bone mineral */
    double protein = ffm - water - bone;     /* the dry, non-mineral rest */
    /* Janssen (2000) skeletal muscle mass from impedance. */
    double muscle = clampd(0.401 * h2r + 3.825 * male - 0.071 * age + 5.102, 0.0, ffm);
    double ideal = male ? 16.0 : 26.0;
    int bmr = roundi(10.0 * weight + 6.25 * height - 5.0 * age + (male ? 5 : -161));
    int visceral = (int) clampd(roundi(bmi - 16 + (age - 20) * 0.1 + (fat - ideal) * 0.3), 1, 30);
    double bodyAge = clampd(age + (fat - ideal) * 0.5, 10, 99);
    int bodyType = bmi < 18.5 ? 0 : bmi < 24 ? 1 : bmi < 28 ? 2 : 3;

    jclass c = (*env)->FindClass(env, "cn/net/zalvotia/algorithmutil/BodyFatData");
    if (c == NULL) return NULL;
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    if (o == NULL) return NULL;
    setD(env, c, o, "bmi", bmi);
    setD(env, c, o, "bodyFat", fat);
    setD(env, c, o, "bone", bone);
    setI(env, c, o, "bmr", bmr);
    setD(env, c, o, "bodyAge", bodyAge);
    setD(env, c, o, "protein", 100.0 * protein / weight);
    setD(env, c, o, "muscle", 100.0 * muscle / weight);
    setI(env, c, o, "visceralFat", visceral);
    setD(env, c, o, "water", 100.0 * water / weight);
    setD(env, c, o, "subcutaneousFat", 0.85 * fat);  /* most body fat lies under the skin */
    setI(env, c, o, "bodyType", bodyType);
    return o;
}
