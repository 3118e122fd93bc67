/*
 * Shows the scene list in a ListView. On view creation it registers a listener with the
 * SceneHelper singleton and fills the adapter from the helper's UI scene list. It refills the list
 * whenever the helper reports refreshed base data, and also on a state-change message, which
 * additionally asks the helper to reload. The adapter renders two item kinds, user scenes and
 * scene templates. Each row gets a translucent title tint and a background image that comes from a
 * bundled resource when the helper maps the id to one, otherwise from the item's URL. A tap logs
 * an analytics event, then opens the detail screen if logged in or the login screen otherwise.
 */
package com.smart.gome.activity.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.smart.gome.R;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.base.BaseFragment;
import com.smart.gome.common.scene.SceneHelper;
import com.smart.gome.common.scene.UserSceneData;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.webapi.SceneListApi;
import com.smart.gome.webapi.SceneTemplateListApi;
import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;

public class ModelFragment extends BaseFragment {
    private TopBarViewHolder topBar;
    private View rootView;
    private ListView modelListview;
    private ModelInfoAdapter modelInfoAdapter;

    private SceneListApi sceneListApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_model, container, false);
        initView();
        // The listener is added only after initView, so any refresh it triggers finds the adapter
        // already built; it is removed again in onDestroyView so the helper stops refilling a
        // dropped view.
        SceneHelper.getInstance().addSceneHelperListener(sceneHelperListener);
        showSceneData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        SceneHelper.getInstance().removeSceneHelperListener(sceneHelperListener);
        super.onDestroyView();
    }

    @Override
    protected void initMessageHandler() {
    }

    @Override
    public void onStateChanged(Message msg) {
        //refresh the scene data when state changed
        showSceneData();
        // The cached list is shown at once; when the requested base data arrives, the listener's
        // onSceneBaseDataRefresh refills the list a second time.
        SceneHelper.getInstance().asyncRequestSceneBaseData(mActivity.get(), mActivity.get());
    }

    private void initView() {
        topBar = new TopBarViewHolder(rootView);
        topBar.setTitleContent(R.string.common_menu_model);
        topBar.setLeftImgVisibility(View.GONE);

        modelListview = (ListView) rootView.findViewById(R.id.model_listview);
        modelInfoAdapter = new ModelInfoAdapter(mActivity.get());
        modelListview.setAdapter(modelInfoAdapter);
        modelListview.setOnItemClickListener(mOnItemClickListener);
    }

    private void showSceneData(){
        // The adapter exists only after initView, so a state message that arrives before
        // onCreateView is ignored here.
        if (modelInfoAdapter != null) {
            // Turning off auto-notify keeps clear and addAll from each redrawing the list; the
            // single notifyDataSetChanged below redraws once and turns auto-notify back on, as
            // ArrayAdapter does.
            modelInfoAdapter.setNotifyOnChange(false);
            modelInfoAdapter.clear();
            modelInfoAdapter.addAll(SceneHelper.getInstance().getUISceneList());
            modelInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Items are held as Object because the list mixes UserSceneInfo and SceneTemplateInfo; any
     * item that is not a UserSceneInfo is cast to SceneTemplateInfo, so another type would throw
     * ClassCastException.
     */
    private class ModelInfoAdapter extends ArrayAdapter<Object> {
        private final RequestManager requestManager;

        public ModelInfoAdapter(Context context) {
            // Resource id 0 is passed because getView inflates the row layout itself.
            super(context, 0);
            requestManager = Glide.with(context);
        }

        private class ViewHolder {
            ImageView img_model;
            TextView txt_model;
            LinearLayout linear_title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.model_list_item, parent, false);
                vh = new ViewHolder();
                vh.img_model = (ImageView) convertView
                        .findViewById(R.id.img_model);
                vh.txt_model = (TextView) convertView
                        .findViewById(R.id.txt_model);
                vh.linear_title = (LinearLayout) convertView
                        .findViewById(R.id.linear_title);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Object sceneObj = getItem(position);
            if (sceneObj instanceof UserSceneData.UserSceneInfo){

                UserSceneData.UserSceneInfo userScene = (UserSceneData.UserSceneInfo) sceneObj;
                if(userScene.nameBgRgb != null){
                    // nameBgRgb holds only RGB, so OR-ing in 0xff000000 makes it opaque, e.g.
                    // 0x336699 becomes 0xff336699; a null value gives color 0, which is
                    // transparent.
                    vh.linear_title.setBackgroundColor(0xff000000 | userScene.nameBgRgb);
                }
                else {
                    vh.linear_title.setBackgroundColor(0);
                }
                // A nonzero resource id means a bundled background; otherwise the image URL is
                // loaded with full disk caching and a placeholder shown while it loads.
                if(SceneHelper.getInstance().getSceneBgResId(userScene.templatId) != 0){
                    requestManager.load(SceneHelper.getInstance().getSceneBgResId(userScene.templatId))
                            .centerCrop()
                            .into(vh.img_model);
                }
                else {
                    requestManager.load(userScene.bgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.model_loading_bg)
                            .into(vh.img_model);
                }
                vh.txt_model.setText(userScene.name);
            }
            else {
                SceneTemplateListApi.Response.SceneTemplateInfo scene = (SceneTemplateListApi.Response.SceneTemplateInfo) sceneObj;
                if (scene.nameBgRgb != null) {
                    vh.linear_title.setBackgroundColor(0xff000000 | scene.nameBgRgb);
                } else {
                    vh.linear_title.setBackgroundColor(0);
                }
                // Template items look up their image by their own id, while user scenes use
                // templatId.
                if (SceneHelper.getInstance().getSceneBgResId(scene.id) != 0) {
                    requestManager.load(SceneHelper.getInstance().getSceneBgResId(scene.id))
                            .centerCrop()
                            .into(vh.img_model);
                } else {
                    requestManager.load(scene.bgUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .placeholder(R.drawable.model_loading_bg)
                            .into(vh.img_model);
                }
                vh.txt_model.setText(scene.name);
            }
            // This overrides the opaque alpha set above, so every title tint is drawn at 60/255,
            // roughly 24% opacity.
            vh.linear_title.getBackground().setAlpha(60);
            return convertView;
        }
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Object sceneObj = modelInfoAdapter.getItem(position);
            String templatId;
            if(sceneObj instanceof UserSceneData.UserSceneInfo){
                UserSceneData.UserSceneInfo userScene = (UserSceneData.UserSceneInfo) sceneObj;
                // User scenes point to their template through templatId; a template item uses its
                // own id.
                templatId = ((UserSceneData.UserSceneInfo) sceneObj).templatId;
                TCAgent.onEvent(mActivity.get(),"event_click", "event_scene_" + userScene.name);
            }
            else {
                SceneTemplateListApi.Response.SceneTemplateInfo scene = (SceneTemplateListApi.Response.SceneTemplateInfo) sceneObj;
                templatId = scene.id;
                TCAgent.onEvent(mActivity.get(),"event_click", "event_scene_" + scene.name);
            }
            if (eaApp.isLoginState()) {
                // The item is passed as Serializable, so both item types must implement it or this
                // cast throws.
                mActivity.get().doStartActivity(mActivity.get(), ModelDetailActivity.class, "sceneData", (Serializable) sceneObj);
            } else {
                // Request code 98 lets the host tell this login result apart, and the template id
                // travels with the login request.
                mActivity.get().doStartActivityForResult(mActivity.get(), LoginActivity.class, 98, templatId);
            }
        }
    };

    private final SceneHelper.ISceneHelperListener sceneHelperListener = new SceneHelper.ISceneHelperListener(){

        @Override
        public void onSceneBaseDataRefresh() {
            showSceneData();
        }

        // On a load error the list keeps whatever it last showed.
        @Override
        public void onLoadDataError() {
        }
    };
}
