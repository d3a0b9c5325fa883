/*
 * Lists the file-type tags from the server's "/convert/getTags" configuration and remembers which
 * one is selected. The response text is cached in shared preferences under "config". initData
 * draws the cached copy at once, then fetches a fresh copy and redraws, and it runs again when the
 * network comes back. The selected label lives under "label". A click saves it and posts a
 * FileTypeEvent, which this fragment also receives so that it can redraw its highlighting.
 */
package com.valletor.convert.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.lib.AbsListAdapter;
import com.valletor.convert.lib.helper.SharedPreferenceHelper;
import com.valletor.convert.lib.receiver.NetworkEvent;
import com.valletor.convert.viewmodel.utils.Client;
import com.valletor.convert.viewmodel.utils.LogUtils;

import java9.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileTypeFragment extends Fragment {
    private AbsListAdapter<JSONObject> fileTypeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_file_type, container, false);
        initView(view);
        // initData has to follow initView, because updateData writes into the adapter that
        // initView creates.
        initData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChange(NetworkEvent event) {
        // Only a positive state triggers a refetch of the configuration.
        if (event.getState() > 0) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClick(FileTypeEvent event) {
        // renderView reads the saved label each time, so redrawing the list moves the highlight to
        // the newly clicked row.
        fileTypeAdapter.notifyDataSetChanged();
    }

    public void initData() {
        String config = SharedPreferenceHelper.getString("config");

        // An empty string means nothing has been cached yet.
        if (!config.equals("")) {
            updateData(config);
        }
        // The client's own error toast is turned off. A failure is reported only when there is no
        // cached configuration to fall back on.
        Client.instance().request("/convert/getTags", new Client.Option().setToastMessage(false)).handle((result, throwable) -> {
            if (throwable != null) {
                if (config.equals("")) {
                    Client.instance().toast("获取服务器配置失败");
                }
            } else {
                SharedPreferenceHelper.setString("config", result.getResponseText());
                updateData(result.getResponseText());
            }
            return null;
        });
    }

    /**
     * Shows the "data" array as rows and clicks each entry whose label equals the saved one. If
     * none matches, it clicks the first row. For example, with labels [A, B] and "B" saved, row 1
     * is clicked; with "C" saved, row 0 is clicked.
     */
    public void updateData(String config) {
        JSONObject json = JSON.parseObject(config);
        fileTypeAdapter.setItems(json.getJSONArray("data"));
        String label = SharedPreferenceHelper.getString("label");
        JSONArray data = json.getJSONArray("data");
        boolean isClick = false;
        for (int i = 0; i < data.size(); i++) {
            if (((JSONObject) data.get(i)).get("label").equals(label)) {
                fileTypeAdapter.clickItem(i);
                isClick = true;
            }
        }

        if (!isClick && data.size() > 0) {
            fileTypeAdapter.clickItem(0);
        }
    }

    /**
     * Completes with the fresh response, which it also caches. If the request fails, it completes
     * with the cached configuration, and it completes exceptionally only when no cache exists.
     */
    public CompletableFuture<String> getConfig() {
        CompletableFuture<String> completableFuture = new CompletableFuture<>();
        Client.instance().request("/convert/getTags").handle((result, throwable) -> {
            if (throwable != null) {
                String config = SharedPreferenceHelper.getString("config");
                if (config.equals("")) {
                    completableFuture.completeExceptionally(throwable);
                } else {
                    completableFuture.complete(config);
                }
            } else {
                SharedPreferenceHelper.setString("config", result.getResponseText());
                completableFuture.complete(result.getResponseText());
            }
            return null;
        });
        return completableFuture;
    }

    private void initView(LinearLayout view) {
        LogUtils.e("[view][count]", view.getChildCount());
        fileTypeAdapter = new AbsListAdapter<JSONObject>(getActivity(), R.layout.transformation_item_type) {
            @Override
            protected void renderView(View view, JSONObject item, ViewEvent event) {
                TextView nameTextView = view.findViewById(R.id.nameTextView);
                String label = SharedPreferenceHelper.getString("label");
                nameTextView.setText(item.getString("label"));
                // The selected label is drawn white at size 20, and every other label at size 14
                // in text_color_11.
                if (label.equals(item.getString("label"))) {
                    nameTextView.setTextSize(20);
                    nameTextView.setTextColor(FileTypeFragment.this.getResources().getColor(R.color.white));
                } else {
                    nameTextView.setTextSize(14);
                    nameTextView.setTextColor(FileTypeFragment.this.getResources().getColor(R.color.text_color_11));
                }
            }

            @Override
            public void onItemClick(ClickEvent<JSONObject> event) {
                // The label is saved before the event is posted, so the redraw triggered by that
                // event already sees the new selection.
                SharedPreferenceHelper.setString("label", event.getItem().getString("label"));
                EventBus.getDefault().post(new FileTypeEvent(FileTypeFragment.this.getParentFragment(), event.getItem().getString("label"), event.getItem().getJSONArray("converters"), event.getItem().getJSONArray("extensions")));
            }
        }.setView(view.findViewById(R.id.typeListView));
    }

}
