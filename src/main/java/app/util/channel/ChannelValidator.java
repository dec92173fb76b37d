/*
 * Compares a channel type with equals against six literal values, so a null type counts as
 * unknown; the outcome is not returned.
 */
package app.util.channel;

/**
 * 频道类型校验辅助类
 */
public class ChannelValidator {
    /**
     * 判断频道类型是否为已知类型，结果不做处理。
     *
     * @param type: 频道类型
     */
    public static void validateType(String type) {
        if (!("vod".equals(type)
                || "live".equals(type)
                || "feed".equals(type)
                || "sc_room".equals(type)
                || "chat_room".equals(type)
                || "social".equals(type))) {
            // 未知类型暂不处理
        }
    }
}
