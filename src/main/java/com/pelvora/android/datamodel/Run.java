package com.pelvora.android.datamodel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of an ad's "run" list, bound by Jackson: the site (csp) the ad runs on, when that run
 * ends (epoch seconds) and its reference. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Run {
	@JsonProperty("runcsp")
	private int runcsp;
	@JsonProperty("endtime")
	private long endtime;
	@JsonProperty("reference")
	private String reference;

	public int getRuncsp() {
		return runcsp;
	}
	public void setRuncsp(int runcsp) {
		this.runcsp = runcsp;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
}
