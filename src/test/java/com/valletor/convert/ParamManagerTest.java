/*
 * Tests ParamManager, which routes setting values, rendering and clicks for a parameter item to
 * the param registered under the item's "type" key. The test object subscribes itself to the
 * default EventBus around each test and records every InputEvent value, so each test can check
 * which value changes were announced. manager starts with InputParam and SelectParam; the last
 * test adds RangeParam and MediaTimeParam. row() inflates param_item in a throwaway activity, and
 * every param renders into that same shared row layout.
 */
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
import com.valletor.convert.lib.param.MediaTimeParam;
import com.valletor.convert.lib.param.RangeParam;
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
    /**
     * JUnit makes a new test object for each test method, so each test gets a new manager and the
     * params added in one test do not carry over to another.
     */
    private final ParamManager manager = new ParamManager().addParam(new InputParam()).addParam(new SelectParam());

    /**
     * With the default posting thread mode, events arrive synchronously on the posting thread, so
     * a test can assert on events right after a call.
     */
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
        // The default bus is shared by the whole process; without unregistering, old test objects
        // would keep collecting events.
        EventBus.getDefault().unregister(this);
    }

    private static View row() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return LayoutInflater.from(activity).inflate(R.layout.param_item, null);
    }

    @Test
    public void setValueStoresIntoValueAndPostsOnlyWhenEmitting() {
        JSONObject item = new JSONObject();
        // With emit set to false the value goes under the "value" key and nothing is posted; the
        // two-argument form both stores and posts.
        manager.setValue(item, "a", false);
        assertEquals("a", item.getString("value"));
        assertTrue(events.isEmpty());
        manager.setValue(item, "b");
        assertEquals("b", manager.getValue(item));
        assertEquals(Collections.singletonList("b"), events);
    }

    @Test
    public void renderAndClickGoToTheParamOfTheItemsTypeAndAnUnknownTypeThrows() {
        View row = row();
        JSONObject input = JSON.parseObject("{\"type\":\"input\",\"value\":\"hello\"}");
        JSONObject select = JSON.parseObject("{\"type\":\"select\",\"value\":\"mp4\",\"values\":[\"mp4\",\"avi\"]}");
        // One row is rendered as an input and then as a select, and each param must fill only its
        // own view in it.
        manager.render(row, null, input);
        manager.render(row, null, select);
        assertEquals("hello", ((TextView) row.findViewById(R.id.convert_param_type_input)).getText().toString());
        assertEquals("mp4", ((TextView) row.findViewById(R.id.convert_param_type_select)).getText().toString());

        // Clicking a select row opens an item list; item 1 picks "avi" from the "values" array,
        // which is stored and posted exactly once.
        manager.onClick(row, select);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("avi", manager.getValue(select));
        assertEquals(Collections.singletonList("avi"), events);
        // No param is registered for "nope", and render then throws NullPointerException.
        assertThrows(NullPointerException.class, () -> manager.render(row, null, JSON.parseObject("{\"type\":\"nope\"}")));
    }

    @Test
    public void aRecycledInputRowWritesOnlyIntoTheItemItShows() {
        View row = row();
        JSONObject first = JSON.parseObject("{\"type\":\"input\",\"value\":\"first\"}");
        JSONObject second = JSON.parseObject("{\"type\":\"input\",\"value\":\"second\"}");
        // The row is reused from the first item to the second; typing afterwards must change only
        // the second item, so a listener left from the first render must not write.
        manager.render(row, null, first);
        manager.render(row, null, second);
        ((TextView) row.findViewById(R.id.convert_param_type_input)).setText("typed");
        assertEquals("first", manager.getValue(first));
        assertEquals("typed", manager.getValue(second));
    }

    @Test
    public void renderingStoredRangeAndTimeRowsAgainStoresNothing() {
        // The media time is set before rendering. Rendering stored values twice must post nothing,
        // even after settle lets pending work run, so a render is not taken as a user edit.
        manager.addParam(new RangeParam()).addParam(new MediaTimeParam()).setMediaTime(5000);
        JSONObject range = JSON.parseObject("{\"type\":\"range\",\"min\":0,\"max\":10,\"value\":\"5\"}");
        JSONObject time = JSON.parseObject("{\"type\":\"media_time\",\"value\":\"00:02:0\"}");
        View row = row();
        for (int i = 0; i < 2; i++) {
            manager.render(row, null, range);
            manager.render(row, null, time);
        }
        TestSupport.settle(500);
        assertTrue(events.isEmpty());
    }
}
