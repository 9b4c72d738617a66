/*
 * Shows the system-management menu as a grid of the items under the menu passed in by the caller,
 * with the system-management title.
 */
package com.dradatro.framework.system;

import android.os.Bundle;

import com.dradatro.framework.base.BaseSquareActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.menu.vo.MenuVO;

public class SystemManage extends BaseSquareActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GlobalInfo.getResourceId("sys_square_main", "layout"));
		// The starting intent must carry a MenuVO under "menuVO"; its menuCode selects the items
		// shown.
		MenuVO menuVO = (MenuVO) getIntent().getSerializableExtra("menuVO");
		displayGridView(menuVO.menuCode);
		setModuleTitle(
				GlobalInfo.getResourceId("title_sys_manage", "string"), false);
	}

}
