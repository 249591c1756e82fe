package net.talveren.unitywebview;

/**
 * Single-method callback through which a cache path string is handed to an implementer.
 */
public interface CacheAccessCallback {
	public void onCacheAccess(String cachePath);
}
