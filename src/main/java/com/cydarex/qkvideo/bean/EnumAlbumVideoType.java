package com.cydarex.qkvideo.bean;

/**
 * 1.电视剧
 * 2.电影
 * 3.动漫
 * 4.综艺
 * 5.儿童
 * 6.游戏
 * 7.纪录片
 * 8.体育
 * 9.音乐
 * 10.娱乐
 * 11.生活
 * 12.原创
 * 13.教育
 * 14.财经
 * 15.解说
 */
public enum EnumAlbumVideoType {
    //1.电视剧，2.电影，3.动漫，4.综艺，5.儿童，6.游戏，7.纪录片，8.体育，9.音乐，10.娱乐，11.生活，12.原创，13.教育，14.财经，15.解说
    NONE(0, ""),
    /**
     * The only negative code, at -1. getByValue finds it like any other code.
     */
    DJ(-1, "短剧"),
    TV(1, "电视剧"),//电视剧
    MOVIE(2, "电影"),//电影
    ANIME(3, "动漫"),//动漫
    VARIETY(4, "综艺"),//综艺
    CHILD(5, "儿童"),//儿童
    GAME(6, "游戏"),//游戏
    DOCUMENTARY(7, "纪录片"),//纪录片
    SPORTS(8, "体育"),//体育
    MUSIC(9, "音乐"),//音乐
    RECREATION(10, "娱乐"),//娱乐
    LIVE(11, "生活"),//生活
    ORIGINAL(12, "原创"),//原创
    EDUCATION(13, "教育"),//教育
    ECONOMICS(14, "财经"),//财经
    NARRATE(15, "解说"),;//解说

    private final int value;

    private final String name;

    EnumAlbumVideoType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * 根据value返回类型的枚举实例。
     *
     * @param value 类型编号
     */
    public static EnumAlbumVideoType getByValue(int value) {
        // Unknown codes fall back to TV rather than NONE. This includes 16 and above.
        for (EnumAlbumVideoType instance : values()) {
            if (instance.getValue() == value) {
                return instance;
            }
        }
        return TV;
    }

    /**
     * Consistent with getByValue: unknown codes give TV's label, and 0 gives an empty string.
     */
    public static String getStringByValue(int value) {
        for (EnumAlbumVideoType instance : values()) {
            if (instance.getValue() == value) {
                return instance.name;
            }
        }
        return "电视剧";
    }

    /**
     * 获取类型编号
     */
    public int getValue() {
        return value;
    }
}
