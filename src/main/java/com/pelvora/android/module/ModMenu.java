/*
 * Lists, as a sub-menu, every module whose menu value equals this module's id, ordered by
 * position, and opens the tapped one through the activity's gotoMid. onCreateView builds the list
 * and its adapter; draw fills the adapter from the application's module map, so onCreateView must
 * have run first.
 */
package com.pelvora.android.module;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ModMenu extends ModClassF {
	protected static final String TAG = "ModMenu";
	private MenuAdapter m_adapter;

	public static ModMenu newInstance(int pos, int m, String showItems) {
		ModMenu fragment = new ModMenu();
		Log.i(TAG, "newInstance: fragment created");
		fragment.position = pos;
		fragment.mid = "" + m;
		fragment.showitems = showItems;

		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView: started");

		v = inflater.inflate(R.layout.modmenu, container, false);
		ListView ev = (ListView) v.findViewById(R.id.menulistview);

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mainpage);
		ll.setOrientation(LinearLayout.VERTICAL);

		// The context and layout id passed here are not stored; rows are inflated from modmenurow
		// in getView.
		m_adapter = new MenuAdapter(getActivity(), R.layout.modmenurow);

		ev.setAdapter(m_adapter);

		Button b = (Button) v.findViewById(R.id.uba_ubamenu);
		if (((main) getActivity()).hasMenuBar()) {
			b.setVisibility(View.GONE);
		}
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					((main) getActivity()).toggleMenu();
				} catch (Exception e) {
					// dont care that this windows close
				}
			}
		});

		ev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position is the row index, which is also the index into the adapter's list,
				// since getItem and getItemId both use it directly.
				Module ms = m_adapter.getItem(position);
				if (ms != null) {
					((main) getActivity()).gotoMid(ms.getMid());
				}

			}

		});

		return v;
	}

	@Override
	public void draw() {
		try {
			// For example, mid "12" gives 12, and only modules whose getMenu() returns 12 are
			// added; a non-numeric mid throws here and the menu keeps its previous rows.
			int parentMenuMid = Integer.parseInt(mid);
			
			AppGlobals appState = ((AppGlobals) getActivity().getApplicationContext());
			HashMap<Integer, Module> hm = appState.getModules();
			Module mod = hm.get(Integer.valueOf(mid));
			TextView tv = (TextView) v.findViewById(R.id.pagetitle);
			tv.setText(mod.getTitle());
			
			// reset swaps in a new empty list so repeated draws do not duplicate rows; addItem
			// notifies the list after each add, and sort notifies once more.
			m_adapter.reset();
			for (Module m : hm.values()) {
				if (m.getMenu() == parentMenuMid) {
					Log.i(TAG, "Adding to menu :" + m.getLabel());
					m_adapter.addItem(m);
				}
			}
			m_adapter.sort();	
					
		} catch (Exception e) {
			// errors while building the menu are ignored
		}		
	}
	
	/**
	 * Holds the modules shown in the list; getView reuses a recycled row when one is passed,
	 * otherwise inflates a new one, and fills in the label and icon only when those views exist.
	 */
	private class MenuAdapter extends BaseAdapter {
		protected ArrayList<Module> modules;

		public MenuAdapter(Context context, int textViewResourceId) {
			reset();
		}

		public void reset() {
			modules = new ArrayList<Module>();
		}

		public void addItem(Module item) {

			modules.add(item);
			notifyDataSetChanged();

		}

		public void sort() {
			Collections.sort(modules, new CustomComparator());
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Module m = modules.get(position);
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.modmenurow, null);
			}

			TextView tt = (TextView) v.findViewById(R.id.titletext);
			if (tt != null) {
				tt.setText(m.getLabel());
			}

			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			if (iv != null) {
				iv.setImageDrawable(m.getIcon());
			}

			return v;
		}

		public int getCount() {
			return (modules == null) ? 0 : modules.size();
		}

		public Module getItem(int position) {
			return modules.get(position);
		}

		public long getItemId(int position) {

			return position;
		}
	}

	/**
	 * Orders by ascending position, so positions 3, 1, 2 become 1, 2, 3; equal positions compare
	 * as 0, and because Collections.sort is stable they keep the order in which the module map
	 * yielded them.
	 */
	public class CustomComparator implements Comparator<Module> {
		public int compare(Module o1, Module o2) {
			return ((o1.getPosition() < o2.getPosition()) ? -1
					: (o1.getPosition() > o2.getPosition()) ? 1 : 0);
		}
	}
}
