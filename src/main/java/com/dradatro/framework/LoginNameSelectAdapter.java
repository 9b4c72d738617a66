/*
 * Shows the saved login names as list rows, read once when the adapter is built from every user
 * record UserBO returns. Each row shows one login name and an image that deletes that user through
 * the same UserBO. Only when the delete reports at least one row is the user dropped from the
 * in-memory list and the list view refreshed.
 */
package com.dradatro.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.user.bo.UserBO;
import com.dradatro.framework.user.vo.UserVO;

import java.util.List;

public class LoginNameSelectAdapter extends BaseAdapter {
	private LayoutInflater _inflater = null;
	private List<UserVO> _data = null;
	private UserBO _userBO = null;

	public LoginNameSelectAdapter(Context context) {
		_inflater = LayoutInflater.from(context);
		_userBO = new UserBO(null);
		// The list is read only here, so users saved later appear only in a newly built adapter.
		_data = _userBO.getAll();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows rather than failing.
		if (_data != null) {
			return _data.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = _inflater.inflate(GlobalInfo.getResourceId("sys_login_popup_win_listitem", "layout"), null);
			viewHolder.textView = (TextView) convertView.findViewById(GlobalInfo.getResourceId("login$userSel$tv_userName", "id"));
			viewHolder.imageView = (ImageView) convertView.findViewById(GlobalInfo.getResourceId("login$userSel$iv_delUser", "id"));
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows carry their ViewHolder in the tag, so the resource lookups above run
			// once per inflated view, not on every bind.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserVO vo = _data.get(position);

		viewHolder.textView.setText(vo.loginName);
		// A fresh listener is set on every bind, so a recycled row's delete image always acts on
		// the user it now shows.
		viewHolder.imageView.setOnClickListener(new DelClick(vo));

		return convertView;
	}

	private final class ViewHolder {
		TextView textView = null;
		ImageView imageView = null;
	}

	private class DelClick implements View.OnClickListener {
		private UserVO userVO = null;

		public DelClick(UserVO userVO) {
			this.userVO = userVO;
		}

		@Override
		public void onClick(View v) {
			// The in-memory list and the view change only when the store reports a deleted row; a
			// count of zero leaves the row in place.
			int deletedCount = _userBO.delete(userVO.userId);
			if (deletedCount > 0) {
				_data.remove(userVO);
				notifyDataSetChanged();
			}
		}

	}

}
