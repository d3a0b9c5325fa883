/*
 * Lists the files in the app folder at Constants.path, filtered by the extensions carried by the
 * latest FileTypeEvent aimed at this instance. Each listing first asks for storage permission,
 * then reads the folder through FileManager's async search and replaces the adapter items on the
 * UI thread. Tapping a file opens a bottom dialog with rename, delete, share and preview. The
 * first three return futures, and the list is reloaded when one of them completes normally. The
 * extensions field is shared state: the event handler overwrites it and every later findFiles call
 * filters by it.
 */
package com.valletor.convert.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.lib.AbsListAdapter;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.lib.helper.JsonHelper;
import com.valletor.convert.lib.helper.PermissionHelper;
import com.valletor.convert.lib.io.FileManager;
import com.valletor.convert.view.activity.transformation.TransSuccActivity;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.Constants;
import com.valletor.convert.viewmodel.utils.ImageUtil;
import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;

import java9.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 简述：我的文件
 */
public class WordFragment extends Fragment {

    private View mView;
    private AbsListView fileListView;
    /**
     * Holds the File objects shown in fileListView; tap positions index into its current items.
     */
    private AbsListAdapter<File> fileListViewAdapter;
    private AbsListView typeListView;
    private AbsListAdapter<JSONObject> typeListViewAdapter;
    /**
     * Empty until the first FileTypeEvent arrives; findFiles reads whatever value is current when
     * it runs.
     */
    private String[] extensions = new String[]{};
    private String label = "全部";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView lists files once, and initData then lists again after making sure the folder
        // exists.
        mView = inflater.inflate(R.layout.fragment_word, container, false);
        initView();
        initData();
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, matching the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery calls the handler on the main thread, directly when the event is posted from
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClick(FileTypeEvent event) {
        if (event.parentFragment == this) {
            // The new filter is stored before findFiles, so the reload and any later refresh after
            // a file action use it.
            this.extensions = JsonHelper.jsonArray2StringArray(event.extensions);
            findFiles();
        }
    }

    private void initView() {
        // 文件列表
        this.fileListView = mView.findViewById(R.id.fileListView);
        // Unlike the converter grid, this adapter is attached with setAdapter, and item taps go
        // through the list's own click listener below.
        this.fileListView.setAdapter(this.fileListViewAdapter = new AbsListAdapter<File>(getContext(), R.layout.word_item_file) {
            @Override
            protected void renderView(View view, File item, ViewEvent event) {
                TextView fileNameTextView = view.findViewById(R.id.file_name);
                fileNameTextView.setText(FileHelper.shortname(item, 25));
                TextView fileSizeTextView = view.findViewById(R.id.file_size);
                fileSizeTextView.setText(FileHelper.formatSize(item));
                TextView fileTimeTextView = view.findViewById(R.id.file_time);
                fileTimeTextView.setText(FileHelper.formatTime(item));
                ImageView fileIconImageView = view.findViewById(R.id.file_icon);
                // ImageUtil draws the file's thumbnail or icon into the row.
                ImageUtil.thumb(fileIconImageView, item);
            }
        });
        this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The File is captured final so the dialog's button handler can act on it after
                // the tap returns.
                final File file = fileListViewAdapter.getItem(position);
                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                Window window = dialog.getWindow();
                // With bottom gravity, the y of 20 set below is an offset in pixels up from the
                // screen's bottom edge.
                window.setGravity(Gravity.BOTTOM);
                // A transparent window background lets only the inflated layout's own background
                // show.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 20;
                window.setAttributes(layoutParams);
                // Inflated with a null parent, so the dialog's setContentView supplies the layout
                // parameters.
                View dialogView = getLayoutInflater().inflate(R.layout.word_item_action, null);
                // 文件名
                TextView fileNameTextView = dialogView.findViewById(R.id.file_name);
                fileNameTextView.setText(file.getName());
                // 文件大小
                TextView fileSizeTextView = dialogView.findViewById(R.id.file_size);
                fileSizeTextView.setText(FileHelper.formatSize(file));
                // 文件类型
                TextView fileTypeTextView = dialogView.findViewById(R.id.file_type);
                fileTypeTextView.setText(FileHelper.extension(file));
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stays null for the preview case, so opening TransSuccActivity does not
                        // trigger a reload.
                        CompletableFuture<?> completableFuture = null;
                        switch (view.getId()) {
                            case R.id.rename:
                                completableFuture = FileHelper.rename(getContext(), file);
                                break;
                            case R.id.delete:
                                completableFuture = FileHelper.remove(getContext(), file);
                                break;
                            case R.id.share:
                                completableFuture = FileHelper.share(getActivity(), file);
                                break;
                            case R.id.view:
                                Intent intent = new Intent(getContext(), TransSuccActivity.class);
                                intent.putExtra("filename", file.getPath());
                                WordFragment.this.startActivity(intent);
                                break;
                        }
                        // Every button dismisses the dialog at once; the file operations finish
                        // afterwards through their futures.
                        dialog.dismiss();
                        if (completableFuture != null) {
                            // thenAccept runs only when the operation completes normally; a failed
                            // or cancelled rename, delete or share leaves the list as it is.
                            completableFuture.thenAccept(result -> findFiles());
                        }
                    }
                };
                // 删除
                dialogView.findViewById(R.id.delete).setOnClickListener(clickListener);
                // 重命名
                dialogView.findViewById(R.id.rename).setOnClickListener(clickListener);
                // 分享
                dialogView.findViewById(R.id.share).setOnClickListener(clickListener);
                // 预览
                dialogView.findViewById(R.id.view).setOnClickListener(clickListener);
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });
        // First listing, using the empty initial extensions.
        this.findFiles();
    }

    private void findFiles() {
        // The folder is read only after the permission future completes.
        PermissionHelper.requestStoragePermission(getActivity()).thenAccept((granted) -> {
            File dir = new File(Constants.path);
            // The filter is built from the extensions field as it is at this moment, not when
            // findFiles was called.
            FileManager.getInstance().getFilesAsync(dir, new FileManager.ExtensionFilter(this.extensions)).thenAccept((files -> {
                AppUtils.runOnUiThread(() -> {
                    // Results arrive on a background callback, so the adapter update is posted to
                    // the UI thread.
                    fileListViewAdapter.setItems(files);
                });
            }));
        });
    }

    private void initData() {
        File dir = new File(Constants.path);
        LogUtils.show("path-->" + Constants.path);
        // Creates the folder if it is absent, before the second listing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.findFiles();
    }
}
