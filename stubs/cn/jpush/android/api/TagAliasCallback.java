/*
 * Only setTags calls it here, always with code 0 and a null alias.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push SDK's answer to a tag upload.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
