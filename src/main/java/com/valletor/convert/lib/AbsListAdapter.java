/*
 * Adapts a list of items of type T to an Android AbsListView, inflating one layout resource per
 * row. A caller binds the adapter with setView and fills it with setItems; subclasses fill each
 * row in renderView and react to taps in onItemClick. Row taps go from the view's item click
 * listener through clickItem, which wraps the item and position into a ClickEvent. Item changes
 * are signalled on the main thread, so setItems may be called from any thread.
 */
package com.valletor.convert.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速创建adapter
 */
public abstract class AbsListAdapter<T> extends BaseAdapter

{

  //context
  private Context context;

  //list view
  private AbsListView view;

  //layout资源id
  private int layoutItemId;

  //元素
  private List<T> items = new ArrayList<>();


  /**
   * 点击事件
   */
  public class ClickEvent<T> {
    int position;
    private T item;
    private View view;

    public int getPosition() {
      return this.position;
    }

    public T getItem() {
      return this.item;
    }
  }

  public static class ViewEvent {
    private View convertView;
    private ViewGroup parent;
    private int position;

    public ViewGroup getParent() {
      return parent;
    }

    public int getPosition() {
      return position;
    }
  }


  public AbsListAdapter(Context context, int layoutItemId) {
    this.context = context;
    this.layoutItemId = layoutItemId;
  }


  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public T getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the row id, e.g. the third row has id 2.
    return i;
  }

  public void clickItem(int position) {
    ClickEvent<T> event = new ClickEvent<>();
    event.item = getItem(position);
    event.position = position;
    onItemClick(event);
  }

  /**
   * Does nothing by default; subclasses override it to handle taps, getting the tapped item and
   * position from clickItem.
   */
  public void onItemClick(ClickEvent<T> event) {
    //处理点击事件
  }

  /**
   * 指定使用哪个listview
   *
   * @param view ListView()
   */
  public AbsListAdapter<T> setView(AbsListView view) {
    this.view = view;
    this.view.setAdapter(this);
    // Taps on any row are forwarded by position to clickItem, so the list view drives onItemClick.
    this.view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickItem(position);
      }
    });
    return this;
  }

  /**
   * 填充items数据
   *
   * @param items 元素数组
   * @return adapter
   */
  public AbsListAdapter<T> setItems(List<T> items) {
    this.items = items;
    //在主线程刷新列表
    new Handler(Looper.getMainLooper()).post(() -> notifyDataSetChanged());
    return this;
  }

  /**
   * 填充items数据
   *
   * @param items 元素数组
   * @return adapter
   */
  public AbsListAdapter<T> setItems(JSONArray items) {
    List<T> arr = new ArrayList<>();
    for (int i = 0; i < items.size(); i++) {
      // Each element is cast to T without a check, so a type mismatch only surfaces when a
      // subclass uses the item.
      arr.add((T) items.get(i));
    }
    setItems(arr);
    return this;
  }

  /**
   * 提供一个简便的渲染list的重写
   *
   * @param view     view
   * @param item     item
   * @param viewItem 视图参数
   */
  protected void renderView(View view, T item, ViewEvent viewItem) {

  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflates a new row on every call, using parent only for its layout params; the recycled
    // convertView is just passed along in the ViewEvent.
    View view = LayoutInflater.from(context).inflate(layoutItemId, parent, false);
    ViewEvent event = new ViewEvent();
    event.position = position;
    event.convertView = convertView;
    event.parent = parent;
    renderView(view, items.get(position), event);
    return view;
  }
}
