/*
 * HJWrapper.pay leaves payWay and payWayName null.
 */
package com.haojiesdk.wrapper.bean;

/**
 * Stand-in for the channel SDK's order, as HJWrapper's pay answer hands it on.
 */
public class HJOrderInfo {
	private final String orderId;
	private final String payWay;
	private final String payWayName;

	public HJOrderInfo(String orderId, String payWay, String payWayName) {
		this.orderId = orderId;
		this.payWay = payWay;
		this.payWayName = payWayName;
	}

	public String getOrderId() { return orderId; }
	public String getPayWay() { return payWay; }
	public String getPayWayName() { return payWayName; }
}
