/*
 * Static helpers that format album scores and joined text, and fill TextViews with an album's
 * badge and watch progress. bindAlbumBadge maps the numeric show type through EnumAlbumShowType to
 * a colour and a label built from the episode count or score. bindPlayProgress shows the episode
 * label and percent watched: it takes the episode from the current-episode object when a percent
 * is recorded, and otherwise from the zero-based curIndex. Numeric strings are parsed without
 * catching NumberFormatException, so callers must pass parseable values.
 */
package app.album.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fun.sdk.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;

import java.util.Objects;

public class AlbumTextUtils {

    /**
     * A blank or null score returns defaultValue. Otherwise the value is parsed and printed with
     * one decimal in the default locale, so 7.86 gives 7.9, and non-numeric text throws.
     */
    @SuppressLint("DefaultLocale")
    public static String formatScore(String score, String defaultValue) {
        if (StringUtils.isSpace(score)) {
            return defaultValue;
        }
        return String.format("%.1f", Float.parseFloat(score));
    }

    /**
     * 用分隔符拼接字符串，过滤null和空白串
     * @param strings 待拼字符串数组
     * @param split 分隔符
     * @return 拼接好的字符串
     */
    public static String joinNonBlank(@NonNull String[] strings, String split) {
        // Blank entries are skipped and never produce a stray separator, so a, a space, null and b
        // joined with / gives a/b; input with every entry blank gives an empty string.
        StringBuilder result = new StringBuilder();
        boolean isFirst = true;
        for (int i = 0; i < strings.length; i++) {
            if (!StringUtils.isSpace(strings[i])) {
                if (isFirst) {
                    result.append(strings[i]);
                    isFirst = false;
                } else {
                    result.append(split).append(strings[i]);
                }
            }
        }
        return result.toString();
    }

    /**
     * A blank show type hides the view. Otherwise the type is parsed as an int, and a value that
     * getByValue does not recognise makes requireNonNull throw.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public static void bindAlbumBadge(@NonNull TextView v, @NonNull AlbumModel album) {
        if (StringUtils.isSpace(album.getShowType())) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        EnumAlbumShowType type;
        // The album counts as finished only when the episode status is exactly "1".
        boolean isFinish = !StringUtils.isSpace(album.getEpisodeStatus()) && "1".equals(album.getEpisodeStatus());
        type = EnumAlbumShowType.getByValue(Integer.parseInt(album.getShowType()));
        switch (Objects.requireNonNull(type)) {
            // With 12 episodes, TV shows 12集全 when finished and 更新至 12集 otherwise; a blank episode
            // count hides the view.
            case TV:
                if (StringUtils.isSpace(album.getCurrentEpisode())) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setTextColor(ColorUtils.getColor(R.color.white));
                    if (isFinish) {
                        v.setText(album.getCurrentEpisode() + "集全");
                    } else {
                        v.setText("更新至 " + album.getCurrentEpisode() + "集");
                    }
                }
                break;
            // Movies show the score in orange with one decimal and 分 appended, so 8.26 gives 8.3分.
            case MOVIE:
                if (StringUtils.isSpace(album.getScore())) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setTextColor(ColorUtils.getColor(com.cydarex.qkvideo.R.color.default_font_orange));
                    String score = String.format("%.1f", Float.parseFloat(album.getScore())) + "分";
                    v.setText(score);
                }
                break;
            // Variety shows use 期 instead of 集, as 共12期 or 更新至 12期.
            case VARIETY:
                if (StringUtils.isSpace(album.getCurrentEpisode())) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setTextColor(ColorUtils.getColor(R.color.white));
                    if (isFinish) {
                        v.setText("共" + album.getCurrentEpisode() + "期");
                    } else {
                        v.setText("更新至 " + album.getCurrentEpisode() + "期");
                    }
                }
                break;
            default:
                v.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The first branch needs a nonzero percent and a current-episode object; otherwise the
     * curIndex fallback is used.
     */
    @SuppressLint("SetTextI18n")
    public static void bindPlayProgress(TextView tvPlayEpisode, TextView tvPlayProgress, AlbumModel album) {
        if (album.getmCurPercent() != 0 && album.getmCurrPlayEpisodes() != null) {
            tvPlayEpisode.setVisibility(View.VISIBLE);
            tvPlayProgress.setVisibility(View.VISIBLE);
            // Show type "1" labels the episode with 集 and "3" with 期; any other type hides both
            // views.
            if ("1".equals(album.getShowType()) && album.getmCurrPlayEpisodes().getEpisode() != null) {//电视剧类型
                tvPlayEpisode.setText("第" + album.getmCurrPlayEpisodes().getEpisode() + "集");
            } else if ("3".equals(album.getShowType()) && album.getmCurrPlayEpisodes().getEpisode() != null) {//综艺类型
                tvPlayEpisode.setText("第" + album.getmCurrPlayEpisodes().getEpisode() + "期");
            } else {//其他类型隐藏
                tvPlayEpisode.setVisibility(View.GONE);
                tvPlayProgress.setVisibility(View.GONE);
            }
            // Video type "2" makes the progress view visible again whenever an episode exists,
            // even after the line above hid it.
            if ("2".equals(album.getVideoType())) {
                if (album.getmCurrPlayEpisodes().getEpisode() != null) {
                    tvPlayProgress.setVisibility(View.VISIBLE);
                }
            }
            // 98% or more reads as 已看完, so 97 gives 已看 97%.
            if (album.getmCurPercent() >= 98) {
                tvPlayProgress.setText("已看完");
            } else {
                tvPlayProgress.setText("已看 " + album.getmCurPercent() + "%");
            }
        } else {
            // With no source, the method returns and leaves both views as they were.
            if (album.getSource().isEmpty()) {
                return;
            }
            tvPlayEpisode.setVisibility(View.VISIBLE);
            tvPlayProgress.setVisibility(View.VISIBLE);
            // curIndex is zero-based, so 2 is shown as 第3集.
            tvPlayEpisode.setText("第" + (album.getCurIndex() + 1) + "集");
            if (album.getmCurPercent() >= 98) {
                tvPlayProgress.setText("已看完");
            } else {
                tvPlayProgress.setText("已看 " + album.getmCurPercent() + "%");
            }
        }
    }
}
