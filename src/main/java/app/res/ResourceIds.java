/*
 * Groups integer Android resource identifiers by resource type into nested holder classes, and
 * adds styleable attribute arrays with index fields for reading attribute values from them. Every
 * member is a public static field that is not final, so no value is a compile-time constant. None
 * of them can serve as a switch case label, and any assignment at runtime changes what every
 * reader sees. Several styleable arrays hold values equal to AttrIds fields, which ties those
 * attribute ids to positions in the arrays.
 */
package app.res;

public final class ResourceIds {
    /**
     * Attribute ids, many of which recur as entries of the styleable arrays below; for example,
     * attrLowerI and attrLowerJ equal the first two entries of styleableLowerR.
     */
    public static final class AttrIds {
        public static int attrUpperA = 2130903335;
        public static int attrUpperB = 2130903348;
        public static int attrUpperC = 2130903350;
        public static int attrUpperD = 2130903411;
        public static int attrLowerA = 2130903087;
        public static int attrLowerB = 2130903150;
        public static int attrLowerC = 2130903193;
        public static int attrLowerD = 2130903194;
        public static int attrLowerE = 2130903195;
        public static int attrLowerF = 2130903196;
        public static int attrLowerG = 2130903197;
        public static int attrLowerH = 2130903202;
        public static int attrLowerI = 2130903204;
        public static int attrLowerJ = 2130903205;
        public static int attrLowerK = 2130903207;
        public static int attrLowerL = 2130903208;
        public static int attrLowerM = 2130903209;
        public static int attrLowerN = 2130903210;
        public static int attrLowerO = 2130903212;
        public static int attrLowerP = 2130903213;
        public static int attrLowerQ = 2130903214;
        public static int attrLowerR = 2130903235;
        public static int attrLowerS = 2130903239;
        public static int attrLowerT = 2130903240;
        public static int attrLowerU = 2130903241;
        public static int attrLowerV = 2130903242;
        public static int attrLowerW = 2130903243;
        public static int attrLowerX = 2130903244;
        public static int attrLowerY = 2130903245;
        public static int attrLowerZ = 2130903314;
    }

    /**
     * String ids; the values are not consecutive (2131034183 to 2131034194 between stringLowerB
     * and stringLowerC), so one id cannot be computed from another by an offset.
     */
    public static final class StringIds {
        public static int stringLowerA = 2131034182;
        public static int stringLowerB = 2131034183;
        public static int stringLowerC = 2131034194;
        public static int stringLowerD = 2131034196;
    }

    /**
     * Colour ids; colorUpperA and colorUpperB hold larger values than every lower-case entry, so
     * declaration order does not follow numeric order.
     */
    public static final class ColorIds {
        public static int colorUpperA = 2131099766;
        public static int colorUpperB = 2131099767;
        public static int colorLowerA = 2131099731;
        public static int colorLowerB = 2131099732;
        public static int colorLowerC = 2131099733;
        public static int colorLowerD = 2131099734;
        public static int colorLowerE = 2131099735;
        public static int colorLowerF = 2131099736;
        public static int colorLowerG = 2131099737;
        public static int colorLowerH = 2131099740;
        public static int colorLowerI = 2131099741;
        public static int colorLowerJ = 2131099742;
        public static int colorLowerK = 2131099750;
        public static int colorLowerL = 2131099751;
        public static int colorLowerM = 2131099752;
        public static int colorLowerN = 2131099753;
        public static int colorLowerO = 2131099754;
        public static int colorLowerP = 2131099755;
        public static int colorLowerQ = 2131099756;
        public static int colorLowerR = 2131099757;
        public static int colorLowerS = 2131099758;
        public static int colorLowerT = 2131099759;
        public static int colorLowerU = 2131099760;
        public static int colorLowerV = 2131099761;
        public static int colorLowerW = 2131099762;
        public static int colorLowerX = 2131099763;
        public static int colorLowerY = 2131099764;
        public static int colorLowerZ = 2131099765;
    }

    /**
     * Dimension ids; dimenLowerH to dimenLowerI skips a value (2131165286 to 2131165288), so each
     * id must be read from its field rather than computed from dimenLowerA.
     */
    public static final class DimenIds {
        public static int dimenLowerA = 2131165279;
        public static int dimenLowerB = 2131165280;
        public static int dimenLowerC = 2131165281;
        public static int dimenLowerD = 2131165282;
        public static int dimenLowerE = 2131165283;
        public static int dimenLowerF = 2131165284;
        public static int dimenLowerG = 2131165285;
        public static int dimenLowerH = 2131165286;
        public static int dimenLowerI = 2131165288;
        public static int dimenLowerJ = 2131165289;
        public static int dimenLowerK = 2131165290;
        public static int dimenLowerL = 2131165291;
    }

