/*
 * A Runnable that combines an order JSON string from the engine with the current player data into
 * an HJPayInfo, then calls HJWrapper.pay so results reach the channel's shared
 * HJPayResultDispatch. The order must hold price, productName and productId. A malformed or
 * incomplete order, a non-numeric price or any other exception is logged, and then no payment
 * starts and the engine gets no callback.
 */
package com.oblevo.plugin.hj;

import android.util.Log;

import com.haojiesdk.wrapper.bean.HJPayInfo;
import com.haojiesdk.wrapper.imp.HJWrapper;
import com.oblevo.plugin.GamePlayerInfo;
import com.oblevo.plugin.SDKAgent;
import com.oblevo.plugin.SDKDefines;

import java.math.BigDecimal;

import org.json.JSONObject;

public class HJPayExecutor implements Runnable {
	private String mOrderJson;
	private ChannelHJ mHj;
	
	public HJPayExecutor(ChannelHJ channel, String orderJson) {
		mHj = channel;
		mOrderJson = orderJson;
	}
	@Override
	public void run() {
		try {
			GamePlayerInfo player = SDKAgent.getPlayer();
			
			JSONObject jobj = new JSONObject(mOrderJson);
			HJPayInfo payInfo = new HJPayInfo();
			payInfo.setAppName(SDKDefines.getAppName());
			// Built from the price's decimal text, so 0.1 stays 0.1 and 6 stays 6.
			payInfo.setMoneyAmount(new BigDecimal(jobj.getString("price")));
			payInfo.setProductName(jobj.getString("productName"));
			payInfo.setProductId(jobj.getString("productId"));
			payInfo.setAppUserName(player.getPlayerName());
			payInfo.setAppUserId(player.getPlayerId());
			payInfo.setAppUserLevel(String.valueOf(player.getPlayerLevel()));
			payInfo.setServerId(player.getServerId());
			payInfo.setCpInfo(SDKDefines.getCompanyInfo());
			// Player id and product id joined by "|", so player 1001 buying gem_60 gives
			// "1001|gem_60".
			payInfo.setPayExt(player.getPlayerId() + "|" + jobj.getString("productId"));
			
			Log.d(SDKDefines.getTag(), "Invoke HJWrapper.pay:"+ mOrderJson);
			HJWrapper.getInstance().pay(SDKAgent.getActivity(), payInfo,
					mHj.getPayResultDispatch());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(SDKDefines.getTag(), e.getMessage());
		}
	}

}
