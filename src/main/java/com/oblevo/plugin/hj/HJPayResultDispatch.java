/*
 * Receives payment results from HJWrapper and sends the three handled codes to the engine as
 * "_PayCallback" JSON, each tagged with an SDKDefines order state. Unlike the login callbacks, it
 * sends without checking SDKAgent.isReady().
 */
package com.oblevo.plugin.hj;

import android.util.Log;

import com.haojiesdk.wrapper.bean.HJOrderInfo;
import com.haojiesdk.wrapper.listener.HJResultDispatchListener;
import com.oblevo.plugin.SDKAgent;
import com.oblevo.plugin.SDKDefines;

import org.json.JSONException;
import org.json.JSONObject;

public class HJPayResultDispatch implements HJResultDispatchListener<HJOrderInfo> {
	private ChannelHJ mChannel;
	public HJPayResultDispatch(ChannelHJ channel) {
		mChannel = channel;
	}
	@Override
	public void dispatchResult(int code, String msg, HJOrderInfo order) {
		String pack = "";
		// Any other code is only logged.
		switch (code) {
		//支付成功
		case 10:
			// Success is reported as delivering.
			pack = packPayReturn(code, msg, order, SDKDefines.ORDER_STATE_DELIVERING);
			SDKAgent.U3dSendMsg("_PayCallback", pack);
			break;
		//支付取消
		case 11:
			pack = packPayReturn(code, msg, order, SDKDefines.ORDER_STATE_CANCEL);
			SDKAgent.U3dSendMsg("_PayCallback", pack);
			break;
		//支付失败
		case 12:
			pack = packPayReturn(code, msg, order, SDKDefines.ORDER_STATE_ERROR);
			SDKAgent.U3dSendMsg("_PayCallback", pack);
			break;
		default:
			// State 0 is only used to build the logged text.
			pack = packPayReturn(code, msg, order, 0);
			break;
		}
		Log.d(SDKDefines.getTag(), "Pay Result:" + pack);
	}
	
	/**
	 * code is a JSON number, unlike the strings in ChannelHJ.packMsg. org.json drops a key put
	 * with a null value, so a null msg or orderId leaves that key out, and orderId and state
	 * appear only when an order is given.
	 */
	private String packPayReturn(int code, String msg, HJOrderInfo order, int orderState) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("code", code);
			jobj.put("msg", msg);
			if(order != null) {
				jobj.put("orderId", order.getOrderId());
				if(order.getPayWay() != null)
					jobj.put("payWay", order.getPayWay());
				if(order.getPayWayName() != null)
					jobj.put("payWayName", order.getPayWayName());
				jobj.put("state", orderState);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jobj.toString();
	}
}
