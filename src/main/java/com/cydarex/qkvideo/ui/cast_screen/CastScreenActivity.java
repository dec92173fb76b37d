/*
 * Device picker for casting: initView reads the album and resume position from the intent, wires
 * the list and buttons, then registers a listener on the shared DlnaController, shows the devices
 * it already knows and starts a search. Each add or remove callback rebuilds the whole list from
 * the controller rather than applying the single change, and onDestroy removes the listener.
 */
package com.cydarex.qkvideo.ui.cast_screen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AlbumModel;

import org.fourthline.cling.model.meta.Device;

import app.upnp.DlnaController;
import app.util.DebouncedClickListener;

/**
 * 投屏设备搜索列表
 * <p>
 * Lists the media renderers DlnaController finds (searching on open and on the search button);
 * picking one makes it the current device and opens CastScreenDeviceActivity with the album and
 * the position (ms) to resume at.
 */
public class CastScreenActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView searchButton;
    private TextView searchTips;
    private RecyclerView deviceList;
    private CastScreenDeviceAdapter adapter;
    private DlnaController dlnaController;
    private AlbumModel albumModel;
    /**
     * Milliseconds from the intent, passed on unchanged to the device page.
     */
    private long position;

    private final DlnaController.DeviceListener deviceListener = new DlnaController.DeviceListener() {
        @Override
        public void onDeviceAdded(Device device) {
            showDevices();
        }

        @Override
        public void onDeviceRemoved(Device device) {
            showDevices();
        }
    };

    /**
     * position is in milliseconds, the point CastScreenDeviceActivity resumes at.
     */
    public static void startActivity(@NonNull Context context, AlbumModel albumModel, long position) {
        Intent intent = new Intent(context, CastScreenActivity.class);
        intent.putExtra("data", albumModel);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cast_screen;
    }

    @Override
    public void initView() {
        albumModel = (AlbumModel) getIntent().getSerializableExtra("data");
        // 0 when the extra is missing, so casting starts from the beginning.
        position = getIntent().getLongExtra("position", 0);

        backButton = findViewById(R.id.top_btn_back);
        searchButton = findViewById(R.id.top_btn_search);
        searchTips = findViewById(R.id.tv_search_tips);
        deviceList = findViewById(R.id.rv_cast_device);

        adapter = new CastScreenDeviceAdapter(R.layout.item_cast_screen_device);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, index) -> {
            // A null item means nothing is picked and the page stays open.
            Device device = adapter.getItem(index);
            if (device == null) {
                return;
            }
            // The device is set before the next page starts; finishing drops the picker, so going
            // back from the device page skips it.
            dlnaController.setCurrentDevice(device);
            CastScreenDeviceActivity.startActivity(CastScreenActivity.this, albumModel, position);
            finish();
        });

        backButton.setOnClickListener(v -> finish());
        searchButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 重新搜索
                dlnaController.search();
            }
        });

        // Assigned after the click handlers are set, which works because they only run later; the
        // controller outlives this page, hence the listener removal in onDestroy.
        dlnaController = DlnaController.getInstance(this);
        dlnaController.addDeviceListener(deviceListener);
        // Devices already found appear at once, before the new search reports any.
        showDevices();
        dlnaController.search();
    }

    private void showDevices() {
        adapter.setNewData(dlnaController.getDevices());
        // The tip shows only while the list is empty.
        searchTips.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Null if the page is destroyed before initView assigned the controller.
        if (dlnaController != null) {
            dlnaController.removeDeviceListener(deviceListener);
        }
        super.onDestroy();
    }
}
