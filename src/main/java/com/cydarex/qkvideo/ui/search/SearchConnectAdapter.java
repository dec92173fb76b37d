/*
 * Feeds a RecyclerView with suggestion rows built from a list of AlbumModel entries. In each row's
 * name and actor text, the characters that also occur in the current keyword are shown in orange.
 * Callers set the albums, the keyword and the click listener, and binding reads all three. Tapping
 * a row passes that album's name to the listener.
 */
package com.cydarex.qkvideo.ui.search;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.MediaUtils;

import java.util.List;

public class SearchConnectAdapter extends RecyclerView.Adapter {

    private List<AlbumModel> albums;
    private String keyword;
    private ConnectClickListener listener;

    @Override
    public int getItemCount() {
        // A null album list counts as empty, so the list shows no rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConnectViewHolder cvh = (ConnectViewHolder) holder;

        AlbumModel album = albums.get(position);

        //名字染色
        SpanUtils spanUtils = SpanUtils.with(cvh.nameView);
        // Matching is done per character, not per substring: each character of the name turns
        // orange if it appears anywhere in the keyword. Example: with keyword "ab", the name
        // "bcab" shows b, a and b in orange and c in black.
        for (int i = 0; i < album.getName().length(); i++) {
            String textStr = String.valueOf(album.getName().charAt(i));
            if (keyword.contains(textStr)) {
                spanUtils.append(textStr)
                        .setForegroundColor(ColorUtils.getColor(R.color.default_font_orange));
            } else {
                spanUtils.append(textStr)
                        .setForegroundColor(ColorUtils.getColor(R.color.default_font_black));
            }
        }
        // create() applies all the appended colored pieces to nameView in one step.
        spanUtils.create();

        //年份染色
        SpanUtils yearSpan = SpanUtils.with(cvh.descView);
        // The year and slash stay uncolored. Only the actor-name characters after them are tested
        // against the keyword, and the rest are gray.
        yearSpan.append(album.getScreenYear() + "/");
        //演员名字染色
        for (int i = 0; i < album.getActorName().length(); i++) {
            String textStr = String.valueOf(album.getActorName().charAt(i));
            if (keyword.contains(textStr)) {
                yearSpan.append(textStr)
                        .setForegroundColor(ColorUtils.getColor(R.color.default_font_orange));
            } else {
                yearSpan.append(textStr)
                        .setForegroundColor(ColorUtils.getColor(R.color.default_font_gray));
            }
        }
        yearSpan.create();

        // The corner radius of 4 dp is converted to pixels for the current screen density before
        // the rounded image is loaded.
        MediaUtils.getInstance().loadRoundedImage(album.getPicH(), cvh.videoImageView, cvh.videoImageView.getContext(),
                ConvertUtils.dp2px(4));

        // videoType holds a number as text. Integer.parseInt throws NumberFormatException if the
        // text is not a valid integer.
        cvh.tagView.setText(EnumAlbumVideoType.getStringByValue(Integer.parseInt(album.getVideoType())));
        // A new listener is set on every bind, so a recycled holder always reports the album now
        // at its position, not an earlier one.
        cvh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                listener.onKeywordClick(album.getName());
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_connect, null);
        return new ConnectViewHolder(root);
    }

    public void setAlbums(List<AlbumModel> albums) {
        this.albums = albums;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(ConnectClickListener listener) {
        this.listener = listener;
    }

    public interface ConnectClickListener {
        void onKeywordClick(String name);
    }

    public static class ConnectViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ImageView videoImageView;
        private TextView nameView;
        private TextView tagView;
        private TextView descView;

        public ConnectViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding a row does no view searches.
            iconView = itemView.findViewById(R.id.icon);
            videoImageView = itemView.findViewById(R.id.image_video);
            nameView = itemView.findViewById(R.id.tv_name);
            tagView = itemView.findViewById(R.id.tv_tag);
            descView = itemView.findViewById(R.id.tv_desc);
        }
    }
}
