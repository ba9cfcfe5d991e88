package com.bellarix.UI.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellarix.UI.server.UserSession;
import com.xlt.bbg.library.R;

/**
 * Zone tab: a menu page of the school's pages for the current class (growth, notices, health
 * care). Each entry opens its page in ActivityWebBrowser; the notice page is the one titled
 * 通知公告 that ActivityWebBrowser knows.
 */
public class ZoneFragment extends BaseFragment implements View.OnClickListener {

	private static final String PAGE_BASE = "http://www.portal.example/";

	/**
	 * MainActivity puts a new instance into the fragment_zone slot on every visit to the tab.
	 */
	public static ZoneFragment newInstance() {
		return new ZoneFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_zone, container, false);

		view.findViewById(R.id.zone_grow).setOnClickListener(this);
		view.findViewById(R.id.zone_notice).setOnClickListener(this);
		view.findViewById(R.id.zone_keep).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String page = null;
		int id = v.getId();
		if (id == R.id.zone_grow) {
			page = "zone.php?ac=grow";
		} else if (id == R.id.zone_notice) {
			page = "zone.php?ac=notice";
		} else if (id == R.id.zone_keep) {
			page = "zone.php?ac=keep";
		}

		// Like the home menus, the page gets the current class id as uid.
		if (page != null) {
			ActivityWebBrowser.start(getActivity(),
					PAGE_BASE + page + "&uid=" + UserSession.getCurrentClassId(), "");
		}
	}
}
