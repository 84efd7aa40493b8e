/*
 * Backs the saved-account dropdown. SimpleAdapter binds each row from the data maps, and getView
 * adds a delete handler to every row. The handler removes the account from local storage and from
 * the list, then refreshes both the list and the login fragment.
 */
package com.example.dwsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.example.dwsdk.comm.DWResId;
import com.example.dwsdk.comm.DWUtil;
import com.example.dwsdk.view.DWLoginView;

import java.util.List;
import java.util.Map;

/**
 * 帐号下拉列表，每行可删除该帐号
 */
public class DWUserListAdapter extends SimpleAdapter {

    private Context m_context;
    /**
     * Holds the same list the superclass binds, so removing an entry here changes what the adapter
     * shows after notifyDataSetChanged.
     */
    private List<? extends Map<String, ?>> m_data;

    public DWUserListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        m_context = context;
        m_data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A new listener is attached on every bind, including recycled views, so position always
        // refers to the row currently shown.
        view.findViewById(DWResId.getResId(m_context, "id", "dw_iv_login_user_list_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = (String) m_data.get(position).get("dw_login_list_user_name");
                DWUtil.getInstance().deleteUserData(m_context, name);
                m_data.remove(position);
                notifyDataSetChanged();
                DWLoginView.s_loginFragment.resetUser();
            }
        });
        return view;
    }
}
