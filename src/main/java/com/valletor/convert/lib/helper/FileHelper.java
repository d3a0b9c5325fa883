/*
 * Static file utilities used across the app: path splitting, size and date formatting, MIME
 * detection and type classification, media time strings and image bounds. It also has
 * dialog-driven share, delete and rename actions. Those actions return a CompletableFuture that
 * completes from a UI callback instead of blocking, so callers chain on it. mimeType drives both
 * the share intent's type and fileType's classification, and dirname is reused by rename and by
 * the download helper. Every method dereferences the File it is given, so a null argument is not
 * handled.
 */
package com.valletor.convert.lib.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valletor.convert.viewmodel.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import java9.util.concurrent.CompletableFuture;

public class FileHelper {
    /**
     * The type codes are distinct single-bit flags (1, 2, 4, 8, 16), so several can be combined
     * into one int mask.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = TYPE_VIDEO << 1;
    public static final int TYPE_IMAGE = TYPE_VIDEO << 2;
    public static final int TYPE_DOCUMENT = TYPE_VIDEO << 3;
    public static final int TYPE_UNKNOWN = TYPE_VIDEO << 4;


    public static CompletableFuture<File> share(Activity activity, File file) {
        CompletableFuture<File> result = new CompletableFuture<>();
        try {
            LogUtils.e("[share]", FileHelper.dirname(file), FileHelper.name(file), FileHelper.extension(file), FileHelper.mimeType(file));
            // Only a missing file is turned into a failed future; any other exception thrown while
            // building the intent propagates to the caller.
            if (file == null || !file.exists()) {
                throw new FileNotFoundException("分享文件不存在");
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // The authority string must match the FileProvider declared for the app, and the file
            // must sit under a path that provider exposes.
            Uri uri = FileProvider.getUriForFile(activity, "com.valletor.convert.fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType(FileHelper.mimeType(file));

            // setFlags replaces every flag set so far, including the read grant added above, which
            // is why the grant is added again on the next line.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(shareIntent, "分享文件"));
            // The future completes once the chooser is launched, not when the receiving app
            // finishes sharing.
            result.complete(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result.completeExceptionally(e);
        }
        return result;
    }

    /**
     * Shows a confirmation dialog and returns a future resolved by the user's choice. The delete
     * button completes it with the same File whether or not delete succeeded, and the cancel
     * button fails it. Closing the dialog any other way leaves the future pending.
     */
    public static CompletableFuture<File> remove(Context context, File file) {
        CompletableFuture<File> result = new CompletableFuture<>();

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("文件删除确认")
                .setMessage(file.getName())
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        file.delete();
                        result.complete(file);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        result.completeExceptionally(new Exception("用户取消"));
                    }
                }).create();
        // The window exists only after create(), so the rounded background is applied between
        // create and show.
        ViewHelper.addRadius(dialog.getWindow().getDecorView());
        dialog.show();
        return result;
    }

    /**
     * Opens an editor prefilled with the current name. In this dialog the positive button carries
     * the cancel label and fails the future, while the negative button carries the confirm label
     * and performs the rename.
     */
    public static CompletableFuture<File> rename(Context context, File file) {
        CompletableFuture<File> result = new CompletableFuture<>();
        EditText editText = new EditText(context);
        editText.setText(file.getName());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("修改文件名称")
                .setView(editText)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        result.completeExceptionally(new Exception("用户取消"));
                    }
                })
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String to = editText.getText().toString();
                        // A name without a dot is refused with a toast and the future is left
                        // uncompleted; for example "report" is refused, but "report.pdf" goes
                        // through.
                        if (to.indexOf(".") == -1) {
                            Toast.makeText(context, "确认文件后缀", Toast.LENGTH_SHORT).show();
                        } else if (!to.equals(file.getName()) && new File(FileHelper.dirname(file), to).exists()) {
                            // Renaming onto another file would replace it, so that name is refused
                            // the same way.
                            Toast.makeText(context, "文件已存在", Toast.LENGTH_SHORT).show();
                        } else {
                            // The new file stays in the original directory, and the future
                            // receives the new File even if renameTo returned false.
                            File renamed = new File(FileHelper.dirname(file), to);
                            file.renameTo(renamed);
                            result.complete(renamed);
                        }
                    }
                }).create();
        ViewHelper.addRadius(dialog.getWindow().getDecorView());
        dialog.show();
        return result;
    }

    public static String formatSize(File file) {
        long fileS = file.length();
        // Empty or nonexistent files, whose length is 0, return a bare "0" with no unit.
        if (fileS <= 0) {
            return "0";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the largest power of 1024 that does not exceed the size. For example,
        // 3000 bytes gives log(3000)/log(1024) ≈ 1.15, so group 1, and 3000/1024 ≈ 2.93 formats as
        // "3 KB".
        int digitGroups = (int) (Math.log10(fileS) / Math.log10(1024));
        return new DecimalFormat("#").format(fileS / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String formatTime(File file) {
        long timestamp = file.lastModified();
        Date date = new Date(timestamp);
        // Uses the device's default time zone and has only day precision.
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    public static String dirname(File file) {
        String path = file.getAbsolutePath();
        // Cuts at the last slash of the absolute path: /sdcard/a/b.mp4 gives /sdcard/a, and a file
        // directly under the root gives an empty string.
        return path.substring(0, path.lastIndexOf("/"));
    }

    public static String basename(File file) {
        return file.getName();
    }

    /**
     * Keeps max/2 characters from each end around "...". With max 10, the 19-character
     * abcdefghijklmno.txt becomes abcde...o.txt, so the result runs past max by the ellipsis.
     */
    public static String shortname(File file, int max) {
        String fileName = file.getName();
        if (fileName.length() > max) {
            max = max / 2;
            fileName = fileName.substring(0, max) + "..." + fileName.substring(fileName.length() - max);
        }
        return fileName;
    }

    /**
     * Strips only the last extension: a.b.mp4 gives a.b, and a name with no dot is returned whole.
     */
    public static String name(File file) {
        if (basename(file).lastIndexOf(".") == -1) {
            return basename(file);
        }
        return basename(file).substring(0, basename(file).lastIndexOf("."));
    }

    /**
     * Asks MediaMetadataRetriever for the container's MIME type first. Only when setDataSource or
     * extraction throws, as for non-media files, does it fall back to FileMimeTypeHelper's
     * extension table. A null from a successful extraction skips that table, and any remaining
     * null becomes text/plain, so the result is never null.
     */
    public static String mimeType(File file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String mime = null;

        if (file.getName() != null) {
            try {
                mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                mime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
                if (FileMimeTypeHelper.hasExtension(extension(file))) {
                    mime = FileMimeTypeHelper.getMimeType(extension(file));
                }
            }
        }
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }
        if (mime == null) {
            mime = "text/plain";
        }
        return mime;
    }

    public static int fileType(File file) {
        String mime = mimeType(file);
        if (mime.startsWith("video")) {
            return TYPE_VIDEO;
        }
        if (mime.startsWith("audio")) {
            return TYPE_AUDIO;
        }
        if (mime.startsWith("image")) {
            return TYPE_IMAGE;
        }
        if (mime.startsWith("application")) {
            return TYPE_DOCUMENT;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * Returns the text after the last dot, so archive.tar.gz gives gz. With no dot, the whole name
     * comes back rather than an empty string.
     */
    public static String extension(File file) {
        String filename = file.getName();

        if (filename.lastIndexOf(".") == -1) {
            return filename;
        }
        return filename.substring(filename.lastIndexOf(".") + 1);
    }

    private static MediaPlayer mediaPlayer;

    /**
     * Whole minutes, an hour and more included, and seconds are padded to two digits, and the
     * millisecond remainder is appended unpadded. For example, 83250 gives 01:23:250, 83005 gives
     * 01:23:5 and 3723004 gives 62:03:4; parseMediaTime reads this layout back.
     */
    public static String formatMediaTime(int millisSeconds) {
        String time = String.format("%02d:%02d", millisSeconds / 60000, millisSeconds / 1000 % 60);
        return time + ":" + millisSeconds % 1000;
    }

    public static int parseMediaTime(String time) {
        // Padding with two zero fields lets shorter inputs parse: 01:23 becomes 01:23:00:00 and
        // yields 60000 + 23000 + 0 = 83000, while 01:23:250 yields 83250. Fields past the third
        // are ignored, and a non-numeric field throws NumberFormatException.
        time = time + ":00:00";
        String[] fields = time.split(":");

        int millis = 0;

        millis += Integer.valueOf(fields[0]) * 60 * 1000;
        millis += Integer.valueOf(fields[1]) * 1000;
        millis += Integer.valueOf(fields[2]);

        return millis;
    }


    public static ImageInformation getImageInformation(File file) {
        ImageInformation ii = new ImageInformation();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decoding bounds only reads the image header and fills outWidth and outHeight without
        // allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
        opt.inSampleSize = 1;
        opt.inJustDecodeBounds = false;
        ii.width = opt.outWidth;
        ii.height = opt.outHeight;
        return ii;
    }

    /**
     * Holds pixel dimensions that only getImageInformation fills in; both default to 0.
     */
    public static class ImageInformation {
        private int width = 0;
        private int height = 0;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

}
