package com.cydarex.qkvideo.bean;

import java.util.List;

/**
 * One page of a paged answer (the data of PageResponseBean): the items, the total count, the
 * page number (from 1) and the page size; a topic page also carries its look in "special".
 */
public class PageBean<T> {
    private List<T> list;
    private int total;
    private int page;
    private int pageSize;
    private SpecialBean special;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public SpecialBean getSpecial() {
        return special;
    }

    /**
     * Look of a topic page: background picture, text colour and page colour ("#RRGGBB").
     */
    public static class SpecialBean {
        private String bgImage;
        private String fontColor;
        private String color;

        public String getBgImage() {
            return bgImage;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getColor() {
            return color;
        }
    }
}
