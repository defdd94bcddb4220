/*
 * Values are stored unchecked; toString prints null for any unset field.
 */
package com.haojiesdk.wrapper.bean;

import java.math.BigDecimal;

/**
 * Stand-in for the channel SDK's payment request: it holds what the game sets, and toString shows
 * it in the stand-in's log.
 */
public class HJPayInfo {
	private String appName;
	private BigDecimal moneyAmount;
	private String productName;
	private String productId;
	private String appUserName;
	private String appUserId;
	private String appUserLevel;
	private String serverId;
	private String cpInfo;
	private String payExt;

	public void setAppName(String appName) { this.appName = appName; }
	public void setMoneyAmount(BigDecimal moneyAmount) { this.moneyAmount = moneyAmount; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setProductId(String productId) { this.productId = productId; }
	public void setAppUserName(String appUserName) { this.appUserName = appUserName; }
	public void setAppUserId(String appUserId) { this.appUserId = appUserId; }
	public void setAppUserLevel(String appUserLevel) { this.appUserLevel = appUserLevel; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public void setCpInfo(String cpInfo) { this.cpInfo = cpInfo; }
	public void setPayExt(String payExt) { this.payExt = payExt; }

	@Override
	public String toString() {
		return "moneyAmount=" + moneyAmount + " productId=" + productId + " productName=" + productName
				+ " appName=" + appName + " appUserId=" + appUserId + " appUserName=" + appUserName
				+ " appUserLevel=" + appUserLevel + " serverId=" + serverId + " cpInfo=" + cpInfo
				+ " payExt=" + payExt;
	}
}
