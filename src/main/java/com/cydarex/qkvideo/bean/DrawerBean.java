/*
 * Serializable list-row model for a BRVAH multi-type adapter: getItemType drives the adapter's
 * choice of row layout, while the other fields describe one module (id, name, display settings, a
 * "more" link with its link type) and its AlbumModel entries. The four int constants are candidate
 * values for itemType, but setItemType accepts any int.
 */
package com.cydarex.qkvideo.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Description 抽屉右侧展开的previewerView的类型
 */
public class DrawerBean implements MultiItemEntity , Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -9133543919963195155L;

    public static final int BANNER = 1;//banner
    public static final int BOX_H = 2;//六宫格水平分布
    public static final int BOX_W = 3;//六宫格竖直分布
    public static final int FEED = 4;//下拉刷新item

    /**
     * Defaults to 0, which matches none of the constants above, until setItemType is called.
     */
    private int itemType;

    private int changed;
    private String id;
    private String name;
    private String group_type;
    private String showType;
    private String showCount;
    private String moreWord;
    private String moreLink;
    private int moreLinkType;
    private String moduleType;
    /**
     * Stays null until setList is called, so code iterating it must check for null first.
     */
    private List<AlbumModel> list;

    public int getChanged() {
        return changed;
    }

    public String getGroup_type() {
        return group_type;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public List<AlbumModel> getList() {
        return list;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public int getMoreLinkType() {
        return moreLinkType;
    }

    public String getMoreWord() {
        return moreWord;
    }

    public String getName() {
        return name;
    }

    public String getShowCount() {
        return showCount;
    }

    public String getShowType() {
        return showType;
    }

    public void setChanged(int changed) {
        this.changed = changed;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setList(List<AlbumModel> list) {
        this.list = list;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public void setMoreLinkType(int moreLinkType) {
        this.moreLinkType = moreLinkType;
    }

    public void setMoreWord(String moreWord) {
        this.moreWord = moreWord;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCount(String showCount) {
        this.showCount = showCount;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
