/*
 * Shows the member centre: the user's name, points, level, medal and avatar, a sign-in calendar
 * and three prize boxes. onCreate finds the views, fills them from the current user, then asks the
 * server for sign-in days and box states. Each box's state is kept as its view tag, and a click
 * only acts on a box whose tag is 3. Opening a box updates the current user's score and levels,
 * saves them, refreshes the header and marks that box as state 2. The top bar's right image opens
 * an explanation page in WebBrowseActivity.
 */
package com.smart.gome.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.common.library.util.ImageSave;
import com.cyroza.vo.user.UserVO;
import com.smart.gome.R;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.base.WebBrowseActivity;
import com.smart.gome.common.CropCircleTransformation;
import com.smart.gome.common.h5.H5UpdateManager;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.controller.user.UserController;
import com.smart.gome.view.GomeCalendarView;
import com.smart.gome.webapi.IRestApiListener;
import com.smart.gome.webapi.UserIntegralActivityApi;
import com.smart.gome.webapi.UserIntegralInfoApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心界面
 */
public class MemberCenterActivity extends BaseActivity {
    private TopBarViewHolder topBar;
    private TextView muserName;
    private TextView muserScore;
    private ImageView personalHead,userMedal;
    private TextView userLevel;
    private TextView gomeMoney;
    private TextView signinSum;
    private List<ImageView> treasureImageViews;
    private GomeCalendarView gomeCalendarView;
    private UserIntegralActivityApi userIntegralActivityApi;
    /**
     * The right text is hidden in initViews, so its handler does nothing; the right image opens
     * the explanation page under the H5 root path, and the left image closes the screen.
     */
    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {
        @Override
        public void onRightTextClicked() {

        }

        @Override
        public void onRightImgClicked() {
            Intent memberExplain=new Intent(MemberCenterActivity.this,WebBrowseActivity.class);
            String url = H5UpdateManager.getInstance().getH5UrlRootPath(eaApp)+"vip_explain.html?env=prod#android";
            memberExplain.putExtra("url",url);
            memberExplain.putExtra("title","会员说明");
            memberExplain.putExtra("progress",false);
            startActivity(memberExplain);
            setAnim(8194);
        }

        @Override
        public void onLeftImgClicked() {
            doFinish();
        }
    };

