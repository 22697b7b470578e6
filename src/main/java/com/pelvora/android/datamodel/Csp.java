/*
 * Jackson 1.x bean holding one site's settings as read from JSON. Each private field is bound to
 * its JSON key by @JsonProperty, mostly upper-case names such as SITE_NAME, while master and csp
 * use lower-case keys. The public getters and setters give the rest of the app plain access. Keys
 * absent from the input leave Java defaults: null strings, 0 numbers and false flags.
 */
package com.pelvora.android.datamodel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown keys are skipped rather than failing the parse, so the input may carry more settings
 * than are mapped here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Csp {
	@JsonProperty("SITE_NAME")
	private String name;
	@JsonProperty("CONTACT_EMAIL")
	private String contactEmail;
	/**
	 * SHOW_REGISTER and ALLOW_REGISTER are separate keys, each bound to its own flag.
	 */
	@JsonProperty("SHOW_REGISTER")
	private boolean showRegister;
	@JsonProperty("REGISTER_USING")
	private String registerUsing;
	@JsonProperty("NUMBER_CATEGORIES")
	private int numberCategories;
	@JsonProperty("POST_BUTTON")
	private boolean postButton;

	/**
	 * These two keys are lower case, unlike the others, and must match the JSON key exactly.
	 */
	@JsonProperty("master")
	private int master;
	@JsonProperty("csp")
	private int csp;
	@JsonProperty("CLBASEURL")
	private String clBaseUrl;
	

	@JsonProperty("AD_DURATION")
	private int adDuration;
	@JsonProperty("HTTP_PATH")
	private String httpPath;
	@JsonProperty("SITE_DESCRIPTION")
	private String description;
	@JsonProperty("NUMBER_PICTURES")
	private int numberPictures;
	@JsonProperty("ALLOW_REGISTER")
	private boolean allowRegister;
	@JsonProperty("SHOW_CATEGORY_NAVIGATION")
	private boolean showNavigation;
	
	/**
	 * The accessors only copy values in and out; none validate or convert, so a setter call
	 * replaces what the parse stored.
	 */
	public int getAdDuration() {
		return adDuration;
	}
	public void setAdDuration(int adDuration) {
		this.adDuration = adDuration;
	}
	public String getHttpPath() {
		return httpPath;
	}
	public void setHttpPath(String httpPath) {
		this.httpPath = httpPath;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getNumberPictures() {
		return numberPictures;
	}
	public void setNumberPictures(int numberPictures) {
		this.numberPictures = numberPictures;
	}
	public boolean isAllowRegister() {
		return allowRegister;
	}
	public void setAllowRegister(boolean allowRegister) {
		this.allowRegister = allowRegister;
	}
	public boolean isShowNavigation() {
		return showNavigation;
	}
	public void setShowNavigation(boolean showNavigation) {
		this.showNavigation = showNavigation;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getContactEmail() {
		return contactEmail;
	}
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	public boolean isShowRegister() {
		return showRegister;
	}
	public void setShowRegister(boolean showRegister) {
		this.showRegister = showRegister;
	}
	public String getRegisterUsing() {
		return registerUsing;
	}
	public void setRegisterUsing(String registerUsing) {
		this.registerUsing = registerUsing;
	}
	public int getNumberCategories() {
		return numberCategories;
	}
	public void setNumberCategories(int numberCategories) {
		this.numberCategories = numberCategories;
	}
	
	public boolean isPostButton() {
		return postButton;
	}
	public void setPostButton(boolean postButton) {
		this.postButton = postButton;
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
	public String getClBaseUrl() {
		return clBaseUrl;
	}
	public void setClBaseUrl(String clBaseUrl) {
		this.clBaseUrl = clBaseUrl;
	}

}
