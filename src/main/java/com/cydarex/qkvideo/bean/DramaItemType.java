package com.cydarex.qkvideo.bean;

/**
 * Description 短剧类型
 */
public class DramaItemType<T> extends BaseItemType {

    /**
     * Item codes for the drama list. HOT uses 12, which HomeItemType gives to ITEM_DRAMA_HEAD, so
     * codes from the two classes cannot be mixed.
     */
    public static final int HISTORY = 1;//历史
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
    public static final int HOT = 12;//热门
    /**
     * Numbered 14 though declared ahead of ITEM_DRAMA_CHANGE (13).
     */
    public static final int ITEM_DRAMA_HEAD = 14;//标头
    public static final int ITEM_DRAMA_CHANGE = 13;//换一批

    public DramaItemType(int itemType) {
        super(itemType);
    }

    public DramaItemType(Object data, int itemType) {
        super(data, itemType);
    }
}
