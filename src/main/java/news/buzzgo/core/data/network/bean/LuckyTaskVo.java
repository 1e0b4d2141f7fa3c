/*
 * An empty type holding an empty nested LuckyItemInfo type; neither of them has fields.
 */
package news.buzzgo.core.data.network.bean;

public class LuckyTaskVo {

    public static class LuckyItemInfo {
    }
}
