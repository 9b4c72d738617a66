/*
 * Reads and writes rows of the MOP_CL_MENU table through the db handle that MenuBO sets before
 * each call. loadVO maps the current cursor row to a MenuVO by column name; findChildren,
 * findByCode and finTop run parameterized SQL limited to one userId and build their results with
 * it, and deleteUserMenu removes all of a user's rows. The list finders return null, not an empty
 * list, when no row matches, and each finder closes its cursor after reading.
 */
package com.dradatro.framework.menu.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.menu.vo.MenuVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单数据库处理类
 */
public class MenuDAO extends BaseDAO<MenuVO> {
  /**
   * 主键字段名
   */
  private static final String MENU_ID = "menuItemId";

  /**
   * 构造函数，调用父类的构造函数，传入表名和主键字段名
   */
  public MenuDAO() {
    super("MOP_CL_MENU", MENU_ID);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dradatro.framework.base.BaseDAO#loadVO(android.database.Cursor)
   */
  @Override
  protected MenuVO loadVO(Cursor cursor) {

    // 创建menuVO对象，读取菜单数据库字段的值
    MenuVO menuVO = new MenuVO();
    // Columns are looked up by name, so the column order of "select c.*" does not matter, but each
    // name must match the keys written in MenuVO.toContVals.
    menuVO.menuPK = cursor.getString(cursor.getColumnIndex("menuPK"));
    menuVO.menuId = cursor.getString(cursor.getColumnIndex("menuId"));
    menuVO.menuCode = cursor.getString(cursor.getColumnIndex("menuCode"));
    menuVO.menuName = cursor.getString(cursor.getColumnIndex("menuName"));
    menuVO.parentId = cursor.getString(cursor.getColumnIndex("parentId"));
    menuVO.iconName = cursor.getString(cursor.getColumnIndex("iconName"));
    menuVO.linkUri = cursor.getString(cursor.getColumnIndex("linkUri"));
    menuVO.linkTarget =
        cursor.getString(cursor.getColumnIndex("linkTarget"));
    menuVO.parameter = cursor.getString(cursor.getColumnIndex("parameter"));
    menuVO.onlineMode =
        cursor.getString(cursor.getColumnIndex("onlineMode"));
    menuVO.isShow = cursor.getString(cursor.getColumnIndex("isShow"));
    menuVO.linkOut = cursor.getString(cursor.getColumnIndex("linkOut"));
    // Read as an int, matching the int field that MenuParser fills and the value toContVals
    // stores.
    menuVO.sortOrder =
        cursor.getInt(cursor.getColumnIndex("sortOrder"));
    menuVO.isLeaf = cursor.getString(cursor.getColumnIndex("isLeaf"));
    menuVO.treeCode = cursor.getString(cursor.getColumnIndex("treeCode"));
    menuVO.userId = cursor.getString(cursor.getColumnIndex("userId"));

    return menuVO;
  }

  /**
   * 根据父菜单代码查子菜单列表
   * 
   * @param parentMenuCode
   *          父菜单代码
   * @param userId
   *          用户ID
   * @return 子菜单列表
   */
  public List<MenuVO> findChildren(String parentMenuCode, String userId) {

    List<MenuVO> menuList = null;

    // 查询语句
    String sql =
        "select c.* "
            + "from mop_cl_menu c,mop_cl_menu p "
            + "where c.parentId=p.menuId "
            + "and c.userid=p.userid "
            + "and p.menuCode=? "
            + "and c.userId=? "
            + "order by c.sortOrder";

    String[] args = { parentMenuCode, userId };

    Cursor cursor = db.rawQuery(sql, args);
    // With zero rows menuList stays null.
    if (cursor.getCount() > 0) {
      menuList = new ArrayList<MenuVO>();
      while (cursor.moveToNext()) {
        MenuVO menuVO = loadVO(cursor);
        menuList.add(menuVO);
      }
    }
    cursor.close();
    return menuList;
  }

  /**
   * 根据菜单代码查询菜单
   * 
   * @param menuCode
   *          菜单代码
   * @param userId
   *          用户ID
   * @return 菜单
   */
  public MenuVO findByCode(String menuCode, String userId) {

    MenuVO menuVO = null;

    // 查询语句
    String sql =
        "select c.* "
            + "from mop_cl_menu c "
            + "where c.menuCode=? "
            + "and c.userId=?";

    String[] args = { menuCode, userId };

    Cursor cursor = db.rawQuery(sql, args);
    // If several rows share the code for this user, only the first one returned is loaded.
    if (cursor.getCount() > 0 && cursor.moveToNext()) {
      menuVO = loadVO(cursor);
    }
    cursor.close();
    return menuVO;
  }

  /**
   * 查询没有父菜单的菜单列表
   * 
   * @param userId
   *          用户ID
   * @return 菜单列表
   */
  public List<MenuVO> finTop(String userId) {

    List<MenuVO> menuList = null;

    // 查询语句
    String sql =
        "select c.* "
            + "from mop_cl_menu c "
            + "where c.parentId='' "
            + "and c.userId=? "
            + "order by c.sortOrder";

    // A null user id returns null before any query runs.
    if (userId == null) {
      return null;
    }

    String[] args = { userId };

    Cursor cursor = db.rawQuery(sql, args);
    if (cursor == null) {
      return null;
    }

    if (cursor.getCount() > 0) {
      menuList = new ArrayList<MenuVO>();
      while (cursor.moveToNext()) {
        MenuVO menuVO = loadVO(cursor);
        menuList.add(menuVO);
      }
    }
    cursor.close();
    return menuList;
  }

  /**
   * 删除用户菜单
   * 
   * @param userId
   *          用户ID
   */
  public void deleteUserMenu(String userId) {
    String[] param = new String[] { userId };
    // Deletes every row of the user in the table named by BaseDAO.
    db.delete(tableName, "userId=?", param);
  }

}