    /**
     * Drawable ids, with gaps between many neighbours, so they too must be read from their fields.
     */
    public static final class DrawableIds {
        public static int drawableUpperA = 2131230880;
        public static int drawableUpperB = 2131230914;
        public static int drawableUpperC = 2131230933;
        public static int drawableUpperD = 2131230934;
        public static int drawableUpperE = 2131230935;
        public static int drawableUpperF = 2131230937;
        public static int drawableUpperG = 2131230938;
        public static int drawableUpperH = 2131230944;
        public static int drawableUpperI = 2131230945;
        public static int drawableUpperJ = 2131230950;
        public static int drawableLowerA = 2131230766;
        public static int drawableLowerB = 2131230768;
        public static int drawableLowerC = 2131230769;
        public static int drawableLowerD = 2131230775;
        public static int drawableLowerE = 2131230776;
        public static int drawableLowerF = 2131230786;
        public static int drawableLowerG = 2131230788;
        public static int drawableLowerH = 2131230789;
        public static int drawableLowerI = 2131230802;
        public static int drawableLowerJ = 2131230818;
        public static int drawableLowerK = 2131230824;
        public static int drawableLowerL = 2131230832;
        public static int drawableLowerM = 2131230834;
        public static int drawableLowerN = 2131230842;
        public static int drawableLowerO = 2131230843;
        public static int drawableLowerP = 2131230844;
        public static int drawableLowerQ = 2131230848;
        public static int drawableLowerR = 2131230849;
        public static int drawableLowerS = 2131230850;
        public static int drawableLowerT = 2131230861;
        public static int drawableLowerU = 2131230862;
        public static int drawableLowerV = 2131230863;
        public static int drawableLowerW = 2131230864;
        public static int drawableLowerX = 2131230865;
        public static int drawableLowerY = 2131230878;
        public static int drawableLowerZ = 2131230879;
    }

    public static final class LayoutIds {
        public static int layoutLowerA = 2131296262;
    }

    /**
     * Six animation ids with consecutive values from 2131427363 to 2131427368.
     */
    public static final class AnimIds {
        public static int animLowerA = 2131427363;
        public static int animLowerB = 2131427364;
        public static int animLowerC = 2131427365;
        public static int animLowerD = 2131427366;
        public static int animLowerE = 2131427367;
        public static int animLowerF = 2131427368;
    }

    public static final class BoolIds {
        public static int boolLowerA = 2131623984;
    }

    /**
     * Style ids; styleLowerE to styleLowerF jumps from 2131689747 to 2131689856, so the two groups
     * of names are not one run.
     */
    public static final class StyleIds {
        public static int styleLowerA = 2131689743;
        public static int styleLowerB = 2131689744;
        public static int styleLowerC = 2131689745;
        public static int styleLowerD = 2131689746;
        public static int styleLowerE = 2131689747;
        public static int styleLowerF = 2131689856;
        public static int styleLowerG = 2131689857;
        public static int styleLowerH = 2131689858;
    }

