/*
 * Shows a banner loaded from the server's "/index/config" response above a grid of converters. The
 * grid is filled only from FileTypeEvent posts on EventBus that target this instance. Tapping a
 * converter opens FileSelector limited to that converter's extensions. Only when a file is
 * actually picked does it start ConvertActivity with the converter id, the file path and the
 * extensions. The fragment is registered on EventBus from onCreate to onDestroy, and the banner is
 * stopped both on stop and on destroy.
 */
package com.valletor.convert.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.valletor.convert.R;
import com.valletor.convert.lib.AbsListAdapter;
import com.valletor.convert.lib.helper.JsonHelper;
import com.valletor.convert.view.activity.transformation.ConvertActivity;
import com.valletor.convert.view.selector.FileSelector;
import com.valletor.convert.viewmodel.utils.AppUtils;
import com.valletor.convert.viewmodel.utils.Client;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransformationFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView and initBanner look up their widgets through
     * it, so it must be set before they run.
     */
    private View mView;
    private BannerImageAdapter bannerImageAdapter;

    /**
     * Created in initView; events that arrive before then are dropped by the null check in
     * onClickType.
     */
    private AbsListAdapter<JSONObject> convertAdapter;

    private Banner banner;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_transformation, container, false);
        // initView runs before initBanner because the banner field it assigns is used by
        // initBanner.
        initView();
        initBanner();
        return mView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onClickType(FileTypeEvent event) {
        // Only events aimed at this fragment instance and carrying a JSONArray are used. Delivery
        // is queued on the main thread, so the event the child FileTypeFragment posts from the
        // saved config while it is inflated inside onCreateView arrives once the adapter exists.
        if (event.parentFragment == this && event.converters instanceof JSONArray) {
            if (convertAdapter != null) {
                // JSONArray is a List of Object, so the raw cast only relabels it; an element that
                // is not a JSON object would fail with ClassCastException later, when the item is
                // read as a JSONObject.
                convertAdapter.setItems((List<JSONObject>) (List) event.converters);
            }
        }
    }

    private void initView() {
        this.banner = mView.findViewById(R.id.transformation_banner);
        // 转换列表
        AbsListView convertAbsListView = mView.findViewById(R.id.convertGridView);
        // Each item is a converter object read through the keys "label", "summary", "icon", "id"
        // and "extensions".
        convertAdapter = new AbsListAdapter<JSONObject>(getActivity(), R.layout.transformation_item_convert) {
            @Override
            protected void renderView(View view, JSONObject item, ViewEvent event) {
                TextView nameTextView = view.findViewById(R.id.nameTextView);
                nameTextView.setText(item.getString("label"));

                TextView summary = view.findViewById(R.id.summary);
                summary.setText(item.getString("summary"));

                ImageView iconImageView = view.findViewById(R.id.icon);
                // The icon URL is loaded asynchronously by Glide with corners rounded by 3 pixels.
                Glide.with(view.getContext())
                        .load(item.getString("icon"))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(3)))
                        .into(iconImageView);
            }

            @Override
            public void onItemClick(ClickEvent<JSONObject> event) {
                // If the selector dialog is dismissed without a pick, its future fails, so this
                // thenAccept never runs and no activity starts.
                FileSelector.select(getActivity(), JsonHelper.jsonArray2StringArray(event.getItem().getJSONArray("extensions")))
                        .thenAccept(file -> {
                            Intent intent = new Intent(getActivity(), ConvertActivity.class);
                            intent.putExtra("id", event.getItem().getString("id"));
                            intent.putExtra("file", file.getAbsolutePath());
                            // The extensions array is read again from the item and passed on, so
                            // the next screen gets the same list the selector filtered by.
                            intent.putExtra("extensions", JsonHelper.jsonArray2StringArray(event.getItem().getJSONArray("extensions")));
                            getActivity().startActivity(intent);
                        });
            }
        }.setView(convertAbsListView);
    }

    private void initBanner() {
        // The request is sent first and the banner adapter is attached just below; the response
        // handler touches views only inside a UI-thread post.
        Client.instance().request("/index/config").thenAccept(param -> {
            AppUtils.runOnUiThread(() -> {
                banner.setVisibility(View.VISIBLE);
                // The list under "data.banners" replaces the adapter's data, and the banner
                // becomes visible only once that data exists.
                bannerImageAdapter.setDatas((List) param.get("data.banners"));
            });
        });

        // Starts with an empty list so the banner has an adapter before the response arrives.
        this.banner.setAdapter(bannerImageAdapter = new BannerImageAdapter<JSONObject>(new ArrayList<>()) {
            @Override
            public void onBindView(BannerImageHolder holder, JSONObject data, int position, int size) {
                // Each banner entry is a JSON object whose "image" URL is drawn with 30-pixel
                // rounded corners.
                Glide.with(holder.itemView)
                        .load(data.getString("image"))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                        .into(holder.imageView);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onCreateView, so events posted while the view is being built
        // are already received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The banner field is assigned in onCreateView, so this relies on the view having been
        // created.
        this.banner.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner's auto-scrolling whenever the fragment is no longer visible.
        this.banner.stop();
    }

    @Override
    public void onClick(View v) {

    }

}
