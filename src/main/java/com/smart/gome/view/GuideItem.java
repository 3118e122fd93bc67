/*
 * Compound view with two text labels inflated from guide_item. Both texts and their sizes come
 * from the "guide" styleable attributes, and setters can change them later.
 */
package com.smart.gome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.gome.R;

public class GuideItem extends RelativeLayout{
	
	private TextView text;
	private TextView text2;

	public GuideItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}
	

	public GuideItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}
	
	public GuideItem(Context context) {
		super(context);
		initViews(context, null);
	}
	
	/**
	 * Only the layout is inflated when attrs is null; the texts keep their layout defaults.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.guide_item, this, true);
		
		text = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		if (attrs != null) {
		// Indices 0 and 2 hold the two texts, and 1 and 3 their dimension resources, defaulting to
		// text_thrityo_size.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.guide);
		if (text != null) {
			String text1 = typedArray.getString(0);
			text.setText(text1);
			// The value is a dimension resource id, converted to pixels by setTextSize.
			int fontSize = typedArray.getResourceId(1, R.dimen.text_thrityo_size);
			setTextSize(fontSize);
		}
		if (text2 != null) {
			String text2str = typedArray.getString(2);
			text2.setText(text2str);
			// Sizes are set in pixels from the resource, so the dimension already carries any
			// density scaling.
			int fontSize = typedArray.getResourceId(3, R.dimen.text_thrityo_size);
			text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(fontSize));
		}
		// The attribute array is recycled once both labels are set.
		typedArray.recycle();
		}
	}
	
	public void setText(String str) {
		text.setText(str);
	}
		
	public void setText2(String str) {
		text2.setText(str);
	}
	
	/**
	 * Takes a dimension resource id, not a size value, and applies its pixel size to the first
	 * label only.
	 */
	public void setTextSize(int id) {
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(id));
	}
	
}
