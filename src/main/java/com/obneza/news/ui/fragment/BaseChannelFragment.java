package com.obneza.news.ui.fragment;

/**
 * Each sub-class of this Fragment represents a separate channel/category/feed
 */
public abstract class BaseChannelFragment extends BaseFragment {
    /**
     * Lets a container tell channel fragments apart; CollectFragment returns the type passed to
     * newInstance.
     */
    public abstract int getChannelType();
}
