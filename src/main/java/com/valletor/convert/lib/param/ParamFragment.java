/*
 * Shows a list of parameter items, each a JSONObject with a label and a type, and lets
 * ParamManager draw and handle the widget for that type. It listens on the EventBus between
 * onCreate and onDestroy: an InputEvent redraws the list, and a MediaEvent with a positive
 * duration hands it to ParamManager for the media time bar before redrawing. setParams needs the
 * adapter, so it works only after onCreateView has run.
 */
package com.valletor.convert.lib.param;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.R;
import com.valletor.convert.lib.AbsListAdapter;
import com.valletor.convert.lib.event.MediaEvent;
import com.valletor.convert.lib.param.event.InputEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParamFragment extends Fragment {
    private View view = null;
    private ListView listView;
    private AbsListAdapter listViewAdapter;
    private String mediaPath;
    private int mediaTime = 0;
    ParamManager paramManager = new ParamManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.param_fragment, null);
        initView();
        return view;
    }

    private void initView() {
        //参数类型
        listView = view.findViewById(R.id.param_list_view);
        listViewAdapter = new AbsListAdapter<JSONObject>(getContext(), R.layout.param_item) {
            @Override
            protected void renderView(View view, JSONObject data, ViewEvent event) {
                RelativeLayout relativeLayout = view.findViewById(R.id.convert_paran_value);
                TextView nameTextView = view.findViewById(R.id.convert_param_label);
                nameTextView.setText(data.getString("label") + ":");
                View target = paramManager.getParamView(view, data);
                for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                    if (relativeLayout.getChildAt(i) != target) {
                        relativeLayout.getChildAt(i).setVisibility(View.GONE);
                    } else {
                        target.setVisibility(View.VISIBLE);
                        paramManager.render(view, event.getParent(), data);
                    }
                }
            }
        };
        listView.setAdapter(listViewAdapter);
        paramManager.addParam(new InputParam())
                .addParam(new MediaFileParam())
                .addParam(new MediaTimeParam())
                .addParam(new RangeParam())
                .addParam(new SelectParam());
        // Clicks go to the param registered for the item's type; only media_file and select react,
        // the other types keep the empty default.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) listViewAdapter.getItem(position);
                paramManager.onClick(view, item);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInputEvent(InputEvent event) {
        listViewAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(MediaEvent event) {
        mediaPath = event.getFile().getAbsolutePath();
        if (event.getDuration() > 0) {
            // The duration is cast to int, dropping any fraction; zero or less keeps the previous
            // duration and skips the redraw, while the path is recorded either way.
            paramManager.setMediaTime((int) event.getDuration());
            listViewAdapter.notifyDataSetChanged();
        }
    }

    public ParamFragment setParams(List<JSONObject> data) {
        listViewAdapter.setItems(data);
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑
        EventBus.getDefault().unregister(this);
    }


}
