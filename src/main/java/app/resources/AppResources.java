/*
 * Groups integer constants by kind into nested holder classes that have no methods. StyleableRes
 * pairs int arrays with index fields that hold positions in those arrays, so an array and its
 * indices must change together. Several array entries repeat values from Attr, which ties the two
 * classes: changing one value without the other breaks that match. Every field is public, static
 * and not final, so none of them is a compile-time constant and none can serve as a switch case
 * label.
 */
package app.resources;

/**
 * Only nested classes are declared here. The outer class has no fields of its own, and since it
 * declares no constructor, it gets a public default one.
 */
public final class AppResources {

  /**
   * Values here rise in declaration order. attrA, attrC to attrH, and attrB with attrI to attrL
   * reappear inside styleAttrsA, styleAttrsG and styleAttrsP.
   */
  public static final class Attr {
    public static int attrA = 0x7f03002f;
    public static int attrB = 0x7f0300a2;
    public static int attrC = 0x7f0300a4;
    public static int attrD = 0x7f0300a5;
    public static int attrE = 0x7f0300a7;
    public static int attrF = 0x7f0300a8;
    public static int attrG = 0x7f0300a9;
    public static int attrH = 0x7f0300aa;
    public static int attrI = 0x7f0300ac;
    public static int attrJ = 0x7f0300ad;
    public static int attrK = 0x7f0300ae;
    public static int attrL = 0x7f030173;
  }

  public static final class BoolRes {
    public static int boolA = 0x7f050046;
    public static int boolB = 0x7f050047;
    public static int boolC = 0x7f050052;
    public static int boolD = 0x7f050054;
  }

  public static final class ColorRes {
    public static int colorA = 0x7f060053;
    public static int colorB = 0x7f060054;
    public static int colorC = 0x7f060055;
    public static int colorD = 0x7f060056;
    public static int colorE = 0x7f060057;
    public static int colorF = 0x7f060058;
    public static int colorG = 0x7f060059;
    public static int colorH = 0x7f060069;
    public static int colorI = 0x7f06006a;
    public static int colorJ = 0x7f06006b;
    public static int colorK = 0x7f06006c;
    public static int colorL = 0x7f06006d;
    public static int colorM = 0x7f06006e;
    public static int colorN = 0x7f06006f;
    public static int colorO = 0x7f060070;
    public static int colorP = 0x7f060071;
    public static int colorQ = 0x7f060072;
    public static int colorR = 0x7f060073;
    public static int colorS = 0x7f060074;
    public static int colorT = 0x7f060075;
    public static int colorU = 0x7f060076;
    public static int colorV = 0x7f060077;
  }

  public static final class DimenRes {
    public static int dimenA = 0x7f07005f;
    public static int dimenB = 0x7f070060;
    public static int dimenC = 0x7f070061;
    public static int dimenD = 0x7f070062;
    public static int dimenE = 0x7f070063;
    public static int dimenF = 0x7f070064;
    public static int dimenG = 0x7f070065;
    public static int dimenH = 0x7f070066;
    public static int dimenI = 0x7f070068;
    public static int dimenJ = 0x7f070069;
    public static int dimenK = 0x7f07006a;
    public static int dimenL = 0x7f07006b;
  }

  /**
   * Declaration order does not follow numeric order here: drawableUpperA and drawableUpperB hold
   * larger values than drawableV to drawableZ declared after them, so nothing should rely on field
   * position.
   */
  public static final class DrawableRes {
    public static int drawableA = 0x7f08002e;
    public static int drawableB = 0x7f080030;
    public static int drawableC = 0x7f080031;
    public static int drawableD = 0x7f080037;
    public static int drawableE = 0x7f080038;
    public static int drawableF = 0x7f080042;
    public static int drawableG = 0x7f080044;
    public static int drawableH = 0x7f080052;
    public static int drawableI = 0x7f080068;
    public static int drawableJ = 0x7f080070;
    public static int drawableK = 0x7f080072;
    public static int drawableL = 0x7f08007a;
    public static int drawableM = 0x7f08007b;
    public static int drawableN = 0x7f080081;
    public static int drawableO = 0x7f080082;
    public static int drawableP = 0x7f08008e;
    public static int drawableQ = 0x7f08008f;
    public static int drawableR = 0x7f080090;
    public static int drawableS = 0x7f080091;
    public static int drawableT = 0x7f08009f;
    public static int drawableU = 0x7f0800a0;
    public static int drawableUpperA = 0x7f0800e0;
    public static int drawableUpperB = 0x7f0800e1;
    public static int drawableV = 0x7f0800d5;
    public static int drawableW = 0x7f0800d6;
    public static int drawableX = 0x7f0800d7;
    public static int drawableY = 0x7f0800d9;
    public static int drawableZ = 0x7f0800da;
  }

