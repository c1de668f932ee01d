/*
 * Side menu screen: it shows the logged-in user's nickname and avatar from saved login data and
 * turns taps on its entries into new activities. onCreateView inflates the layout, wires the views
 * and click listener in findViews, then fills them in initData. onClick sends each known view id
 * to skipToNewAcitvity, except the logout entry. That entry asks for confirmation, then clears the
 * saved login data, opens LogoActivity and finishes the host.
 */
package com.liu.tongtonger.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liu.tongtonger.R;
import com.liu.tongtonger.activity.InviteActivity;
import com.liu.tongtonger.activity.LogoActivity;
import com.liu.tongtonger.activity.MainActivity;
import com.liu.tongtonger.activity.OrdersActivity;
import com.liu.tongtonger.activity.SettingActivity;
import com.liu.tongtonger.activity.TestActivity;
import com.liu.tongtonger.activity.UserInfoActivity;
import com.liu.tongtonger.inter.OnclickRightListener;
import com.liu.tongtonger.util.DialogUtil;
import com.liu.tongtonger.util.PreferenceUtils;
import com.liu.tongtonger.view.CircleImageView;
import com.talkweb.bitmap.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

//左侧边栏Fragment
public class LeftFragment extends Fragment implements View.OnClickListener {

    private View txt_order;
    private View txt_set;
    private View txt_invite;
    private View txt_lougout;
    private CircleImageView img_header;
    private RelativeLayout layout_header;
    private View txt_express;
    private TextView txt_name;
    /**
     * Created in onCreateView before initData, which uses it to load the avatar.
     */
    private ImageLoader imgLoader;          // 异步图像加载对象
    private View txt_jifen;
    private View txt_address;


    //页面创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //页面绑定生命周期
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    //创建界面View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu, null);

        // Must exist before initData runs, because initData calls DisplayImage on it.
        imgLoader = new ImageLoader(getActivity());

        // findViews has to run first, since initData writes into txt_name and img_header, which
        // are only set there.
        findViews(view);
        initData();

        return view;
    }

    private void initData() {
        // Skipped when the fragment has no host activity, because the preferences are read through
        // it.
        if (getActivity() != null) {
            try {
                String userInfo = PreferenceUtils.getLoginData(getActivity());

                // If the stored string is not valid JSON or lacks usernick or headurl, the
                // JSONException is caught and printed, and the name or avatar stays as the layout
                // left it.
                JSONObject json = new JSONObject(userInfo);
                txt_name.setText(json.getString("usernick"));
                imgLoader.DisplayImage(json.getString("headurl"), img_header, R.drawable.img_default_head, 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //绑定控件
    public void findViews(View view) {
        txt_order = view.findViewById(R.id.txt_order);
        txt_set = view.findViewById(R.id.txt_set);
        txt_invite = view.findViewById(R.id.txt_invite);
        txt_lougout = view.findViewById(R.id.txt_lougout);
        layout_header = (RelativeLayout) view.findViewById(R.id.layout_header);
        txt_name = (TextView) view.findViewById(R.id.txt_name);
        img_header = (CircleImageView) view.findViewById(R.id.profile_image);
        txt_express = view.findViewById(R.id.txt_express);

        // Every entry uses this fragment as its listener, so all taps go through onClick and are
        // told apart by view id.
        txt_order.setOnClickListener(this);
        txt_lougout.setOnClickListener(this);
        txt_set.setOnClickListener(this);
        txt_invite.setOnClickListener(this);
        layout_header.setOnClickListener(this);
        txt_express.setOnClickListener(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.layout_header:
                skipToNewAcitvity(UserInfoActivity.class);
                break;
            case R.id.txt_order:
                skipToNewAcitvity(OrdersActivity.class);
                break;
            case R.id.txt_express:
                skipToNewAcitvity(TestActivity.class);
                break;
            case R.id.txt_set:
                skipToNewAcitvity(SettingActivity.class);
                break;
            case R.id.txt_invite:
                skipToNewAcitvity(InviteActivity.class);
                break;
            case R.id.txt_lougout://注销
                logout();
                break;
        }
    }

    private void skipToNewAcitvity(Class clazz) {
        // Opens the target only when the host is a MainActivity; in any other host, or with no
        // host, the tap does nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            getActivity().startActivity(new Intent(getActivity(), clazz));
        }
    }

    private void logout() {
        // Nothing changes unless the user confirms, which calls back onClick below.
        DialogUtil.showDialogWithCallBack(getActivity(), "确认退出通通快递员？", new OnclickRightListener() {
            @Override
            public void onClick() {
                // 清空登陆信息
                PreferenceUtils.saveLoginData(getActivity(), "");
                // Runs before finish so that LogoActivity is started while the host is still
                // attached; if the host is not a MainActivity, only the finish happens.
                skipToNewAcitvity(LogoActivity.class);
                getActivity().finish();
            }
        });
    }

}
