/*
 * Shows a grid of single-product experience tiles and opens a device control page for the tapped
 * one. initView loads four parallel resource arrays (names, gid values, colors and drawables). The
 * adapter and the click listener index all four by the same grid position. Each tile gets a
 * colored circle background built from its color, plus its icon and name. A tap passes that color,
 * the name and a URL built from the gid to DeviceOperateActivity. The drawables TypedArray stays
 * open while the screen lives and is recycled in onDestroy.
 */
package com.smart.gome.activity.home.experience;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.library.util.ImageLoadUtil;
import com.smart.gome.R;
import com.smart.gome.activity.home.DeviceOperateActivity;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;

/**
 *
 * <br>功能简述:单品体验
 */
public class SingleExperienceActivity extends BaseActivity{

    private GridView gridView;
    private experienceAdapter adapter;

    /**
     * names, gid, colors and drawables are parallel: entry i of each describes the same tile.
     */
    private String[] names = null;
    private String[] gid = null;
    private int[] colors = null;
    private TypedArray drawables = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_experience);
        initView();
    }

    private void initView(){
        //头部
        topBar = new TopBarViewHolder(this);
        topBar.setTitleContent(R.string.single_experience_title);
        topBar.setLineVisibility(View.VISIBLE);
        topBar.setRightImgVisibility(View.GONE);
        topBar.setRightTxtVisibility(View.GONE);
        topBar.setLineVisibility(View.GONE);
        topBar.setOnTopButtonClickedListener(topBarListener);

        gridView = (GridView) findViewById(R.id.gridView);

        // The arrays load before the adapter is set, since getCount reads names.length as soon as
        // the grid binds.
        names = getResources().getStringArray(R.array.single_experience_name);
        gid = getResources().getStringArray(R.array.single_experience_gid);
        colors = getResources().getIntArray(R.array.single_experience_color);
        // Held open for the resource lookups in getView and released in onDestroy.
        drawables = getResources().obtainTypedArray(R.array.single_experience_drawable);

        adapter = new experienceAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * NewApi is suppressed because ImageView.setBackground, used below, needs API 16.
     */
    @SuppressLint("NewApi")
    private class experienceAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @SuppressWarnings("deprecation")
        public experienceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The tile count follows names alone, so colors, drawables and gid need at least as
            // many entries or getView and clicks throw on the extra positions.
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Reuses the recycled view's holder when one exists and inflates only on first use.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.single_experience_item, parent,false);
                holder.img_item =(ImageView) convertView.findViewById(R.id.img_item);
                holder.txt_name =(TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Applied on every bind, reused view or not, so a recycled tile never keeps another
            // tile's color.
            loadBackgroundByColor(holder.img_item,colors[position]);
            // Resource id 0 comes back when the entry at this position is not a resource.
            holder.img_item.setImageResource(drawables.getResourceId(position, 0));
            holder.txt_name.setText(names[position]);
            return convertView;
        }

        public void loadBackgroundByColor(ImageView img_item,int color){
            // The circle background is loaded again on each call; ImageLoadUtil builds a bitmap
            // from the color and this drawable.
            Drawable img =getResources().getDrawable(R.drawable.device_list_circle_bg);
            Bitmap retImg =ImageLoadUtil.toDrawablescale(color,img);
            img_item.setBackground(new BitmapDrawable( retImg) );
        }

        private class ViewHolder {
            ImageView img_item;
            TextView txt_name;
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SingleExperienceActivity.this,DeviceOperateActivity.class);
            intent.putExtra("color",colors[position]);
            intent.putExtra("param_title", names[position]);
            // The gid goes after the fixed fragment, so a gid entry "x" gives
            // "controller.html?env=prod#pc/u01/x".
            intent.putExtra("param_url", "controller.html?env=prod#pc/u01/"+gid[position]);
            intent.putExtra("REQUEST", 5);
            startActivity(intent);
            setAnim(8194);
        }
    };

    @Override
    protected void initMessageHandler() {

    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before initView ran.
        if (drawables != null) {
            drawables.recycle();
        }
        super.onDestroy();
    }

    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

        @Override
        public void onRightTextClicked() {
        }

        @Override
        public void onRightImgClicked() {
        }

        @Override
        public void onLeftImgClicked() {
            doFinish();
        }
    };

}