  public static final class IdRes {
    public static int idA = 0x7f090006;
  }

  public static final class LayoutRes {
    public static int layoutA = 0x7f0b0023;
    public static int layoutB = 0x7f0b0024;
    public static int layoutC = 0x7f0b0025;
    public static int layoutD = 0x7f0b0026;
    public static int layoutE = 0x7f0b0027;
    public static int layoutF = 0x7f0b0028;
  }

  public static final class RawRes {
    public static int rawA = 0x7f0e0030;
  }

  public static final class StringRes {
    public static int stringA = 0x7f0f010f;
    public static int stringB = 0x7f0f0110;
    public static int stringC = 0x7f0f0111;
    public static int stringD = 0x7f0f0112;
    public static int stringE = 0x7f0f0113;
    public static int stringF = 0x7f0f0180;
    public static int stringG = 0x7f0f0181;
  }

  public static final class StyleableRes {
    /**
     * Five entries, which the values 0 to 4 in styleIdxB through styleIdxF fit, even though
     * styleAttrsG is declared between them. The fourth entry equals attrA.
     */
    public static int[] styleAttrsA = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f03002f, 0x7f0300c4 };
    public static int styleIdxB = 0;
    /**
     * Eight entries, matched by styleIdxH to styleIdxO (0 to 7). The entries at positions 0, 1, 3,
     * 4, 5 and 6 equal attrC through attrH.
     */
    public static int[] styleAttrsG = { 0x7f0300a4, 0x7f0300a5, 0x7f0300a6, 0x7f0300a7, 0x7f0300a8, 0x7f0300a9, 0x7f0300aa, 0x7f0300ab };
    public static int styleIdxC = 1;
    public static int styleIdxD = 2;
    public static int styleIdxE = 3;
    public static int styleIdxF = 4;
    public static int styleIdxH = 0;
    public static int styleIdxI = 1;
    public static int styleIdxJ = 2;
    public static int styleIdxK = 3;
    public static int styleIdxL = 4;
    public static int styleIdxM = 5;
    public static int styleIdxN = 6;
    public static int styleIdxO = 7;
    /**
     * Ten entries, matched by styleIdxQ to styleIdxZ (0 to 9). The last five equal attrB and attrI
     * to attrL, in that order.
     */
    public static int[] styleAttrsP = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0300a2, 0x7f0300ac, 0x7f0300ad, 0x7f0300ae, 0x7f030173 };
    public static int styleIdxQ = 0;
    public static int styleIdxR = 1;
    public static int styleIdxS = 2;
    public static int styleIdxT = 3;
    public static int styleIdxU = 4;
    public static int styleIdxV = 5;
    public static int styleIdxW = 6;
    public static int styleIdxX = 7;
    public static int styleIdxY = 8;
    public static int styleIdxZ = 9;
    /**
     * Twelve entries, matched by styleIdxUpperB to styleIdxUpperM (0 to 11). None of these values
     * appears in Attr.
     */
    public static int[] styleAttrsUpperA = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
    public static int styleIdxUpperB = 0;
    public static int styleIdxUpperC = 1;
    public static int styleIdxUpperD = 2;
    public static int styleIdxUpperE = 3;
    public static int styleIdxUpperF = 4;
    public static int styleIdxUpperG = 5;
    public static int styleIdxUpperH = 6;
    public static int styleIdxUpperI = 7;
    public static int styleIdxUpperJ = 8;
    public static int styleIdxUpperK = 9;
    public static int styleIdxUpperL = 10;
    public static int styleIdxUpperM = 11;
    /**
     * Two entries, read through styleIdxUpperO and styleIdxUpperP. The first equals the first
     * entry of styleAttrsA.
     */
    public static int[] styleAttrsUpperN = { 0x010101a5, 0x01010514 };
    public static int styleIdxUpperO = 0;
    public static int styleIdxUpperP = 1;
  }
}
