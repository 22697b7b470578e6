/*
 * Turns a tree of Module objects into the flat row list of a sliding menu. addItem files each
 * module under the id returned by getMenu in modItems, where key 0 holds the top level.
 * setVisible(null, 0) then rebuilds itemsVisible depth first, descending into each expanded
 * "ModMenu" module through the list keyed by its getMid. getCount, getItem and getView read only
 * itemsVisible, so added modules show no row until setVisible runs; toggleExpanded flips one menu
 * and rebuilds from the top.
 */
package com.pelvora.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvora.android.module.Module;
import com.pelvora.android.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

class SlidingMenuAdapter extends BaseAdapter {
	private static final String TAG = "SlidingMenuAdapter";
	public ImageLoader imageLoader;
	Context context;
	public class ViewHolder {
		public TextView text;
		public ImageView image;
	}
	private Activity activity;
	
	/**
	 * Children lists keyed by parent menu id; reset leaves an empty list under key 0 so the root
	 * walk in setVisible finds one.
	 */
	HashMap<Integer,ArrayList> modItems;
	protected ArrayList<Module> itemsVisible = new ArrayList<Module>();
	private LayoutInflater inflater=null;
	public boolean isLoading=true;
	int menuRowResource;
	
	public SlidingMenuAdapter(Context context, int menuRowResource) {
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.menuRowResource = menuRowResource;
		reset();
		
	}

	public void reset(){
		modItems = new HashMap<Integer, ArrayList>();
		modItems.put(0,new ArrayList<Module>());
		itemsVisible = new ArrayList<Module>();
		notifyDataSetChanged();	
	}

	public void addItem(Module m){
		if(modItems.get(m.getMenu())==null){
			modItems.put(m.getMenu(), new ArrayList<Module>());
		}
		modItems.get(m.getMenu()).add(m);
		notifyDataSetChanged();	
	}

	public int getCount() {
		return itemsVisible.size();
	}

	public Module getItem(int position) {
		return itemsVisible.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		if(convertView==null){
			vi = inflater.inflate(menuRowResource, null);
			holder=new ViewHolder();
			holder.text=(TextView)vi.findViewById(R.id.titletext);
			holder.image=(ImageView)vi.findViewById(R.id.icon);
			// The holder is stored under a keyed tag because the plain tag is overwritten with the
			// module id on every bind below.
			vi.setTag(R.string.holdertag, holder);
		} else{
			holder=(ViewHolder)vi.getTag(R.string.holdertag);
		}
		Module p = getItem(position);
		vi.setTag(p.getMid());
		holder.text.setText(p.getLabel());
		holder.image.setImageDrawable(p.getIcon());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(45, 45);
		// Indents the icon by depth: a module at depth 2 gets 25 + 2 * 25 = 75 px of left margin.
		lp.setMargins(25 + (p.getMenuDepth() * 25), 0, 0, 0);
		holder.image.setLayoutParams(lp);
		return vi;
	}

	/**
	 * Only a null list clears itemsVisible; recursive calls append right after their parent row,
	 * which keeps children directly under their menu.
	 */
	public void setVisible(ArrayList<Module>mod,int depth){
		if(mod==null){
			itemsVisible.clear();
			mod=modItems.get(0);
			depth=0;
		} 
		for(int x=0;x<mod.size();x++){
			mod.get(x).setMenuDepth(depth);
			itemsVisible.add(mod.get(x));
			if(mod.get(x).getMclass().equals("ModMenu") && mod.get(x).isExpanded()){
				ArrayList<Module> children = modItems.get(mod.get(x).getMid());
				// a menu without children has no entry; passing null would restart from the root
				if(children != null){
					setVisible(children, depth+1);
				}
			}
		}
		notifyDataSetChanged();	
	}

	
	/**
	 * Searches only visible rows, so a mid inside a collapsed menu gives false; the first row with
	 * that mid decides.
	 */
	public boolean isMenu(int mid){
		Log.d("SlidingMenuAdapter", "isMenu mid=" + mid);
		for(int x=0;x<itemsVisible.size();x++){
			if(itemsVisible.get(x).getMid()==mid){
				Log.d("SlidingMenuAdapter", "isMenu x=" + x);
				return itemsVisible.get(x).getMclass().equals("ModMenu");
			}
		}
		return false;
	}
	/**
	 * Every visible row with this mid is flipped, then the whole visible list is rebuilt from the
	 * root.
	 */
	public void toggleExpanded(int mid){
		for(int x=0;x<itemsVisible.size();x++){
			if(itemsVisible.get(x).getMid()==mid){
				itemsVisible.get(x).setExpanded(!itemsVisible.get(x).isExpanded());
			}
		}
		setVisible(null,0);
	}
	
}
