package com.cydarex.qkvideo.bean;

/**
 * Description 封装首页item类型
 */
public class HomeItemType<T> extends BaseItemType {

    /**
     * Home feed item codes. ITEM_DRAMA_HEAD is 12 here but 14 in DramaItemType, where 12 means
     * HOT. Codes from the two classes cannot be mixed.
     */
    public static final int BANNER = 1;//banner
    public static final int BOX_H = 2;//六宫格水平分布
    public static final int BOX_W = 3;//六宫格竖直分布
    public static final int FEED = 4;//下拉刷新item
    public static final int BOX_N_H = 5;//九宫格水平分布
    public static final int BOX_N_W = 6;//九宫格竖直分布
    public static final int TITLE = 7;//标题
    public static final int ITEM_W = 8;//竖版视频固定分割线删除 + 1 / 2（宽） +竖直排列
    public static final int ITEM_H = 9;//横版视频混排删除 +上一行首一个图，以此类推 +水平排列
    public static final int ITEM_BIG = 10;//三个视频中有三分之二宽度的视频片固定顺序上列，三个视频右侧分别是5制图、竖版、横版
    public static final int AD = 11;//广告
    public static final int ITEM_DRAMA_HEAD = 12;//短剧标头
    public static final int ITEM_DRAMA_CHANGE = 13;//换一批
    public static final int ITEM_TOPIC_BG = 14;//专题背景
    public static final int ITEM_TOPIC_BANNER = 15;//专题banner

    public HomeItemType(int itemType) {
        super(itemType);
    }

    public HomeItemType(Object data, int itemType) {
        super(data, itemType);
    }
}
