/*
 * Holds one node of a category tree: a query command string, display and tree state, and a cost.
 * The tree shape comes from slash-separated paths. setPath derives the parent path unless one was
 * already set, and getCmd(String) reads single parameters out of the stored query string.
 */
package com.evvodor.android;

import android.net.Uri;

public class Category {
    public String cmd;
    public String name;
    public int level;
    public String path;
    public int csp;
    public int master;
    public int canpost;
    public String parentPath;
    public String ACPath;
    /**
     * isVisible, hasChildren and isExpanded all start true, so a new node counts as a shown,
     * expanded parent until told otherwise.
     */
    public boolean isVisible = true;
	public boolean hasChildren = true;
    public boolean isExpanded = true;
    /**
     * Boxed Double that starts at 0.0; setCost accepts null, in which case getCost returns null.
     */
    public Double cost = 0.00d;

    public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public int getMaster() {
        return master;
    }

    public void setMaster(int master) {
        this.master = master;
    }

    public int getCsp() {
        return csp;
    }

    public void setCsp(int csp) {
        this.csp = csp;
    }

    public int getCanpost() {
        return canpost;
    }

    public void setCanpost(int canpost) {
        this.canpost = canpost;
    }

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
        // parentPath is only derived while it is still null, so calling setParentPath before
        // setPath keeps the explicit value. For example, "a/b/c" gives "a/b", while "abc" and
        // "/abc" both give "" because a slash at index 0 is not counted. A null path throws
        // NullPointerException here.
        if (this.parentPath == null) {
            int lastSlash = path.lastIndexOf("/");
            if (lastSlash > 0)
                this.parentPath = path.substring(0, lastSlash);
            else
                this.parentPath = "";
        }
    }

    public String getCmd() {
        return cmd;
    }

    // Parses the stored query string by prefixing it with a dummy URL
    public String getCmd(String name) {
        // Returns the decoded value of the first parameter with that name, or null when it is
        // absent; for cmd "x=1&y=2", getCmd("y") gives "2".
        Uri uri = Uri.parse("http://classifieds.example?" + this.cmd);
        return uri.getQueryParameter(name);
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getParentPath() {
        return parentPath;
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

    public void setACPath(String ACPath) {
        this.ACPath = ACPath;
    }
}
