/*
 * Fetches a user's menu from the "menuItem" web service, stores it in the local menu table, and
 * answers menu queries for the session user. The refresh runs in two steps: upgrade(VersionVO,
 * UserVO) calls the service, parsed by MenuParser, and keeps the returned list, user and reply
 * time in fields; upgradeDB later writes that kept list through upgrade(UserVO, List). The query
 * methods read Session.currUserVO.userId, so a session user must be set before they are called.
 * Each public database method hands the connection from getDB to MenuDAO first and calls close in
 * its finally block.
 */
package com.dradatro.framework.menu.bo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.IDataHandler;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.menu.dao.MenuDAO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.List;
import java.util.UUID;

public class MenuBO extends BaseBO<MenuVO, MenuDAO> implements IDataHandler {
  /**
   * Set only by a service upgrade that returned at least one menu, and read by upgradeDB, so
   * upgradeDB must follow such a call.
   */
  private List<MenuVO> menuList;

  private UserVO userVO;

  private String upgradeTime;

  /**
   * 构造函数，使用外部的数据库连接，用于菜单项的添加，修改，删除
   * @param db 数据库连接
   */
  public MenuBO(SQLiteDatabase db) {
    super(db);
    dao = new MenuDAO();
  }

  /**
   * 构造函数，不使用外部的数据库连接，用于菜单的查询,此时在查询结束时，本类内部应该等减掉数据库连接数,
   * 如果使用外部的数据库连接做查询，容易造成数据连接数太多而溢出
   */
  public MenuBO() {
    dao = new MenuDAO();
  }

  /**
   * 获得当前用户所有的第一级的菜单
   * @return 菜单列表
   */
  public List<MenuVO> finTop() {
    try {
      beginTransaction();
      // 给DAO传递数据库连接
      dao.setDB(getDB());

      // Returns null rather than an empty list when the user has no top-level menus, so callers
      // must check for null.
      List<MenuVO> allMenu = dao.finTop(Session.currUserVO.userId);

      // Reached only when the query did not throw; on an exception the catch returns null and the
      // finally block still ends the transaction and closes.
      setTransactionSuccessful();
      return allMenu;
    } catch (Exception e) {
      Logger.error("sys_error", e, "查询菜单时出现异常！");
      return null;
    } finally {
      endTransaction();
      close();
    }
  }

  /**
   * 根据菜单代码，查询当前用户的菜单
   * @param menuCode 菜单代码
   * @return 菜单
   */
  public MenuVO findByCode(String menuCode) {
    try {
      dao.setDB(getDB());
      // Unlike finTop there is no catch here, so a DAO exception reaches the caller; a missing
      // code gives null.
      return dao.findByCode(menuCode, Session.currUserVO.userId);
    } finally {
      close();
    }
  }

  /**
   * 根据菜单代码，查询其下的子菜单
   * @param parentMenuCode 父菜单代码
   * @return 子菜单列表
   */
  public List<MenuVO> findChildren(String parentMenuCode) {
    try {
      dao.setDB(getDB());
      // Gives null, not an empty list, when the parent has no children for this user.
      return dao.findChildren(parentMenuCode, Session.currUserVO.userId);
    } finally {
      close();
    }
  }

  /**
   * 删除用户的所有菜单
   * @param userId 用户ID
   */
  public void deleteUserMenu(String userId) {
    try {
      dao.setDB(getDB());
      dao.deleteUserMenu(userId);
    } finally {
      close();
    }
  }

  @Override
  public boolean upgrade(VersionVO versionVO, UserVO currUserVO) {

    // The request carries only the user id and the client type.
    TemplateData templateData = new TemplateData();
    templateData.putString("userId", currUserVO.userId);
    templateData.putString("clientType", GlobalInfo.CLIENT_TYPE);

    WsCaller<BaseWsResponse> wsCaller =
        new WsCaller<BaseWsResponse>(templateData, currUserVO.loginName, new MenuParser());
    BaseWsResponse response = wsCaller.invoke("menuItem");
    // A non-empty fault code means the service reported an error; the staged list, user and time
    // stay as they were.
    if (!TextUtils.isEmpty(response.getFaultCode())) {
      return false;
    }

    // 更新时间
    this.upgradeTime = response.getTime();
    // MenuParser puts this key only when the reply held at least one menu element, so it may be
    // null.
    List<MenuVO> menuList = (List<MenuVO>) response.getHashMap().get("menuList");

    // A reply with no menus stages nothing and returns false, so the stored menus are not deleted
    // by a later upgradeDB on this path.
    if (menuList != null && menuList.size() > 0) {
      this.userVO = currUserVO;
      this.menuList = menuList;

      return true;
    }

    return false;
  }

  @Override
  public String getUpgradeTime() {
    return this.upgradeTime;
  }

  /**
   * 更新菜单数据
   * @param userVO 用户
   * @param menuList 菜单列表
   * @return 是否更新成功
   */
  public boolean upgrade(UserVO userVO, List<MenuVO> menuList) {

    try {
      beginTransaction();
      dao.setDB(getDB());

      // The user's old rows are deleted before the inserts so the new list replaces the stored one
      // instead of adding to it.
      this.deleteUserMenu(userVO.userId);

      if (menuList != null && menuList.size() > 0) {
        for (MenuVO menuVO : menuList) {
          // Each row gets its owner's id and a fresh random UUID as menuPK, so two equal items in
          // the list still become two distinct rows.
          menuVO.userId = userVO.userId;
          menuVO.menuPK = UUID.randomUUID().toString();

          dao.add(menuVO);
        }
      }
      // Skipped when any delete or insert throws; the catch then logs and returns false after the
      // transaction is ended.
      setTransactionSuccessful();
    } catch (Exception e) {
      Logger.error("data_update", e, "更新菜单信息异常！");

      return false;
    } finally {
      endTransaction();
      close();
    }

    return true;
  }

  /**
   * 执行升级操作
   */
  @Override
  public boolean upgradeDB() {
    // Writes the user and list staged by the last successful service upgrade.
    return this.upgrade(userVO, menuList);
  }
}
