package com.valletor.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valletor.convert.lib.param.InputParam;
import com.valletor.convert.lib.param.ParamManager;
import com.valletor.convert.lib.param.SelectParam;
import com.valletor.convert.lib.param.event.InputEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ParamManagerTest {
    private final List<String> events = new ArrayList<>();
    private final ParamManager manager = new ParamManager().addParam(new InputParam()).addParam(new SelectParam());

    @Subscribe
    public void onInput(InputEvent event) {
        events.add(event.getValue());
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void setValueStoresIntoValueAndPostsOnlyWhenEmitting() {
        JSONObject item = new JSONObject();
        manager.setValue(item, "a", false);
        assertEquals("a", item.getString("value"));
        assertTrue(events.isEmpty());
        manager.setValue(item, "b");
        assertEquals("b", manager.getValue(item));
        assertEquals(Collections.singletonList("b"), events);
    }

    @Test
    public void renderAndClickGoToTheParamOfTheItemsTypeAndAnUnknownTypeThrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.param_item, null);
        JSONObject input = JSON.parseObject("{\"type\":\"input\",\"value\":\"hello\"}");
        JSONObject select = JSON.parseObject("{\"type\":\"select\",\"value\":\"mp4\",\"values\":[\"mp4\",\"avi\"]}");
        manager.render(row, null, input);
        manager.render(row, null, select);
        assertEquals("hello", ((TextView) row.findViewById(R.id.convert_param_type_input)).getText().toString());
        assertEquals("mp4", ((TextView) row.findViewById(R.id.convert_param_type_select)).getText().toString());

        manager.onClick(row, select);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("avi", manager.getValue(select));
        assertEquals(Collections.singletonList("avi"), events);
        assertThrows(NullPointerException.class, () -> manager.render(row, null, JSON.parseObject("{\"type\":\"nope\"}")));
    }
}
