// Stand-in for the JPush push SDK (cn.jpush.android.api): result of setting the alias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
