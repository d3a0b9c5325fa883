/*
 * Previews one file chosen through setFilePath and lists its attributes below the preview. Video
 * and audio play in a DemoQSVideoView, and images load through Glide. Both views share a single
 * container that holds only one of them at a time. setFilePath posts a "changed" MediaEvent,
 * rebuilds the attribute rows and starts playback for media whose duration is positive, and before
 * that it posts a "time" event. MediaTimeEvents from EventBus seek the player while the fragment
 * is registered, which lasts from onCreate to onDestroy. The lifecycle methods pause the player on
 * pause, release it on stop and set the same path up again on the next start. setFilePath needs
 * onCreateView to have run first, because it uses the adapter and the container.
 */
package com.valletor.convert.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valletor.convert.R;
import com.valletor.convert.lib.AbsListAdapter;
import com.valletor.convert.lib.event.MediaEvent;
import com.valletor.convert.lib.helper.FfmpegHelper;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.lib.param.event.MediaTimeEvent;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.song.videoplayer.DemoQSVideoView;

public class FilePreviewFragment extends Fragment {
    LinearLayout view;
    ImageView imageView;
    DemoQSVideoView videoView;

    /**
     * This is the only host for the preview. getImageView and getVideoView each swap their own
     * view into it on demand.
     */
    private RelativeLayout previewView;


    private String filePath;
    private File file;
    private AbsListAdapter<Attr> attrAbsListAdapter;
    /**
     * Set when onStop has released the player.
     */
    private boolean released = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds the returned layout.
        view = (LinearLayout) inflater.inflate(R.layout.fragment_file_preview, container, false);

        previewView = view.findViewById(R.id.preview_view);

        imageView = view.findViewById(R.id.image);
        videoView = view.findViewById(R.id.demoQSVideoView);
        // The container starts empty. The image and video views survive in the fields above, and
        // the first getter call adds the one that is needed.
        previewView.removeAllViews();

        // Each Attr becomes one file_preview_item row showing "label:" and its value, and the rows
        // are bound to the file_attr view.
        attrAbsListAdapter = new AbsListAdapter<Attr>(getActivity(), R.layout.file_preview_item) {
            @Override
            protected void renderView(View view, Attr o, ViewEvent event) {
                super.renderView(view, o, event);
                TextView label = view.findViewById(R.id.label);
                label.setText(o.label + ":");

                TextView value = view.findViewById(R.id.value);
                value.setText(o.value);
            }
        }.setView(view.findViewById(R.id.file_attr));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a MediaTimeEvent arrives before any file is set, isMedia returns false and setOffset
        // does nothing.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (isMedia()) {
            getVideoView().release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop released the player, so a return sets the file up again.
        if (released && isMedia()) {
            getVideoView().setUp(filePath);
        }
        // The flag is cleared on every start, so the next onStart sets up again only if another
        // onStop releases the player.
        released = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isMedia()) {
            getVideoView().release();
            released = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isMedia()) {
            getVideoView().pause();
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        file = new File(filePath);

        // This is posted before the type checks, so subscribers hear about every new file,
        // including files that are neither media nor image.
        EventBus.getDefault().post(new MediaEvent("changed", file));

        loadAttr();

        if (isMedia()) {

            FfmpegHelper.MediaInformation mediaInformation = FfmpegHelper.getMediaInformation(file);

            // A duration of zero or less counts as an empty file. It gets only a toast, with no
            // "time" event and no playback.
            if (mediaInformation.getDuration() > 0) {
                EventBus.getDefault().post(new MediaEvent("time", new File(filePath), mediaInformation.getDuration()));
                getVideoView().setUp(filePath);
                getVideoView().play();
            } else {
                Client.instance().toast("文件大小为0");
            }

        } else if (isImage()) {
            // getImageView swaps the image view into the container first, replacing any video view
            // shown for an earlier file.
            Glide.with(getContext()).load(file).into(getImageView());
        }
    }

    /**
     * Rebuilds the whole attribute list from the current file and replaces the adapter's items, so
     * file must already be set. Each optional row is added only when its value is positive.
     */
    public void loadAttr() {
        List<Attr> attrs = new ArrayList<>();

        attrs.add(new Attr("文件名", FileHelper.shortname(file, 25)));
        attrs.add(new Attr("文件大小", FileHelper.formatSize(file)));

        if (isMedia()) {
            FfmpegHelper.MediaInformation mediaInformation = FfmpegHelper.getMediaInformation(file);

            if (mediaInformation.getDuration() > 0) {
                attrs.add(new Attr("时长", FileHelper.formatMediaTime(mediaInformation.getDuration())));
            }
            if (mediaInformation.getWidth() > 0) {
                // The height is shown whenever the width is positive, for example "1920*1080".
                attrs.add(new Attr("分辨率", mediaInformation.getWidth() + "*" + mediaInformation.getHeight()));
            }
            if (mediaInformation.getBitrate() > 0) {
                // Integer division by 1024 truncates. For example, a bitrate of 1500000 shows as
                // "1464k".
                attrs.add(new Attr("比特率", (mediaInformation.getBitrate()) / 1024 + "k"));
            }
        } else if (isImage()) {

            FileHelper.ImageInformation imageInformation = FileHelper.getImageInformation(file);

            if (imageInformation.getWidth() > 0) {
                attrs.add(new Attr("分辨率", imageInformation.getWidth() + "*" + imageInformation.getHeight()));
            }
        }
        attrAbsListAdapter.setItems(attrs);
    }

    /**
     * This runs on the main thread because seeking touches the player view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaTime(MediaTimeEvent event) {
        LogUtils.e("[offset]", event);
        setOffset(event.getOffset());
    }

    private ImageView getImageView() {
        // A null result means the image view is not the current child. Clearing the container
        // before adding it keeps only one preview child.
        if (previewView.findViewById(R.id.image) == null) {
            previewView.removeAllViews();
            previewView.addView(imageView);
        }
        return imageView;
    }

    private DemoQSVideoView getVideoView() {
        if (previewView.findViewById(R.id.demoQSVideoView) == null) {
            previewView.removeAllViews();
            previewView.addView(videoView);
        }
        return videoView;
    }

    /**
     * Starts the player if it is idle, then pauses, seeks to the offset and resumes, so playback
     * always ends up running from that offset. It returns this for chaining and does nothing for
     * files that are not media.
     */
    public FilePreviewFragment setOffset(int offset) {
        if (isMedia()) {
            if (!getVideoView().isPlaying()) {
                getVideoView().play();
            }
            getVideoView().pause();
            getVideoView().seekTo(offset);
            getVideoView().play();
        }
        return this;
    }

    /**
     * Video and audio count as media; a null file is neither.
     */
    public boolean isMedia() {
        if (file == null) return false;
        // The type is worked out from the file on each call and is not cached.
        int type = FileHelper.fileType(file);

        return type == FileHelper.TYPE_VIDEO || type == FileHelper.TYPE_AUDIO;
    }

    public boolean isImage() {
        if (file == null) return false;
        int type = FileHelper.fileType(file);

        return type == FileHelper.TYPE_IMAGE;
    }

    /**
     * One label/value row of the attribute list. The private fields are read directly by the outer
     * fragment's adapter.
     */
    public static class Attr {
        private String label;
        private String value;

        public Attr(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
