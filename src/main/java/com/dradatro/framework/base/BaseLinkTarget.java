/*
 * Action object run from a grid menu entry: BaseSquareActivity builds it by class name, gives it
 * the activity, the grid adapter and the MenuVO, then calls doPreLink.
 */
package com.dradatro.framework.base;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.dradatro.framework.menu.vo.MenuVO;

/**
 * 由Activity回调的子对象.由menu配置，实现返回BaseLinkTarget所有子类
 * 
 */
public abstract class BaseLinkTarget {

    /**
     * 回调对象
     */
    private BaseSquareActivity activity;

    /**
     * adapter
     */
    private BaseAdapter adapter;

    private MenuVO menuVO;

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 获取menuVO runState
     * 
     * @return
     */
    public int getRunState() {
        // 0 when no MenuVO has been set.
        return menuVO != null ? menuVO.getRunState() : 0;
    }

    /**
     * 设置menuVO runState
     * 
     * @param runState
     */
    public void setRunState(int runState) {
        // Only a real change is written, and the grid adapter is told to redraw so the running
        // indicator follows the new state.
        if (menuVO != null && menuVO.getRunState() != runState) {
            menuVO.setRunState(runState);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置menuVO
     * 
     * @param menuVO
     */
    public void setMenuVO(MenuVO menuVO) {
        this.menuVO = menuVO;
    }

    /**
     * 获取menuVO
     * 
     * @return
     */
    public MenuVO getMenuVO() {
        return menuVO;
    }

    /**
     * 获取回调对象
     * 
     * @return
     */
    public Activity getActivity() {
        if (activity == null) {
            // Throws when called before setActivity, for instance on a target built outside the
            // menu click path.
            throw new RuntimeException("No Activity Exist");
        }
        return activity;
    }

    /**
     * 设置回调对象
     * 
     * @param activity
     */
    public void setActivity(BaseSquareActivity activity) {
        this.activity = activity;
    }

    /**
     * 子类须重载该方法做指定功能
     */
    public abstract void doPreLink();
}
