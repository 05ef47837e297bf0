// Stand-in for the BPMini reporting SDK's app information (the outside SDK can't be had).
package com.bp.sdkmini;

public class BPMiniAppInformation {
	String channelId;
	int languageId;

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}
}
