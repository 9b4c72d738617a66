/*
 * Base for services that keeps each created instance in the static allService list, adding it in
 * onCreate and removing it in onDestroy, and exposes flags subclasses override to keep running on
 * logout or exit.
 */
package com.dradatro.framework.base;

import android.app.Service;

import java.util.LinkedList;
import java.util.List;

/**
 * 在进行服务的开发时，必须继承此类
 * 
 */
public abstract class BaseService extends Service {

    /**
     * 将所有此类的实例全部加进链表里面，创建时加入，销毁时移除。
     */
    public static List<BaseService> allService = new LinkedList<BaseService>();

    @Override
    public void onCreate() {
        super.onCreate();
        allService.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        allService.remove(this);
    }

    /**
     * 系统注销时是否停止该服务
     * 
     * @return true,停止该服务
     */
    public boolean isLogoutStop() {
        return true;
    }

    /**
     * 系统退出时是否停止该服务
     * 
     * @return true,停止该服务
     */
    public boolean isExitStop() {
        return true;
    }
}
