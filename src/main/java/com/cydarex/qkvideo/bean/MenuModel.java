package com.cydarex.qkvideo.bean;

import java.io.Serializable;

/**
 * A page label (home tab, rank tab, topic page): id, shown name, code the page is asked for with,
 * and page type (2 = topic page, read with special_info; others with page).
 */
public class MenuModel implements Serializable {
    private String id;
    private String name;
    private String code;
    private int pageType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
