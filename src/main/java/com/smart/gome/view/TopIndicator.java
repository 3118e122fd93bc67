/*
 * Builds a vertical LinearLayout holding one horizontal row of tab items, each inflated from
 * top_indicator_item with an icon above its label, and reports taps to an optional listener. Every
 * constructor fills the lists and labels before calling init, because init reads them to create
 * the items. init stores each CheckedTextView with its position as its tag. setTabsDisplay later
 * matches those tags to mark one item selected. A tap only notifies the listener, so the caller
 * must call setTabsDisplay to move the selection.
 */
package com.smart.gome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.smart.gome.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TopIndicator extends LinearLayout{
	private static final String TAG = "TopIndicator";
	private OnTopIndicatorListener mTabListener;
	private List<CheckedTextView> mCheckedList;
	private List<View> mViewList;
    private int[] mLabels;
    /**
     * Read in step with mLabels by position, so both arrays need the same order. init's loop count
     * comes from mLabels, so a shorter drawable array would throw an index error there.
     */
    private int[] mDrawableIds = {
    		   R.drawable.common_menu_device_bg,
    		   R.drawable.common_menu_life_bg,
    		   R.drawable.common_menu_model_bg,
    		   R.drawable.common_menu_mine_bg
	};
    
	   public TopIndicator(Context context) {
		   super(context);
           // Created before init runs, because init appends every item and its view to these
           // lists.
           mCheckedList = new ArrayList<CheckedTextView>();
           mViewList = new ArrayList<View>();
		   // Assigned before init, since init uses mLabels.length to decide how many items to
		   // build. With the four labels here, that gives four tabs.
		   mLabels = new int[]{
				   R.string.common_menu_device,
				   R.string.common_menu_life,
				   R.string.common_menu_model,
				   R.string.common_menu_mine
			};
		   init(context);
	   }

	   public TopIndicator(Context context, AttributeSet attrs, int defStyle) {
		   super(context, attrs, defStyle);  
           mCheckedList = new ArrayList<CheckedTextView>();
           mViewList = new ArrayList<View>();
		   mLabels = new int[]{
				   R.string.common_menu_device,
				   R.string.common_menu_life,
				   R.string.common_menu_model,
				   R.string.common_menu_mine
			};
		   init(context);
	   }

	   public TopIndicator(Context context, AttributeSet attrs) {
		   // Passes defStyle 0 to the three-argument constructor, so items inflated from XML get
		   // the same list setup and init as code-built ones.
		   this(context, attrs, 0);
	   }
	   
	   @SuppressLint("ResourceAsColor")
	private void init(Context context) {
		    setOrientation(LinearLayout.VERTICAL);
			setBackgroundColor(getResources().getColor(R.color.line_color));
			LinearLayout topLayout = new LinearLayout(context);
			LinearLayout.LayoutParams topLayoutParams =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			LayoutInflater inflater = LayoutInflater.from(context); 
			// Every item gets weight 1. After each item's wrapped width is laid out, the spare row
			// width is split equally among all items.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.MATCH_PARENT); 
			params.weight = 1.0f;
			params.gravity = Gravity.CENTER;
			
			final int size =mLabels.length;
			for (int i = 0; i < size; i++) {
				   // Copies the loop counter into a final local so each click listener captures
				   // its own position, e.g. 2 for the third item, and not the loop variable.
				   final int index = i;
				   View view = inflater.inflate(R.layout.top_indicator_item, null);
				   CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
				   Drawable drawableTop = context.getResources().getDrawable(mDrawableIds[i]);
				   itemName.setCompoundDrawablesWithIntrinsicBounds(null , drawableTop, null, null);
				   itemName.setCompoundDrawablePadding(2);
				   itemName.setText(context.getResources().getString(mLabels[i]));
				   topLayout.addView(view, params);
				   // The tag is the boxed position. setTabsDisplay unboxes it to compare against
				   // the requested index.
				   itemName.setTag(index);
				   mCheckedList.add(itemName);
				   mViewList.add(view);
				   // The listener is attached to the whole inflated item, not just the text, so a
				   // tap on the icon area also reports the index. It does not change the selection
				   // state itself.
				   view.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							if (mTabListener != null){
								mTabListener.onIndicatorSelected(index);
							}
						}
				   });
				   
				   // Only the first item starts out selected, matching setTabsDisplay(context, 0).
				   if (i == 0){
					   itemName.setSelected(true);
				   } else {
					   itemName.setSelected(false);
				   }
			}
			addView(topLayout, topLayoutParams);
	   }
	   
	   /**
	    * Walks every item and selects only the one whose tag equals index. For example, index 3
	    * selects the fourth item and clears the rest. An index outside the built positions clears
	    * all items.
	    */
	   public void setTabsDisplay (Context context, int index) {
           final int size =mCheckedList.size();
           for (int i = 0; i < size; i++){
        	   CheckedTextView checkedTextView = mCheckedList.get(i);
			   if ((Integer)(checkedTextView.getTag()) == index){
				   checkedTextView.setSelected(true);
			   }else{
				   checkedTextView.setSelected(false);
			   }
           }
	   }
	   
	   /**
	    * Receives the zero-based position of the tapped item, the same value that setTabsDisplay
	    * expects.
	    */
	   public interface OnTopIndicatorListener {
			public void onIndicatorSelected(int index);
		}
	   
       /**
        * Replaces any earlier listener. Passing null makes later taps do nothing.
        */
       public void setOnTopIndicatorListener(OnTopIndicatorListener l) {
   		   mTabListener = l;
   	   }
}
