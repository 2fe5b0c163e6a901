/*
 * Row holder for BaseRecyclerAdapter that registers itself as the click handler of its whole item
 * view and reports the position last given to setPosition to an OnItemClickListener. bindData
 * stores the item, then calls the subclass hook onDataBound.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obneza.news.listener.OnItemClickListener;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
  
  protected Context context;
  protected int position;
  public T data;
  private OnItemClickListener clickListener;

  public BaseViewHolder(Context context, OnItemClickListener listener, View itemView) {
    super(itemView);
    itemView.setOnClickListener(this);
    this.context = context;
    clickListener = listener;
  }
  
  public void bindData(T item) {
    data = item;
    onDataBound();
  }

  public abstract void onDataBound();

  public T getData() {
    return data;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void onRecycled() {
  }

  @Override
  public void onClick(View v) {
    // Clicks are dropped when no listener was supplied.
    if (clickListener != null) clickListener.onItemClick(position);
  }

}
