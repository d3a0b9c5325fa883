/*
 * Lets the user pick one file through a dialog. Storage permission is requested first, and the
 * dialog then lists files under external storage that match the given extensions. The returned
 * future completes with the tapped file, or fails with an Exception if the dialog closes without a
 * pick. The directory scan runs on its own thread, and the list is filled on the UI thread when
 * the scan finishes, so the dialog is already showing and empty until then.
 */
package com.valletor.convert.view.selector;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletor.convert.R;
import com.valletor.convert.lib.AbsListAdapter;
import com.valletor.convert.lib.helper.FfmpegHelper;
import com.valletor.convert.lib.helper.FileHelper;
import com.valletor.convert.lib.helper.PermissionHelper;
import com.valletor.convert.lib.helper.ViewHelper;
import com.valletor.convert.lib.io.FileManager;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.Constants;
import com.valletor.convert.viewmodel.utils.ImageUtil;

import java.io.File;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class FileSelector {

    public static CompletableFuture<File> select(Context mContext, String[] exts) {
        return PermissionHelper.requestStoragePermission(mContext).thenCompose((granted) -> {
            // Sets the version on the shared FileManager singleton before each selection, so other
            // users of that instance see it too.
            FileManager.getInstance().setVersion("3");

            Dialog dialog = new Dialog(mContext, R.style.file_selector);
            View dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.file_selector_activity, null);
            ListView fileSelectorListView = dialogContentView.findViewById(R.id.file_selector_listview);
            // Returned from the thenCompose step, so the future given to the caller settles
            // exactly when this one does.
            final CompletableFuture<File> completableFuture = new CompletableFuture<>();

            AbsListAdapter<File> fileSelectorListViewAdapter = new AbsListAdapter<File>(mContext,
                    R.layout.file_selector_item) {
                // Android delivers the dismiss listener through a posted message, so complete runs
                // first and the listener's isDone check then skips the cancellation.
                @Override public void onItemClick(ClickEvent<File> event) {
                    super.onItemClick(event);
                    dialog.dismiss();
                    completableFuture.complete(event.getItem());
                }

                @Override
                protected void renderView(View view, File item, ViewEvent event) {
                    // The media duration is read for each row as it is rendered; 0 or below shows
                    // "-".
                    int duration = FfmpegHelper.getMediaInformation(item)
                            .getDuration();

                    TextView fileNameTextView = view.findViewById(R.id.file_name);
                    fileNameTextView.setText(FileHelper.shortname(item, 25));
                    TextView sizeTextView = view.findViewById(R.id.file_size);
                    sizeTextView.setText(FileHelper.formatSize(item));
                    TextView timeTextView = view.findViewById(R.id.file_time);
                    timeTextView.setText(FileHelper.formatTime(item));
                    TextView durationTextView = view.findViewById(R.id.duration);
                    durationTextView.setText(duration > 0 ? FileHelper.formatMediaTime(duration) : "-");
                    ImageView imageView = view.findViewById(R.id.file_icon);
                    ImageUtil.thumb(imageView, item);
                }
            }.setView(fileSelectorListView);
            new Thread(() -> {
                // The search starts at the external storage root; the third argument passes the
                // app's own Constants.path folder.
                List<File> fileList = FileManager.getInstance().findFiles(Environment.getExternalStorageDirectory(),
                        new FileManager.ExtensionFilter(exts), new File(Constants.path));
                // The list's data changes only on the UI thread.
                AppUtils.runOnUiThread(() -> fileSelectorListViewAdapter.setItems(fileList));
            }).start();
            // The radius is applied to the window's decor view before the content is set and the
            // dialog is shown.
            ViewHelper.addRadius(dialog.getWindow().getDecorView());
            dialog.setContentView(dialogContentView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    // Reached by back press or an outside tap, or any other dismissal without a
                    // pick; callers chaining thenAccept then skip their step.
                    if (!completableFuture.isDone())
                        completableFuture.completeExceptionally(new Exception("用户取消"));
                }
            });
            dialog.show();
            return completableFuture;
        });
    }
}