    /**
     * Index fields give positions inside the styleable arrays declared below, so the same small
     * numbers repeat: each run restarts at 0. An index must stay below the length of the array it
     * is used with, or reading that slot goes out of bounds.
     */
    public static final class StyleableIds {
        /**
         * indexUpperB through indexUpperK run 0 to 9, ten values, the same count as the entries of
         * styleableUpperAArr.
         */
        public static int indexUpperB = 0;
        public static int indexUpperC = 1;
        public static int indexUpperD = 2;
        public static int indexUpperE = 3;
        public static int indexUpperF = 4;
        public static int indexUpperG = 5;
        public static int indexUpperH = 6;
        public static int indexUpperI = 7;
        public static int indexUpperJ = 8;
        public static int indexUpperK = 9;
        /**
         * indexUpperM through indexUpperX run 0 to 11; only styleableUpperL, with twelve entries,
         * is long enough for indexUpperX = 11.
         */
        public static int indexUpperM = 0;
        public static int indexUpperN = 1;
        public static int indexUpperO = 2;
        public static int indexUpperP = 3;
        public static int indexUpperQ = 4;
        public static int indexUpperR = 5;
        public static int indexUpperS = 6;
        public static int indexUpperT = 7;
        public static int indexUpperU = 8;
        public static int indexUpperV = 9;
        public static int indexUpperW = 10;
        public static int indexUpperX = 11;
        /**
         * indexUpperZ and indexLowerA0 are 0 and 1, a two-slot run, the length of styleableLowerG
         * and of styleableUpperY.
         */
        public static int indexUpperZ = 0;
        public static int indexLowerA0 = 1;
        /**
         * Two runs are interleaved from here. indexLowerB to indexLowerF go 0 to 4, five values
         * and the length of styleableUpperA. indexLowerC0 to indexLowerM0 go 0 to 10, eleven
         * values and the length of styleableLowerB0.
         */
        public static int indexLowerB = 0;
        public static int indexLowerC = 1;
        public static int indexLowerC0 = 0;
        public static int indexLowerD = 2;
        public static int indexLowerD0 = 1;
        public static int indexLowerE = 3;
        public static int indexLowerE0 = 2;
        public static int indexLowerF = 4;
        public static int indexLowerF0 = 3;
        public static int indexLowerG0 = 4;
        /**
         * indexLowerH and indexLowerI form another two-value run, 0 and 1, still interleaved with
         * the C0 to M0 run.
         */
        public static int indexLowerH = 0;
        public static int indexLowerH0 = 5;
        public static int indexLowerI = 1;
        public static int indexLowerI0 = 6;
        public static int indexLowerJ0 = 7;
        /**
         * indexLowerK through indexLowerQ run 0 to 6, seven values, matching the seven entries of
         * styleableLowerJ.
         */
        public static int indexLowerK = 0;
        public static int indexLowerK0 = 8;
        public static int indexLowerL = 1;
        public static int indexLowerL0 = 9;
        public static int indexLowerM = 2;
        public static int indexLowerM0 = 10;
        public static int indexLowerN = 3;
        public static int indexLowerO = 4;
        public static int indexLowerP = 5;
        public static int indexLowerQ = 6;
        /**
         * indexLowerS through indexLowerZ run 0 to 7, eight values, matching the eight entries of
         * styleableLowerR.
         */
        public static int indexLowerS = 0;
        public static int indexLowerT = 1;
        public static int indexLowerU = 2;
        public static int indexLowerV = 3;
        public static int indexLowerW = 4;
        public static int indexLowerX = 5;
        public static int indexLowerY = 6;
        public static int indexLowerZ = 7;

        /**
         * Entries appear in ascending numeric order, as in every array here; 2130903087 equals
         * attrLowerA, while 2130903236 matches no AttrIds field.
         */
        public static int[] styleableUpperA = {16843173, 16843551, 16844359, 2130903087, 2130903236};
        /**
         * Holds the values of attrLowerR and then attrUpperC, so index 1 into this array reaches
         * attrUpperC.
         */
        public static int[] styleableLowerG = {2130903235, 2130903350};
        /**
         * After one smaller value, entries 1 to 6 equal attrLowerT through attrLowerY in order.
         */
        public static int[] styleableLowerJ = {16842931, 2130903240, 2130903241, 2130903242, 2130903243, 2130903244, 2130903245};
        /**
         * Spans 2130903204 to 2130903211; six entries equal attrLowerI to attrLowerN, while
         * 2130903206 and 2130903211 have no AttrIds field.
         */
        public static int[] styleableLowerR = {2130903204, 2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211};
        /**
         * The last five entries equal attrLowerH, attrLowerO, attrLowerP, attrLowerQ and
         * attrUpperD; the first five are smaller values not declared in AttrIds.
         */
        public static int[] styleableUpperAArr = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903202, 2130903212, 2130903213, 2130903214, 2130903411};
        /**
         * Twelve entries, none of them declared in AttrIds.
         */
        public static int[] styleableUpperL = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Two entries, neither declared in AttrIds; its first value is also the first entry of
         * styleableUpperA.
         */
        public static int[] styleableUpperY = {16843173, 16844052};
        /**
         * Eleven entries; positions 2 to 6 equal attrLowerC to attrLowerG, and the last four equal
         * attrLowerS, attrLowerZ, attrUpperA and attrUpperB.
         */
        public static int[] styleableLowerB0 = {16842948, 16842993, 2130903193, 2130903194, 2130903195, 2130903196, 2130903197, 2130903239, 2130903314, 2130903335, 2130903348};
    }
}
