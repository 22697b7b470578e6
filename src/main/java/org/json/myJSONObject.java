package org.json;

/**
 * The JSONObject that XML.toJSONObject builds.
 */
public class myJSONObject extends JSONObject {
}
