/*
 * Splits RecyclerView adapter work into template steps. onCreateViewHolder inflates a row through
 * inflateItemView and wraps it with buildViewHolder, onBindViewHolder hands the item at that
 * position to a BaseViewHolder, and onViewRecycled forwards to the holder's onRecycled hook.
 * Unlike BaseListAdapter, it keeps the caller's list reference as is, so getItemCount reads that
 * list directly.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obneza.news.listener.OnItemClickListener;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

  protected Context context;
  protected OnItemClickListener listener;
  private List<T> items;
  private BaseViewHolder currentHolder;

  public BaseRecyclerAdapter(Context context, List<T> items) {
    this.context = context;
    setItems(items);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    bindViewHolder((BaseViewHolder) viewHolder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }
  
  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    recycleViewHolder((BaseViewHolder)holder);
  }

  public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return buildViewHolder(inflateItemView(parent, viewType), viewType);
  }

  /**
   * The position is stored on the holder before bindData, so a later click on that row reports the
   * position it was last bound at.
   */
  public void bindViewHolder(BaseViewHolder holder, int position) {
    if (holder != null) {
      currentHolder = holder;
      currentHolder.setPosition(position);
      currentHolder.bindData(items.get(position));
    }
  }
  
  /**
   * Runs the base RecyclerView handling first, then lets the holder release anything it holds.
   */
  public void recycleViewHolder(BaseViewHolder holder) {
    super.onViewRecycled(holder);
    holder.onRecycled();
  }
  
  @Override
  public int getItemCount() {
    return items.size();
  }
  
  public List<T> getItems() {
    return items;
  }
  
  /**
   * Stores the reference without copying it or notifying observers, so the caller has to trigger a
   * refresh after replacing the list.
   */
  public void setItems(List<T> items) {
    this.items = items;
  }
  
  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public abstract BaseViewHolder buildViewHolder(View itemView, int viewType);

  public abstract View inflateItemView(ViewGroup parent, int viewType);
  
}
