/*
 * Manages the users bound to the current device. On start it requests the user list for the
 * device's did and gid, and each async task reports back through m_handler by message code.
 * Fetched users are reordered so role "01" entries come first and the current user's own entry
 * second. The current user's own role sets isAdministrator, which controls the add-user section
 * and the long-press remove popup. Two DeletePopup instances share one dismiss listener:
 * deletePopup confirms removing the row at remove_Item, and rolePopup confirms running RoleToTask
 * for roleToMobile. A contacts picker can fill the phone field used when adding a user.
 */
package com.smart.gome.activity.home;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.library.util.RegularValidUtil;
import com.cyroza.service.json.JsonUtil;
import com.cyroza.vo.asyncJson.device.JsonUserListRetInfo;
import com.cyroza.vo.asyncJson.device.JsonUserListRetUsersInfo;
import com.cyroza.vo.base.BaseInfoVO;
import com.smart.gome.R;
import com.smart.gome.adapter.mine.UserListAdapter;
import com.smart.gome.asynctask.user.DeviceUserAddTask;
import com.smart.gome.asynctask.user.DeviceUserRoleRemoveTask;
import com.smart.gome.asynctask.user.RoleToTask;
import com.smart.gome.asynctask.user.UserListTask;
import com.smart.gome.base.BaseActivity;
import com.smart.gome.common.ui.component.TopBarViewHolder;
import com.smart.gome.component.popwindow.DeletePopup;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity implements View.OnClickListener {
    private Button mbtnContacts, mbtnAddUser;
    private EditText meditPhoneNum;
    private RelativeLayout mrelativeAddNewUser, mrelativePhoneNum;
    /**
     * Backing list for the adapter. Case 66 swaps in the parsed list object, and userListSort
     * rewrites its contents in place, so positions here match the rows remove_Item refers to.
     */
    private List<JsonUserListRetUsersInfo> jsonUserListRetUsersInfos;
    private UserListAdapter adapter;
    private ListView listview;
    private BaseInfoVO curDevice;
    private String usernumber;
    private DeletePopup deletePopup;
    private DeletePopup rolePopup;
    /**
     * Boxed flag that is read by unboxing in the long-click check, so initView sets it to false
     * before any listener can fire.
     */
    private Boolean isAdministrator;
    /**
     * Stays false until the first add-user press, which only reveals the phone field; later
     * presses submit the number.
     */
    private Boolean addUserFlag;
    /**
     * List position of the last long-pressed row, read by deleteListener and by the
     * removal-success case 72.
     */
    private int remove_Item;
    /**
     * Set by the adapter's onRoleTo callback and sent by roleListener when the popup is confirmed.
     */
    private String roleToMobile;

    private DeletePopup.OnDeletePopupListener deleteListener = new DeletePopup.OnDeletePopupListener() {

        @Override
        public void onDelete(BaseInfoVO appliance) {
            // The row is identified by its mobile, falling back to email when mobile is empty. The
            // task takes session id, did, gid, then this identifier.
            String mobile = jsonUserListRetUsersInfos.get(remove_Item).getMobile();
            if (TextUtils.isEmpty(mobile)) {
                mobile = jsonUserListRetUsersInfos.get(remove_Item).getEmail();
            }
            DeviceUserRoleRemoveTask task = new DeviceUserRoleRemoveTask(UserListActivity.this, m_handler);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eaApp.getCurUser().getSessionId(), curDevice.getDid(), curDevice.getGid(), mobile);

            deletePopup.dismiss();

        }

        @Override
        public void onCancel() {

            deletePopup.dismiss();

        }

    };

    private DeletePopup.OnDeletePopupListener roleListener = new DeletePopup.OnDeletePopupListener() {

        @Override
        public void onDelete(BaseInfoVO appliance) {
            RoleToTask task = new RoleToTask(UserListActivity.this, m_handler);
            // RoleToTask takes the target mobile first, then session id, did and gid, an order
            // unlike the other tasks in this class.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roleToMobile, eaApp.getCurUser().getSessionId(), curDevice.getDid(), curDevice.getGid());

            rolePopup.dismiss();

        }

        @Override
        public void onCancel() {

            rolePopup.dismiss();
            // After cancelling, the unchanged list and flag are pushed back to the adapter.
            adapter.setData(jsonUserListRetUsersInfos, isAdministrator);

        }

    };

    private AdapterView.OnItemLongClickListener Itemlistener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            remove_Item = position;
            // Only a user whose own entry has role "01" gets the remove popup. Returning false
            // reports the long click as not consumed.
            if (isAdministrator) {
                showDeleteWindow("是否确认移除？", "移除");
            }
            return false;
        }
    };

    private UserListAdapter.onUserListListener userListListener = new UserListAdapter.onUserListListener() {

        @Override
        public void onRoleTo(String mobile) {
            TCAgent.onEvent(UserListActivity.this, "event_click", "event_usertransfer");
            roleToMobile = mobile;
            showRoleWindow("你要把管理员权限转移给此用户吗？", "转移");

        }

        @Override
        public void onDelete(String mobile) {

        }

    };

    private TopBarViewHolder.OnTopButtonClickedListener topBarListener = new TopBarViewHolder.OnTopButtonClickedListener() {

        @Override
        public void onRightTextClicked() {

        }

        @Override
        public void onRightImgClicked() {


        }

        @Override
        public void onLeftImgClicked() {

            UserListActivity.this.doFinish();

        }

    };

    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Undoes the 0.5 dim applied by showDeleteWindow or showRoleWindow, whichever popup
            // closes.
            setWindowAlpha(1f);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        initView();
    }

    private void initView() {
        // Every task below reads did and gid from curDevice, so it must be assigned before
        // getUserList runs.
        curDevice = eaApp.getCurDevice();
        topBar = new TopBarViewHolder(this);
        topBar.setTitleContent(R.string.mine_user_list);
        topBar.setOnTopButtonClickedListener(topBarListener);
        isAdministrator = false;
        addUserFlag = false;
        remove_Item = 0;
        listview = (ListView) findViewById(R.id.listview);
        mbtnAddUser = (Button) findViewById(R.id.btn_add_user);
        mbtnContacts = (Button) findViewById(R.id.btn_contacts);
        mrelativeAddNewUser = (RelativeLayout) findViewById(R.id.relative_add_new_user);
        mrelativePhoneNum = (RelativeLayout) findViewById(R.id.relative_phone_num);
        mbtnContacts.setOnClickListener(this);
        mbtnAddUser.setOnClickListener(this);
        listview.setOnItemLongClickListener(Itemlistener);
        meditPhoneNum = (EditText) findViewById(R.id.edit_phone_num);
        deletePopup = new DeletePopup(UserListActivity.this);
        deletePopup.setOnDeletePopupListener(deleteListener);
        deletePopup.setOnDismissListener(onDismissListener);
        rolePopup = new DeletePopup(UserListActivity.this);
        rolePopup.setOnDeletePopupListener(roleListener);
        rolePopup.setOnDismissListener(onDismissListener);

        jsonUserListRetUsersInfos = new ArrayList<JsonUserListRetUsersInfo>();
        // The adapter starts with an empty list and the non-admin flag. Rows appear once case 66
        // calls setData with the fetched users.
        adapter = new UserListAdapter(UserListActivity.this, jsonUserListRetUsersInfos, isAdministrator, eaApp.getCurUser().getMobile(), m_handler, eaApp.getCurUser().getUserPhotoUrl(), eaApp.getImgDir(), eaApp.getCurUser().getEmail());
        listview.setAdapter(adapter);
        adapter.setonUserListListener(userListListener);

        getUserList();
    }

    private void getUserList() {
        UserListTask task = new UserListTask(UserListActivity.this, m_handler);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eaApp.getCurUser().getSessionId(), curDevice.getDid(), curDevice.getGid());
    }

    private void showDeleteWindow(String msg, String btnStr) {

        // The window is dimmed first; onDismissListener restores full alpha when the popup closes.
        setWindowAlpha(0.5f);
        deletePopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        deletePopup.setUI(msg, btnStr);

    }

    private void showRoleWindow(String msg, String btnStr) {

        setWindowAlpha(0.5f);
        rolePopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        rolePopup.setUI(msg, btnStr);

    }


    @Override
    protected void initMessageHandler() {
        // The task reply text is read from the "msg" key of the message Bundle. Cases 34, 67, 69
        // and 71 only pass that text to dismissProgressDialog, and codes without a case are
        // ignored.
        m_handler = new MessageHandler() {
            public void handleMessage(Message msg) {
                int what = msg.what;
                Bundle b = msg.getData();
                String info = b.getString("msg");
                switch (what) {
                    case 1:
                        showProgressDialog(b);
                        break;
                    case 34:
                        dismissProgressDialog(info);
                        break;
                    // 用户列表获取成功
                    case 66: {
                        disProgressDialogWithoutToast();
                        // The previous contents are cleared before the field is pointed at the
                        // newly parsed users.
                        jsonUserListRetUsersInfos.clear();
                        JsonUserListRetInfo retInfo = JsonUtil.readObjectFromJson(info, JsonUserListRetInfo.class);

                        jsonUserListRetUsersInfos = retInfo.getUsers();

                        // Sorting runs before the admin check, and the adapter then receives both
                        // results in one setData call.
                        userListSort(jsonUserListRetUsersInfos);
                        isAdministrator(jsonUserListRetUsersInfos);
                        adapter.setData(jsonUserListRetUsersInfos, isAdministrator);
                    }
                    break;
                    case 67:
                        dismissProgressDialog(info);
                        break;
                    case 68:
                        disProgressDialogWithoutToast();
                        // This case dismisses silently and fetches the whole list again rather
                        // than patching it locally.
                        getUserList();
                        break;
                    case 69:
                        dismissProgressDialog(info);
                        break;
                    // 新用户添加成功
                    case 70: {
                        disProgressDialogWithoutToast();
                        JsonUserListRetUsersInfo addretInfo = JsonUtil.readObjectFromJson(info, JsonUserListRetUsersInfo.class);
                        // The new entry takes its mobile from the input field and role "02", so a
                        // freshly added user is always listed as non-admin.
                        addretInfo.setMobile(meditPhoneNum.getText().toString());
                        addretInfo.setRoleCode("02");

                        jsonUserListRetUsersInfos.add(addretInfo);
                        isAdministrator(jsonUserListRetUsersInfos);
                        userListSort(jsonUserListRetUsersInfos);
                        adapter.setData(jsonUserListRetUsersInfos, isAdministrator);
                    }
                    break;
                    case 71:
                        dismissProgressDialog(info);
                        break;
                    // 用户移除成功
                    case 72: {

                        // Removes by the long-pressed position, so the list must still be in the
                        // order shown when the row was pressed.
                        jsonUserListRetUsersInfos.remove(remove_Item);
                        adapter.setData(jsonUserListRetUsersInfos, isAdministrator);
                        disProgressDialogWithoutToast();

                    }
                    break;
                    case 73:
                        dismissProgressDialog(info);
                        // Pushes the unchanged list back to the adapter after showing the reply
                        // text.
                        adapter.setData(jsonUserListRetUsersInfos, isAdministrator);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Two passes build temp: first every role "01" entry in list order, then every entry matching
     * the current user's mobile, or email when the entry has no mobile, and finally the remainder.
     * Example: [X role 02, Me role 02, Y role 01] gives temp [Y] with users [X, Me] after pass
     * one, then temp [Y, Me] with users [X], and the result is [Y, Me, X]. A current user with
     * role "01" is taken in pass one, so they are not added twice.
     */
    protected void userListSort(List<JsonUserListRetUsersInfo> users) {

        List<JsonUserListRetUsersInfo> temp = new ArrayList<JsonUserListRetUsersInfo>();

        //管理员置顶
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getRoleCode() != null) {
                if (users.get(i).getRoleCode().equals("01")) {
                    temp.add(users.get(i));
                    users.remove(i);
                    // Stepping i back after the removal keeps the element that shifted into slot i
                    // from being skipped.
                    i--;
                    continue;
                }
            }
        }

        //是否按手机号比较
        boolean isMobile;

        //用户本地的手机或邮箱
        String compareMobile;

        //管理员第一，自己第二
        for (int i = 0; i < users.size(); i++) {
            isMobile = true;

            String mobile = users.get(i).getMobile();

            //简单判断mobile是否为空
            if (TextUtils.isEmpty(mobile)) {
                isMobile = false;
                mobile = users.get(i).getEmail();
            }

            //邮箱还是电话的判别
            if (isMobile) {
                compareMobile = eaApp.getCurUser().getMobile();
            } else {
                compareMobile = eaApp.getCurUser().getEmail();
            }

            // An entry with neither mobile nor email, or a current user lacking the compared
            // field, stays in the remainder.
            if (mobile != null && !TextUtils.isEmpty(compareMobile)) {
                if (mobile.equals(compareMobile)) {
                    temp.add(users.get(i));
                    users.remove(i);
                    i--;
                }
            }
        }
        //遍历结束后将不属于管理员和自己的用户一并合并
        temp.addAll(users);
        // users may be this same list object, since case 66 passes the field itself, so temp must
        // take the remainder before clear() runs.
        jsonUserListRetUsersInfos.clear();
        jsonUserListRetUsersInfos.addAll(temp);
    }

    /**
     * Finds the current user's own entry using the same mobile-or-email match as userListSort,
     * then sets the flag and the add-user section from that entry's role. If no entry matches, the
     * flag and visibility stay as they were; if several match, the last one decides.
     */
    protected void isAdministrator(List<JsonUserListRetUsersInfo> users) {
        //是否按手机号比较
        boolean isMobile;

        //用户本地的手机或邮箱
        String compareMobile;

        for (JsonUserListRetUsersInfo jsonUserListRetUsersInfo : users) {
            isMobile = true;

            String mobile = jsonUserListRetUsersInfo.getMobile();

            //简单判断mobile是否为空
            if (TextUtils.isEmpty(mobile)) {
                isMobile = false;
                mobile = jsonUserListRetUsersInfo.getEmail();
            }

            //邮箱还是电话的判别
            if (isMobile) {
                compareMobile = eaApp.getCurUser().getMobile();
            } else {
                compareMobile = eaApp.getCurUser().getEmail();
            }

            if (!TextUtils.isEmpty(compareMobile)) {
                if (compareMobile.equals(mobile)) {
                    if (jsonUserListRetUsersInfo.getRoleCode().equals("01")) {
                        isAdministrator = true;
                        mrelativeAddNewUser.setVisibility(View.VISIBLE);
                    } else {
                        isAdministrator = false;
                        mrelativeAddNewUser.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_contacts:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // Request code 0 is never checked in onActivityResult, so any OK result is read as
                // a contact pick.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_add_user:
                TCAgent.onEvent(UserListActivity.this, "event_click", "event_useradd");
                // The first press only reveals the phone field and sets addUserFlag.
                if (!addUserFlag) {
                    mrelativePhoneNum.setVisibility(View.VISIBLE);
                    addUserFlag = true;
                } else {
                    if (meditPhoneNum.getText().toString().equals("")) {
                        showToastMessage(R.string.userlist_empty,
                                Toast.LENGTH_LONG);
                    } else {
                        // The checks run in order: empty text first, then RegularValidUtil's
                        // mobile check, and only then the add task.
                        if (!RegularValidUtil.isMobileNO(meditPhoneNum.getText().toString())) {
                            showToastMessage(R.string.register_mobile_error, Toast.LENGTH_LONG);

                        } else {
                            DeviceUserAddTask task = new DeviceUserAddTask(UserListActivity.this, m_handler);
                            // Arguments are the phone number, an empty second string, did, gid and
                            // session id.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, meditPhoneNum.getText().toString(), "", curDevice.getDid(), curDevice.getGid(), eaApp.getCurUser().getSessionId());

                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            // managedQuery ties this cursor to the activity's lifecycle. Only the first row's _ID
            // is read, and it then selects that contact's rows in the phone table.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?", new String[]{contactId}, null);

            if (phone != null) {
                // Each phone number of the contact is written to the field in turn with spaces
                // removed, so the field and usernumber end with the last number.
                while (phone.moveToNext()) {
                    usernumber = phone
                            .getString(
                                    phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            .replace(" ", "").trim();
                    meditPhoneNum.setText(usernumber);
                }
                phone.close();
            }
        }
    }
}
