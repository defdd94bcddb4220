/*
 * Holds one game player's server, identity, level and role creation time, and only the level can
 * change after construction. mLvTime is stamped with the current time when the object is built,
 * and setPlayerLevel leaves it unchanged, so it keeps the construction time.
 */
package com.oblevo.plugin;

public class GamePlayerInfo {
	
	private String mServerId;
	private String mServerName;
	private String mPlayerId;
	private String mPlayerName;
	private int mLevel;
	private long mCreateTime;
	private long mLvTime;
	
	public GamePlayerInfo(String serverId, String serverName, 
			String playerId, String playerName, int lv, long createTime){
		mServerId = serverId;
		mServerName = serverName;
		mPlayerId = playerId;
		mPlayerName = playerName;
		mLevel = lv;
		mCreateTime = createTime;
		mLvTime = System.currentTimeMillis();
	}

	public String getServerId() {
		return mServerId;
	}

	public String getServerName() {
		return mServerName;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getPlayerName() {
		return mPlayerName;
	}

	public void setPlayerLevel(int lv) {
		mLevel = lv;
	}
	
	public int getPlayerLevel() {
		return mLevel;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public long getLvTime() {
		return mLvTime;
	}

	
}
