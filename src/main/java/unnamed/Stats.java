/*
 * Shared list of 16 stat labels. Its length sizes the stats arrays of the classes implementing it,
 * and each index names one stat slot.
 */
package unnamed;

public interface Stats {

    public static final String statNames[] = {
            "\u7B49\u7EA7", "HP\u4E0A\u9650", "MP\u4E0A\u9650", "\u4F4E\u653B", "\u9AD8\u653B", "\u4F53\u529B", "\u529B\u91CF", "\u654F\u6377", "\u8010\u529B", "\u66B4\u51FB\u6982\u7387\u2030", "\u66B4\u51FB\u589E\u91CF", "\u9632\u5FA1\u529B", "\u9B54\u6297", "\u95EA\u907F\u2030", "\u683C\u6321\u53CD\u51FB\u2030", "\u653B\u901F"
    };
}
