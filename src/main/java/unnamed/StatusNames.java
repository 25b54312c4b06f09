/*
 * names holds four keys in a fixed order, curMapNo, money, lv and exp, so index 1 is money. The
 * array is built once by initNames when the interface initialises.
 */
package unnamed;

public interface StatusNames {

    public static final String names[] = initNames();

    static String[] initNames() {
        String chineseNames[] = new String[4];
        chineseNames[0] = "\u5F53\u524D\u5730\u56FE\u7F16\u53F7";
        chineseNames[1] = "\u91D1\u94B1";
        chineseNames[2] = "\u7B49\u7EA7";
        chineseNames[3] = "\u7ECF\u9A8C";
        String ret[] = new String[4];
        ret[0] = "curMapNo";
        ret[1] = "money";
        ret[2] = "lv";
        ret[3] = "exp";
        return ret;
    }
}