    @Override
    protected void initMessageHandler() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        // The views must be found before initViewData writes to them and before the integral
        // callback changes the treasure images.
        initViews();
        initViewData();
        loadIntegralData();
    }

    private void initViews(){
        topBar = new TopBarViewHolder(this);
        topBar.setTitleContent("会员中心");
        topBar.setRightImgVisibility(View.VISIBLE);
        topBar.setRightTxtVisibility(View.GONE);
        topBar.setLineVisibility(View.GONE);
        topBar.changeRightImgDrawable(R.drawable.member_center_info);
        topBar.changeTopbarBackground(0);
        topBar.changeTitleColor(getResources().getColor(R.color.white));
        topBar.changeLeftImgDrawable(R.drawable.login_back_img);
        topBar.setOnTopButtonClickedListener(topBarListener);
        muserName = (TextView) findViewById(R.id.user_name);
        muserScore = (TextView) findViewById(R.id.my_infomation_integral);
        personalHead = (ImageView)findViewById(R.id.personal_head);
        userLevel = (TextView) findViewById(R.id.user_level);
        userMedal = (ImageView)findViewById(R.id.user_medal_image);
        gomeMoney = (TextView) findViewById(R.id.my_infomation_gome_money);
        signinSum = (TextView)findViewById(R.id.member_center_signin_sum);
        // The list order gives index 0, 1 and 2 for box ids 1, 2 and 3; loadIntegralData and
        // openPrizeBox both depend on that id-minus-one mapping.
        treasureImageViews = new ArrayList<ImageView>();
        treasureImageViews.add((ImageView)findViewById(R.id.member_center_treasure8));
        treasureImageViews.add((ImageView)findViewById(R.id.member_center_treasure18));
        treasureImageViews.add((ImageView)findViewById(R.id.member_center_treasure28));
        for (ImageView imageView:treasureImageViews
             ) {
            imageView.setOnClickListener(viewOnClickListener);
        }
        gomeCalendarView = (GomeCalendarView)findViewById(R.id.member_center_calendar_view);
    }
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is null until the server data arrives, so clicks before then do nothing.
            // Only state 3 opens a box, and the view id selects box 1, 2 or 3.
            Integer boxState = (Integer) view.getTag();
            if(boxState!=null && boxState.intValue()==3){
                if (view.getId()==R.id.member_center_treasure8){
                    openPrizeBox(1);
                }else if (view.getId()==R.id.member_center_treasure18){
                    openPrizeBox(2);
                }else if (view.getId()==R.id.member_center_treasure28){
                    openPrizeBox(3);
                }
            }
        }
    };

    private void initViewData(){
        // When no one is logged in, the header views keep their layout defaults.
        if (eaApp.isLoginState()) {
            UserVO userInfo = eaApp.getCurUser();
            // The name shown is usernameOrg; if that is empty, the masked mobile; if that is also
            // empty, the email.
            if (TextUtils.isEmpty(userInfo.getUsernameOrg())) {
                if (TextUtils.isEmpty(userInfo.getMobile())) {
                    String email = userInfo.getEmail();
                    muserName.setText(email);
                } else {
                    String mobile = userInfo.getMobile();
                    // Keeps the first three digits and everything from index 7 on. For example,
                    // "12345678901" becomes "123****8901".
                    mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
                    muserName.setText(mobile);
                }
            } else {
                String userName = userInfo.getUsernameOrg();
                muserName.setText(userName);
            }
            // An empty score shows "0", a null level shows 0 and a null recommend value shows "0".
            muserScore.setText(TextUtils.isEmpty(userInfo.getUserScore())?"0":userInfo.getUserScore());
            userLevel.setText(String.valueOf(userInfo.getMemLV()==null?0:userInfo.getMemLV()));
            gomeMoney.setText(userInfo.getRecommend()==null?"0":userInfo.getRecommend());
            int[] medalRes = new int[]{
              R.drawable.medal_iron,R.drawable.medal_copper,R.drawable.medal_silver,R.drawable.medal_gold
            };
            // Medal levels 1 to 4 map to indexes 0 to 3, and the clamp keeps the index in range. A
            // null level gives -1, shown as iron; level 7 gives 6, shown as gold.
            int medalRc = (userInfo.getMedalLV()==null?0:userInfo.getMedalLV())-1;
            medalRc = Math.max(0,Math.min(medalRes.length-1,medalRc));
            userMedal.setImageResource(medalRes[medalRc]);
            setPersonalHead(personalHead);
        }
    }
    // 设置头像
    private void setPersonalHead(ImageView view) {
        // Logged out shows the bundled default avatar; logged in loads the path from
        // getPersonalHeadUrl, crops it to a circle and shows the default while it loads.
        if (!eaApp.isLoginState()) {
            Glide.with(MemberCenterActivity.this).load(R.drawable.personal_head).into(view);
        } else {
            Glide.with(MemberCenterActivity.this).
                    load(getPersonalHeadUrl()).
                    bitmapTransform(new CropCircleTransformation(MemberCenterActivity.this)).
                    placeholder(R.drawable.personal_head).
                    into(view);
        }
    }
    // 个人头像
    private String getPersonalHeadUrl() {
        UserVO userInfo = eaApp.getCurUser();
        // The local album copy is used first. If no file exists there, the photo URL and photo
        // name are joined; for example, name "a.jpg" with no local file gives photoUrl + "a.jpg".
        String userPhotoAddr = ImageSave.ALBUM_PATH + userInfo.getUserPhotoName();
        File file = new File(userPhotoAddr);
        if (!file.exists()) {
            userPhotoAddr = userInfo
                    .getUserPhotoUrl()
                    + userInfo.getUserPhotoName();
        }
        return userPhotoAddr;
    }

    private void loadIntegralData(){
        // Uses the current user's session id. A failed request leaves the calendar and boxes as
        // they are, and an unsuccessful reply shows its message as a long toast.
        UserIntegralInfoApi userIntegralInfoApi = new UserIntegralInfoApi(MemberCenterActivity.this,eaApp.getCurUser().getSessionId());
        userIntegralInfoApi.asyncRequest(new IRestApiListener<UserIntegralInfoApi.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable error, UserIntegralInfoApi.Response response) {

            }

            @Override
            public void onSuccess(int statusCode, UserIntegralInfoApi.Response response) {
                if (response.isSuccess()){
                    gomeCalendarView.setMakeDays(response.signDays);
                    // The sign-in count is the length of signDays, or 0 when it is null.
                    signinSum.setText(String.valueOf(response.signDays==null?0:response.signDays.length));
                    if (response.prizeBox!=null){
                        for (UserIntegralInfoApi.Response.PrizeBoxBean prizeBoxBean:response.prizeBox){
                            // Box state 2 shows the received image, 3 the open image and any other
                            // value the closed image. Entries with an id other than 1, 2 or 3 are
                            // skipped.
                            if (prizeBoxBean.id==1){
                                if (prizeBoxBean.state==2) {
                                    treasureImageViews.get(0).setImageResource(R.drawable.treasure8_receive);
                                }else if(prizeBoxBean.state==3){
                                    treasureImageViews.get(0).setImageResource(R.drawable.treasure8_open);
                                }else{
                                    treasureImageViews.get(0).setImageResource(R.drawable.treasure8_close);
                                }
                                // The tag is what the click listener checks, so it must match the
                                // state the image shows.
                                treasureImageViews.get(0).setTag(prizeBoxBean.state);
                            }else if (prizeBoxBean.id==2){
                                if (prizeBoxBean.state==2) {
                                    treasureImageViews.get(1).setImageResource(R.drawable.treasure18_receive);
                                }else if(prizeBoxBean.state==3){
                                    treasureImageViews.get(1).setImageResource(R.drawable.treasure18_open);
                                }else{
                                    treasureImageViews.get(1).setImageResource(R.drawable.treasure18_close);
                                }
                                treasureImageViews.get(1).setTag(prizeBoxBean.state);
                            }else if (prizeBoxBean.id==3){
                                if (prizeBoxBean.state==2) {
                                    treasureImageViews.get(2).setImageResource(R.drawable.treasure28_receive);
                                }else if(prizeBoxBean.state==3){
                                    treasureImageViews.get(2).setImageResource(R.drawable.treasure28_open);
                                }else{
                                    treasureImageViews.get(2).setImageResource(R.drawable.treasure28_close);
                                }
                                treasureImageViews.get(2).setTag(prizeBoxBean.state);
                            }
                        }
                    }
                }else{
                  showToastMessage(response.msg,Toast.LENGTH_LONG);
                }
            }
        },MemberCenterActivity.this);
    }

    private void openPrizeBox(int boxId){
        // The API object is kept in a field so the success callback can read the box id back from
        // its request. The progress dialog is dismissed on both success branches.
        showProgressDialog("");
        userIntegralActivityApi = new UserIntegralActivityApi(MemberCenterActivity.this, eaApp.getCurUser().getSessionId(), boxId);
        userIntegralActivityApi.asyncRequest(new IRestApiListener<UserIntegralActivityApi.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable error, UserIntegralActivityApi.Response response) {

            }

            @Override
            public void onSuccess(int statusCode, UserIntegralActivityApi.Response response) {
                if (response.isSuccess()){
                    UserVO userInfo = eaApp.getCurUser();
                    // The new score and levels go into the in-memory user first, then to the
                    // database, and initViewData then redraws the header from that user.
                    userInfo.setUserScore(response.integral);
                    userInfo.setMemLV(response.memLV);
                    userInfo.setMedalLV(response.medalLV);
                    saveUserInfo(userInfo);
                    initViewData();
                    // For example, box 2 gives index 1, which shows treasure18_receive. The tag is
                    // set to 2, so later clicks on that box do nothing.
                    int index = userIntegralActivityApi.getRequest().prizeBoxId-1;
                    int[] images = {R.drawable.treasure8_receive,R.drawable.treasure18_receive,R.drawable.treasure28_receive};
                    treasureImageViews.get(index).setImageResource(images[index]);
                    treasureImageViews.get(index).setTag(2);
                    disProgressDialogWithoutToast();
                }else{
                    disProgressDialogWithoutToast();
                    showToastMessage(response.msg,Toast.LENGTH_LONG);
                }
            }
        },MemberCenterActivity.this);
    }
    /**
     * Writes the changed user back through UserController.updateUser, so the new score and levels
     * are still there when the user data is next read from the database.
     */
    private void saveUserInfo(UserVO userInfo) {
        UserController userControl = new UserController(MemberCenterActivity.this);
        userControl.updateUser(userInfo);
    }
}
