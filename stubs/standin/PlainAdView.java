package standin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Shared by the stand-ins for the GDT, Baidu, Pangle/CSJ, Kuaishou and AM ad SDKs (which cannot
 * be had): the plain views of the stand-in ads, built in code, the slot-named texts they show, and
 * the play of a full-screen ad.
 */
public final class PlainAdView {

    /** How long a full-screen ad plays before it ends. */
    private static final long PLAY_MS = 3000;

    private PlainAdView() {
    }

    public static String title(Object slot) {
        return "Ad " + slot;
    }

    public static String description(Object slot) {
        return "Plain ad for slot " + slot;
    }

    /** The price the ad network keeps for the slot: its entry in the backend's catalog ("adIds"), else 100. */
    public static int ecpm(Object slot) {
        try (InputStreamReader in = new InputStreamReader(PlainAdView.class.getResourceAsStream("/backend/catalog.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("adIds")) {
                JsonObject id = e.getAsJsonObject();
                if (String.valueOf(slot).equals(id.get("ad_id").getAsString())) return Integer.parseInt(id.get("ecpm").getAsString());
            }
        } catch (Exception e) {
            // no catalog on the class path: the plain price
        }
        return 100;
    }

    public static String imageUrl() {
        return System.getProperty("qkvideo.baseUrl", "http://127.0.0.1:8910/") + "static/cover.png";
    }

    /** The picture filling a frame, with the title and description at its foot. */
    public static FrameLayout build(Context context, Object slot) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext()).load(imageUrl()).into(image);
        frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(title(slot) + "\n" + description(slot));
        frame.addView(text, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        return frame;
    }

    /** A text button in the frame's top right corner (close, skip). */
    public static TextView addCorner(FrameLayout frame, String label, View.OnClickListener click) {
        TextView corner = new TextView(frame.getContext());
        corner.setTextColor(Color.WHITE);
        corner.setTextSize(18);
        corner.setPadding(24, 24, 24, 24);
        corner.setText(label);
        corner.setOnClickListener(click);
        frame.addView(corner, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return corner;
    }

    /** Lays the frame over the whole activity. */
    public static void cover(Activity activity, View frame) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(frame, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * A full-screen ad for the slot over the activity: a tap on it runs click; its close button
     * stops the play, takes the ad away, runs skipped if the play had not ended (where given) and
     * then closed. After a short play on the main looper the play ends and ended runs (without
     * ended it plays until closed).
     */
    public static void playOver(Activity activity, Object slot, Runnable click, Runnable skipped, Runnable closed, Runnable ended) {
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] completed = {false};
        FrameLayout frame = build(activity, slot);
        frame.setOnClickListener(v -> click.run());
        addCorner(frame, "×", v -> {
            handler.removeCallbacksAndMessages(null);
            remove(frame);
            if (!completed[0] && skipped != null) {
                skipped.run();
            }
            closed.run();
        });
        cover(activity, frame);
        if (ended != null) {
            handler.postDelayed(() -> {
                completed[0] = true;
                ended.run();
            }, PLAY_MS);
        }
    }

    public static void remove(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs the action on the main looper once the view is attached to a window. */
    public static void whenShown(View view, Runnable action) {
        if (view.isAttachedToWindow()) {
            new Handler(Looper.getMainLooper()).post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                new Handler(Looper.getMainLooper()).post(action);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
