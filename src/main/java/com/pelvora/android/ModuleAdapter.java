package com.pelvora.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.pelvora.android.module.ModAppointments;
import com.pelvora.android.module.ModBlog;
import com.pelvora.android.module.ModClassF;
import com.pelvora.android.module.ModConversation;
import com.pelvora.android.module.ModCover;
import com.pelvora.android.module.ModFacebook;
import com.pelvora.android.module.ModFlickr;
import com.pelvora.android.module.ModHTML;
import com.pelvora.android.module.ModMapv2;
import com.pelvora.android.module.ModMenu;
import com.pelvora.android.module.ModPDF;
import com.pelvora.android.module.ModPDF2;
import com.pelvora.android.module.ModPicflippr;
import com.pelvora.android.module.ModUnimplemented;
import com.pelvora.android.module.Module;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pages of the ViewPager. Modules are filed by the menu they belong to (key 0 is the root),
 * like SlidingMenuAdapter, and setVisible lays them out depth first so a menu's children follow
 * it. Unlike the sliding menu every child gets a page, collapsed or not.
 */
public class ModuleAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "ModuleAdapter";

	HashMap<Integer, ArrayList<Module>> modItems = new HashMap<Integer, ArrayList<Module>>();
	protected ArrayList<Module> itemsVisible = new ArrayList<Module>();

	public ModuleAdapter(FragmentManager fm) {
		super(fm);
		modItems.put(0, new ArrayList<Module>());
	}

	/**
	 * Files the module under its menu. It gets a page when setVisible rebuilds the list.
	 */
	public void addItem(Module m) {
		if (modItems.get(m.getMenu()) == null) {
			modItems.put(m.getMenu(), new ArrayList<Module>());
		}
		modItems.get(m.getMenu()).add(m);
	}

	/**
	 * A null list rebuilds the pages from the root at depth 0. A non-null list is appended depth
	 * first, so children land right after their menu.
	 */
	public void setVisible(ArrayList<Module> mod, int depth) {
		if (mod == null) {
			itemsVisible.clear();
			mod = modItems.get(0);
			depth = 0;
		}
		for (int x = 0; x < mod.size(); x++) {
			mod.get(x).setMenuDepth(depth);
			itemsVisible.add(mod.get(x));
			if (mod.get(x).getMclass().equals("ModMenu")) {
				ArrayList<Module> children = modItems.get(mod.get(x).getMid());
				if (children != null) {
					setVisible(children, depth + 1);
				}
			}
		}
		notifyDataSetChanged();
	}

	public Module getModule(int position) {
		return itemsVisible.get(position);
	}

	/**
	 * The page of the module with this mid, -1 when it has none.
	 */
	public int getPositionByMid(int mid) {
		for (int x = 0; x < itemsVisible.size(); x++) {
			if (itemsVisible.get(x).getMid() == mid) {
				return x;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return itemsVisible.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return itemsVisible.get(position).getLabel();
	}

	/**
	 * The module's fragment, made by the newInstance of its mclass.
	 */
	@Override
	public Fragment getItem(int position) {
		Module m = itemsVisible.get(position);
		int mid = m.getMid();
		String showItems = m.getShowItems();
		ModClassF f;

		Log.i(TAG, "getItem position=" + position + " mid=" + mid + " mclass=" + m.getMclass());
		switch (m.getMclass()) {
		case "ModCover":
			f = ModCover.newInstance(position, mid, showItems);
			break;
		case "ModMenu":
			f = ModMenu.newInstance(position, mid, showItems);
			break;
		case "ModHTML":
			f = ModHTML.newInstance(position, mid, showItems);
			break;
		case "ModBlog":
			f = ModBlog.newInstance(mid, showItems);
			break;
		case "ModPDF":
			f = ModPDF.newInstance(position, mid, showItems);
			break;
		case "ModPDF2":
			f = ModPDF2.newInstance(position, mid, showItems);
			break;
		case "ModFlickr":
			f = ModFlickr.newInstance(mid, showItems);
			break;
		case "ModFacebook":
			f = ModFacebook.newInstance(mid, showItems);
			break;
		case "ModMapv2":
			f = ModMapv2.newInstance(position, mid, showItems);
			break;
		case "ModAppointments":
			f = ModAppointments.newInstance(position, mid, showItems);
			break;
		case "ModPicflippr":
			f = ModPicflippr.newInstance(position, mid, showItems);
			break;
		case "ModConversation":
			f = ModConversation.newInstance(mid, showItems);
			break;
		default:
			f = ModUnimplemented.newInstance(position, mid, showItems);
			break;
		}
		f.setTitle(m.getTitle());
		f.setLabel(m.getLabel());
		return f;
	}
}
