/*
 * Shows menu entries as a grid of icons and opens the one chosen. displayGridView loads top-level
 * or child entries through MenuBO, binds them to an ImageAdapter that draws the icon, the name and
 * a running indicator, and attaches a click listener. A click starts an activity in another
 * package, builds and runs a BaseLinkTarget by class name, or starts an activity of this package;
 * failures lead to an install prompt or an error toast. onResume redraws the grid so run-state
 * changes made elsewhere show up.
 */
package com.dradatro.framework.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.framework.log.Logger;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.util.DialogUtil;

import java.util.List;

public class BaseSquareActivity extends BaseActivity {

    private BaseSquareActivity squaredActivity;

    public ImageAdapter getImageAdapter() {
        return imageAdapter;
    }

    public void setImageAdapter(ImageAdapter imageAdapter) {
        this.imageAdapter = imageAdapter;
    }

    private ImageAdapter imageAdapter;

    private MenuBO menuBO;

    /**
     * Format string filled with the menu name for the failure log and toast.
     */
    private String startFail = GlobalInfo.getString("start_fail");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the inner classes, which need this activity as a context and as the link-target
        // callback.
        squaredActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (squaredActivity == null) {
            squaredActivity = this;
        }
        if (imageAdapter != null) {
            // Redraws the grid so a run state changed while another screen was in front shows on
            // return.
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据父编码 显示所有菜单
     * 
     * @param menuCode
     */
    protected final void displayGridView(String menuCode) {
        List<MenuVO> menuLst = loadMenuList(menuCode);
        // Nothing is bound when there are no entries, so the grid and imageAdapter keep any
        // earlier adapter.
        if (menuLst == null || menuLst.size() == 0) {
            return;
        }
        // The layout must contain a GridView with the resource name gridview.
        GridView gridview = (GridView) this.findViewById(GlobalInfo.getResourceId("gridview", "id"));
        imageAdapter = new ImageAdapter(this, menuLst);
        gridview.setAdapter(imageAdapter);
        gridview.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * 取菜单，父编码为空时取一级菜单
     * 
     * @param parentCode
     * @return
     */
    private List<MenuVO> loadMenuList(String parentCode) {
        if (menuBO == null) {
            menuBO = new MenuBO();
        }
        // A null or empty parent code selects the top-level entries.
        if (TextUtils.isEmpty(parentCode)) {
            return menuBO.finTop();
        } else {
            return menuBO.findChildren(parentCode);
        }
    }

    /**
     * 填充每个item
     * 
     */
    private class ImageAdapter extends BaseAdapter {

        private List<MenuVO> menuList;

        private Context context;

        public ImageAdapter(Context context, List<MenuVO> menuLst) {
            this.context = context;
            this.menuList = menuLst;
        }

        @Override
        public int getCount() {
            return menuList == null ? 0 : menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImgTextWrapper wrapper = null;
            // View-holder pattern: the wrapper rides in the view's tag, so a recycled view keeps
            // the indicator ImageView it created earlier.
            if (convertView == null) {
                wrapper = new ImgTextWrapper();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(GlobalInfo.getResourceId("sys_square_item", "layout"), null);
                convertView.setTag(wrapper);
            } else {
                wrapper = (ImgTextWrapper) convertView.getTag();
            }
            wrapper.linearLayout = (LinearLayout) convertView.findViewById(GlobalInfo.getResourceId("ItemBackgroud$layout", "id"));
            // The menu icon is drawn as the cell's background, not in an image view.
            wrapper.linearLayout.setBackgroundResource((menuList.get(position)).getIconId());
            wrapper.textView = (TextView) convertView.findViewById(GlobalInfo.getResourceId("ItemText", "id"));
            wrapper.textView.setText(menuList.get(position).menuName);

            // 1 表示菜单正在运行
            if ((menuList.get(position)).getRunState() == 1) {
                // A recycled view that already has an indicator just shows it again; its animation
                // was started when the indicator was first built.
                if (wrapper.imageView != null) {
                    wrapper.imageView.setVisibility(View.VISIBLE);
                } else {
                    wrapper.imageView = new ImageView(squaredActivity);
                    // The indicator is 11 by 11 pixels; the left padding pushes it toward the
                    // right of the icon, so an icon 96 pixels wide gives 96 - 22 = 74 pixels of
                    // left padding.
                    wrapper.imageView.setLayoutParams(new AbsListView.LayoutParams(11, 11));
                    wrapper.imageView.setAdjustViewBounds(false);
                    wrapper.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    wrapper.linearLayout.setPadding(wrapper.linearLayout.getBackground().getIntrinsicWidth() - 22, 5, 5, 0);
                    wrapper.linearLayout.addView(wrapper.imageView);
                    wrapper.imageView.setBackgroundResource(GlobalInfo.getResourceId("sys_ani_running", "anim"));
                    AnimationDrawable run = (AnimationDrawable) wrapper.imageView.getBackground();
                    run.start();
                }
            } else {
                if (wrapper.imageView != null) {
                    // Hidden with GONE so a cell reused for a stopped entry shows no indicator.
                    wrapper.imageView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    /**
     * 文字跟图片封装
     * 
     */
    private class ImgTextWrapper {
        LinearLayout linearLayout;

        TextView textView;

        ImageView imageView;

    }

    /**
     * 选择菜单
     * 
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            MenuVO menuVO = (MenuVO) parent.getItemAtPosition(position);
            try {
                // linkUri 与 menuVO 特殊处理
                if ("1".equals(menuVO.linkOut)) {
                    // 外系统打开

                    String linkUri[] = menuVO.linkUri.split("@");
                    // linkUri has the form package@classSuffix: "com.example.app@.MainActivity"
                    // gives package com.example.app and class com.example.app.MainActivity. The
                    // current user's login name, password and user object go along as extras.
                    Intent it = new Intent();
                    it.putExtra("menuVO", menuVO);
                    it.putExtra("loginName", Session.currUserVO.loginName);
                    it.putExtra("password", Session.currUserVO.password);
                    it.putExtra("dradatro.userVO", Session.currUserVO);
                    it.setComponent(new ComponentName(linkUri[0], linkUri[0] + linkUri[1]));
                    startActivity(it);

                } else if ("1".equals(menuVO.linkTarget)) {
                    // 本系统回调
                    String linkUri = menuVO.linkUri.replace("@", "");
                    // Here linkUri is a full class name with any @ removed; the class must extend
                    // BaseLinkTarget and have a public no-argument constructor, otherwise the
                    // catch below reports a start failure.
                    BaseLinkTarget linkTarget = (BaseLinkTarget) Class.forName(linkUri).newInstance();
                    linkTarget.setActivity(squaredActivity);
                    linkTarget.setAdapter(imageAdapter);
                    linkTarget.setMenuVO(menuVO);
                    // The activity, adapter and MenuVO are set first so the target can reach the
                    // activity and update the run state.
                    linkTarget.doPreLink();

                } else {
                    // 本系统打开,包括不同包名的跳转
                    if (menuVO.linkUri.indexOf("@") > -1) {
                        String linkUri[] = menuVO.linkUri.split("@");
                        Intent it = new Intent();
                        it.putExtra("menuVO", menuVO);
                        it.setComponent(new ComponentName(linkUri[0], linkUri[0] + linkUri[1]));
                        startActivity(it);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("menuVO", menuVO);
                        // Without an @, linkUri is a class name resolved inside this application's
                        // own package.
                        it.setComponent(new ComponentName(squaredActivity, menuVO.linkUri));
                        startActivity(it);
                    }
                }
            } catch (Exception e) {
                // For an external entry with a package part, the user is offered installation
                // instead, with menuVO.parameter and the menu name passed to
                // SoftwareManager.installOtherApk.
                if ("1".equals(menuVO.linkOut) && menuVO.linkUri.indexOf("@") > -1) {
                    DialogUtil.displayQuestion(squaredActivity, GlobalInfo.getString("system_tip"), String.format(GlobalInfo.getString("sys_uninstall_tip"),
                            menuVO.menuName), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftwareManager manager = new SoftwareManager(squaredActivity);
                            // 安装APK
                            manager.installOtherApk(null, menuVO.parameter, menuVO.menuName);
                        }
                    }, null);
                } else {
                    // Every other failure, such as a bad class name or an activity that cannot be
                    // found, is logged and shown as a toast.
                    Logger.error("sys_error", e, String.format(startFail, menuVO.menuName));
                    Toast.makeText(squaredActivity, String.format(startFail, menuVO.menuName), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
