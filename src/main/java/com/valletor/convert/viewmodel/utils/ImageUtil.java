/*
 * Chooses and loads thumbnails into an ImageView with Glide. A server-supplied icon table, fetched
 * once when the class initializes, maps file extensions to icon keys and icon keys to image
 * sources. thumb resolves a file's icon through that table, then loads the file itself for videos
 * and images or the icon for other types. Until the fetch completes the table is empty, so no icon
 * is found.
 */
package com.valletor.convert.viewmodel.utils;

import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valletor.convert.R;
import com.valletor.convert.lib.helper.FileHelper;

import java.io.File;

public class ImageUtil {

    /**
     * Starts as an empty object so that lookups made before the server replies find no keys
     * instead of hitting a null; the reply's data object then replaces it whole.
     */
    private static JSONObject icons = new JSONObject();

    static {
        // Runs asynchronously the first time the class is used, and thumb never waits for it.
        Client.instance().request("/convert/getIcons").thenAccept((result) -> {
            icons = result.getData().getJSONObject("data");
        });
    }

    public static void thumb(ImageView iv, File file) {
        String icon = null;
        String ext = FileHelper.extension(file);
         // Extension aliasing: if the extensions map holds the extension, its value replaces ext,
         // and that value is the key looked up in icons below.
         if (icons.containsKey("extensions")) {
             JSONObject extensions = icons.getJSONObject("extensions");
             if (extensions.containsKey(ext)) {
                 ext = extensions.getString(ext);
             }
         }
         if (icons.containsKey("icons")) {
             JSONObject jo = icons.getJSONObject("icons");
             if (jo.containsKey(ext)) {
                 icon = jo.getString(ext);
             } else {
                 icon = jo.getString("file");
             }
         }
        int type = FileHelper.fileType(file);
        // Video and image files load the file itself as thumbnail; audio, document and unknown
        // files show the type icon.
        switch (type) {
            case FileHelper.TYPE_VIDEO:
            case FileHelper.TYPE_IMAGE:
                if (icon != null) {
                    Glide.with(iv.getContext()).load(icon).listener(requestListener).into(iv);
                }
                Glide.with(iv.getContext())
                        .load(file)
                        .placeholder(R.mipmap.icon_file)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(requestListener)
                        .into(iv);
                break;
            case FileHelper.TYPE_AUDIO:
            case FileHelper.TYPE_DOCUMENT:
            case FileHelper.TYPE_UNKNOWN:
                Glide.with(iv.getContext())
                        .load(icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(requestListener)
                        .into(iv);
                break;
        }
    }

    public static void thumb(ImageView iv, String image) {
        Glide.with(iv.getContext()).load(image).into(iv);
    }

    /**
     * Both callbacks return false, so Glide keeps its default handling of failures and of loaded
     * results.
     */
    private static RequestListener requestListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };
}
