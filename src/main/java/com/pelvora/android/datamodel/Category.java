/*
 * Mutable bean for one category node, with public fields and accessors. setPath also fills
 * parentPath from the path when none is set yet, so calling setParentPath first keeps an explicit
 * parent. The visibility, children and expansion flags start true and cost starts at 0.0.
 */
package com.pelvora.android.datamodel;

import android.net.Uri;

public class Category  {
	
	public boolean isVisible=true;
	public boolean hasChildren=true;
	public boolean isExpanded=true;
	public int level;

	public String name;
	public String path;
	public String parentPath; 
	public String cmd;
	public Double cost=0.0;
	
	public Double getCost() {
		return cost;
	}
	public void setCost(Double cost) {
		this.cost = cost;
	}


	public int master;
	public int getMaster() {
		return master;
	}
	public void setMaster(int master) {
		this.master = master;
	}
	public int csp;
	
	public int getCsp() {
		return csp;
	}
	public void setCsp(int csp) {
		this.csp = csp;
	}
	
	public int canpost;
	
	public int getCanpost() {
		return canpost;
	}
	public void setCanpost(int canpost) {
		this.canpost = canpost;
	}
	public String ACPath;

	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
		// The parent is derived only once: "a/b/c" gives "a/b", while "abc" or "/abc" (no slash
		// past index 0) give "". On this branch path must not be null.
		if(this.parentPath == null){
			int lastSlash =path.lastIndexOf("/");
			if(lastSlash>0){
			this.parentPath=path.substring(0,lastSlash);
			} else
				this.parentPath="";
		}
			
	}
	public String getCmd() {
		return cmd;
	}
	/**
	 * Reads cmd as a URL query string behind a placeholder host so Uri can parse it; for cmd
	 * "cat=5&page=2", getCmd("page") returns "2", and a missing key returns null.
	 */
	public String getCmd(String parameter){
		Uri uri=Uri.parse("http://host.example?" + cmd);
		return uri.getQueryParameter(parameter);
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getParentPath() {
		return parentPath;// path (except final slash piece)
	}
	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	public boolean isExpanded() {
		return isExpanded;
	}
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	public boolean isHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
	public String getACPath() {
		return ACPath;
	}
	public void setACPath(String aCPath) {
		ACPath = aCPath;
	}
	
	
}
