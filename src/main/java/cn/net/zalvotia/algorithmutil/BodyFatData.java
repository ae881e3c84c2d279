/*
 * Plain mutable holder for one set of body composition results. Every figure is a public field
 * with a matching getter and setter, so a value can be written either directly or through its
 * setter and read back either way.
 */
package cn.net.zalvotia.algorithmutil;

public class BodyFatData {

    /**
     * All fields start at zero until they are set, so an unset figure cannot be told apart from a
     * real zero.
     */
    public double water;
    public double bone;
    public double protein;
    /**
     * Visceral fat, body type and BMR are whole numbers, and the other figures are doubles.
     */
    public int visceralFat;
    public double bodyFat;
    public int bodyType;
    public double bmi;
    public double muscle;
    public int bmr;
    public double bodyAge;
    public double subcutaneousFat;

    /**
     * Getters and setters only read or write their field with no range checks, so any value,
     * including a negative one, is stored as given.
     */
    public double getWater() {
        return water;
    }

    public double getProtein() {
        return protein;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public int getVisceralFat() {
        return visceralFat;
    }

    public int getBodyType() {
        return bodyType;
    }

    public double getBmi() {
        return bmi;
    }

    public double getMuscle() {
        return muscle;
    }

    public double getBone() {
        return bone;
    }

    public int getBmr() {
        return bmr;
    }

    public double getBodyAge() {
        return bodyAge;
    }

    public double getSubcutaneousFat() {
        return subcutaneousFat;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    public void setVisceralFat(int visceralFat) {
        this.visceralFat = visceralFat;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public void setBodyAge(double bodyAge) {
        this.bodyAge = bodyAge;
    }

    public void setSubcutaneousFat(double subcutaneousFat) {
        this.subcutaneousFat = subcutaneousFat;
    }
}
