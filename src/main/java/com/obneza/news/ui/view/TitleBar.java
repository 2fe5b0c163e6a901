/*
 * Wraps a caller's content view in a RelativeLayout under a title bar inflated from vw_title_bar,
 * which holds left, middle and right FrameLayout slots. initViews builds the bar, places the
 * content below it and hides the bar. Each setTitle* call shows the bar and, for a non-null view,
 * replaces that slot's child, tags the view with its TYPE_* constant and marks the container's tag
 * true. Slot clicks all reach onClick, which uses both tags to pick the TitleBarListener method
 * set through setBarClickListener.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obneza.news.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
	/**
	 * Stored as each slot view's tag and compared in onClick to tell which slot was clicked.
	 */
	public final static int TYPE_LEFT = 1; 
	public final static int TYPE_MIDDLE = 2; 
	public final static int TYPE_RIGHT = 3; 
	
    private Context context;
    private View titleBarView;
    private View titleLayout;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private FrameLayout middleContainer;
    
    private TitleBarListener listener = null;
   
    /**
     * Does not call initViews, so the containers and title views stay null and the setters and
     * onClick need one of the other constructors.
     */
    public TitleBar(Context context) {
        super(context);
    }
    
    private LayoutInflater getInflater(Context context){
    	return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public TitleBar(Context context, int resId) {
        super(context);
        // Inflated with no parent, so the root layout params in resId are dropped and replaced by
        // the MATCH_PARENT params set in initViews.
        initViews(context,getInflater(context).inflate(resId, null));
    }

    public TitleBar(Context context, View contentView) {
        super(context);
        initViews(context,contentView);
    }

    private void initViews(Context ctx,View contentView) {
        this.context = ctx;
        this.setBackgroundColor(context.getResources().getColor(R.color.window_background));
        titleBarView=getInflater(context).inflate(R.layout.vw_title_bar, null);
        titleLayout = titleBarView.findViewById(R.id.title_layout);
        titleLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_titlebar));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(titleBarView,params);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Content fills the remaining area under the view whose id is title_bar.
        contentParams.addRule(RelativeLayout.BELOW,R.id.title_bar);
        this.addView(contentView, contentParams);
        
        leftContainer = (FrameLayout)titleBarView.findViewById(R.id.title_left);
        rightContainer = (FrameLayout)titleBarView.findViewById(R.id.title_right);
        middleContainer = (FrameLayout)titleBarView.findViewById(R.id.title_middle);
        // The bar stays hidden until one of the setTitle* methods is called.
        titleBarView.setVisibility(View.GONE);
    }
    
    public void setDivider(int resId){
        View divider = new View(this.getContext());
        divider.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_divider));
        // One pixel high and full width, placed by the same BELOW rule as the content, so it is
        // drawn over the content's top edge.
        RelativeLayout.LayoutParams paramsDivider = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        paramsDivider.addRule(RelativeLayout.BELOW, R.id.title_bar);
        this.addView(divider,paramsDivider);
    }

    public void setTitleLeft(View view){
    	if(titleBarView.getVisibility() == View.GONE)
    		titleBarView.setVisibility(View.VISIBLE);
        // A null view still makes the bar visible but leaves the slot's previous child in place.
        if(view!=null){
	    	leftContainer.removeAllViews();
	    	view.setOnClickListener(this);
	        view.setTag(TYPE_LEFT);
	        leftContainer.addView(view);
	        // onClick only forwards a click when this container tag is true.
	        leftContainer.setTag(true);
        }
    }

    public void setTitleRight(View view){
    	if(titleBarView.getVisibility() == View.GONE)
    		titleBarView.setVisibility(View.VISIBLE);
        if(view!=null){
	    	rightContainer.removeAllViews();
	    	view.setOnClickListener(this);
	    	view.setTag(TYPE_RIGHT);
	    	rightContainer.addView(view);
	    	rightContainer.setTag(true);
        }
    }

    public void setTitleMiddle(View view){
    	if(titleBarView.getVisibility() == View.GONE)
    		titleBarView.setVisibility(View.VISIBLE);
        if(view!=null){
	    	middleContainer.removeAllViews();
			// Unlike the side slots, the middle view's own layout params are replaced, so it is
			// centred at its wrapped size.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fl.gravity=Gravity.CENTER;
	    	view.setTag(TYPE_MIDDLE);
	    	view.setLayoutParams(fl);
	    	view.setOnClickListener(this);
	    	middleContainer.addView(view);
	    	middleContainer.setTag(true);
        }
    }
    
    public interface TitleBarListener{
    	void onLeftClick();
    	void onRightClick();
    	void onMiddleClick();
    }
    
    public void setBarClickListener(TitleBarListener barListener ){
    	listener = barListener;
    }
    
    public void setTitleBgBackgroundColor(int color){
    	titleLayout.setBackgroundColor(color);
    }
    
    @Override
    public void onClick(View v) {
        int vTagType;
        // Every view given this listener got an Integer TYPE_* tag from a setter; a tag matching
        // none of the three branches is ignored.
        vTagType = (Integer) v.getTag();
        if (vTagType == TYPE_LEFT) {
        	if((Boolean)leftContainer.getTag())
        		listener.onLeftClick();
        } else if (vTagType == TYPE_MIDDLE) {
        	if((Boolean)middleContainer.getTag())
        		listener.onMiddleClick();
        } else if (vTagType == TYPE_RIGHT) {
        	if((Boolean)rightContainer.getTag())
        		listener.onRightClick();
        }
        
    }
}
