/*
 * Tracks, per URL, whether a resource has been pre-cached and lets request handling block until it
 * is. precacheResource moves a URL to CACHING and registers a CompletableFuture.
 * shouldInterceptRequest returns the stored local path for CACHED URLs, waits on that future for
 * CACHING ones, and otherwise returns null. The code doing the actual download must report back
 * through onCacheSuccess or onCacheFailed, which record the outcome and complete the future. Three
 * concurrent maps keyed by URL hold the status, path and pending future, and the clear methods
 * reset them and cancel waiters.
 */
package net.talveren.unitywebview;

import android.util.Log;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 预缓存管理器
 * 负责管理资源的预缓存状态和拦截逻辑
 */
public class PrecacheManager {
    private static final String TAG = "PrecacheManager";
    
    // 单例实例
    private static volatile PrecacheManager instance;
    
    // 资源缓存状态映射表 (URL -> 状态)
    private final ConcurrentHashMap<String, ResourceStatus> resourceStatus = new ConcurrentHashMap<>();
    
    // 资源本地路径映射表 (URL -> 本地路径)
    private final ConcurrentHashMap<String, String> resourcePaths = new ConcurrentHashMap<>();
    
    // 等待缓存完成的资源 Future 映射表 (URL -> Future)
    private final ConcurrentHashMap<String, CompletableFuture<String>> pendingFutures = new ConcurrentHashMap<>();
    
    /**
     * 资源缓存状态枚举
     */
    public enum ResourceStatus {
        NOT_CACHED,    // 未开始缓存
        CACHING,       // 正在缓存中
        CACHED,        // 已完成缓存
        FAILED         // 缓存失败
    }
    
    /**
     * 获取单例实例
     */
    public static PrecacheManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully constructed instance, and the lock ensures only one instance is created.
        if (instance == null) {
            synchronized (PrecacheManager.class) {
                if (instance == null) {
                    instance = new PrecacheManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 私有构造函数
     */
    private PrecacheManager() {
        Log.d(TAG, "PrecacheManager initialized");
    }
    
    /**
     * 开始预缓存资源
     * @param url 资源 URL
     */
    public void precacheResource(String url, Object downloadCallback) {
        if (url == null || url.isEmpty()) {
            return;
        }
        
        Log.d(TAG, "开始预缓存资源: " + url);
        
        // 检查是否已经在缓存中
        ResourceStatus status = resourceStatus.get(url);
        // Only CACHED and CACHING stop a new attempt, so a FAILED or unknown URL is put back into
        // CACHING.
        if (status == ResourceStatus.CACHED) {
            Log.d(TAG, "资源已缓存: " + url);
            return;
        }
        
        if (status == ResourceStatus.CACHING) {
            Log.d(TAG, "资源正在缓存中: " + url);
            return;
        }
        
        // 设置缓存中状态
        resourceStatus.put(url, ResourceStatus.CACHING);
        
        // 创建 Future 用于等待缓存完成
        CompletableFuture<String> future = new CompletableFuture<>();
        // This future is what shouldInterceptRequest waits on. onCacheSuccess, onCacheFailed or a
        // clear completes it. A concurrent call for the same url keeps the future already waited on.
        pendingFutures.putIfAbsent(url, future);
        
        Log.d(TAG, "设置资源状态为缓存中: " + url);
    }
    
    /**
     * 检查资源是否应该被拦截
     * @param url 资源 URL
     * @param timeoutMs 超时时间（毫秒）
     * @return 本地路径（如果资源应被拦截），否则返回 null
     */
    public String shouldInterceptRequest(String url, long timeoutMs) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        
        // An unknown URL gives null here and falls through to the final return null.
        ResourceStatus status = resourceStatus.get(url);
        
        // 如果资源已缓存，直接返回本地路径
        if (status == ResourceStatus.CACHED) {
            String localPath = resourcePaths.get(url);
            Log.d(TAG, "拦截请求，返回缓存资源: " + url + " -> " + localPath);
            return localPath;
        }
        
        // 如果资源正在缓存中，等待缓存完成
        if (status == ResourceStatus.CACHING) {
            Log.d(TAG, "资源正在缓存中，等待完成: " + url);
            
            CompletableFuture<String> future = pendingFutures.get(url);
            if (future != null) {
                try {
                    // 等待缓存完成，最多等待 timeoutMs 毫秒
                    String localPath = future.get(timeoutMs, TimeUnit.MILLISECONDS);
                    Log.d(TAG, "等待缓存完成，返回本地路径: " + url + " -> " + localPath);
                    return localPath;
                } catch (Exception e) {
                    // A timeout, a failure (an ExecutionException from completeExceptionally) and
                    // a cancellation by a clear all land here and mean no interception.
                    Log.e(TAG, "等待缓存完成超时或失败: " + url + ", 错误: " + e.getMessage());
                    return null;
                }
            } else {
                // Future 不存在，再次检查状态
                Log.d(TAG, "Future不存在，重新检查缓存状态: " + url);
                // The future can be gone because onCacheSuccess or onCacheFailed removed it after
                // this method read CACHING, so the status is read again.
                ResourceStatus latestStatus = resourceStatus.get(url);
                if (latestStatus == ResourceStatus.CACHED) {
                    String localPath = resourcePaths.get(url);
                    Log.d(TAG, "缓存已完成，返回本地路径: " + url + " -> " + localPath);
                    return localPath;
                } else {
                    // 缓存状态异常，返回 null
                    Log.e(TAG, "缓存状态异常: " + latestStatus + " for url: " + url);
                    return null;
                }
            }
        }
        
        // FAILED URLs are not intercepted either.
        return null;
    }
    
    /**
     * 检查资源是否应该被拦截（使用默认超时时间）
     * @param url 资源 URL
     * @return 本地路径（如果资源应被拦截），否则返回 null
     */
    public String shouldInterceptRequest(String url) {
        return shouldInterceptRequest(url, 15000); // 默认 15 秒超时
    }
    
    /**
     * 缓存完成回调
     * @param url 资源 URL
     * @param localPath 本地缓存路径
     */
    public void onCacheSuccess(String url, String localPath) {
        Log.d(TAG, "资源缓存成功: " + url + " -> " + localPath);
        
        // 更新状态
        resourceStatus.put(url, ResourceStatus.CACHED);
        // The status is written before the path, and the future is completed last, so waiters get
        // localPath from the future itself.
        resourcePaths.put(url, localPath);
        
        // 完成等待中的 Future
        CompletableFuture<String> future = pendingFutures.remove(url);
        // No future exists when precacheResource was never called for this URL; the success is
        // still recorded, so later lookups return the path.
        if (future != null) {
            future.complete(localPath);
        }
    }
    
    /**
     * 缓存失败回调
     * @param url 资源 URL
     * @param error 错误信息
     */
    public void onCacheFailed(String url, String error) {
        Log.e(TAG, "资源缓存失败: " + url + ", 错误: " + error);
        
        // 更新状态
        resourceStatus.put(url, ResourceStatus.FAILED);
        
        // 完成等待中的 Future（异常完成）
        CompletableFuture<String> future = pendingFutures.remove(url);
        // Waiters see an ExecutionException, which shouldInterceptRequest turns into null; a later
        // precacheResource call may retry the URL.
        if (future != null) {
            future.completeExceptionally(new RuntimeException(error));
        }
    }
    
    /**
     * 获取资源缓存状态
     * @param url 资源 URL
     * @return 缓存状态
     */
    public ResourceStatus getResourceStatus(String url) {
        // NOT_CACHED is never stored, so unknown and cleared URLs get it only as this default.
        return resourceStatus.getOrDefault(url, ResourceStatus.NOT_CACHED);
    }
    
    /**
     * 获取资源本地路径
     * @param url 资源 URL
     * @return 本地路径，如果未缓存则返回 null
     */
    public String getLocalPath(String url) {
        return resourcePaths.get(url);
    }
    
    /**
     * 清除指定资源的缓存状态
     * @param url 资源 URL
     */
    public void clearResourceCache(String url) {
        Log.d(TAG, "清除资源缓存状态: " + url);
        
        // Entries are removed rather than reset, so the URL reads as NOT_CACHED afterwards.
        resourceStatus.remove(url);
        resourcePaths.remove(url);
        
        // 取消等待中的 Future
        CompletableFuture<String> future = pendingFutures.remove(url);
        if (future != null) {
            // Cancelling wakes any thread blocked in shouldInterceptRequest with a
            // CancellationException; for a CompletableFuture the true argument has no effect.
            future.cancel(true);
        }
    }
    
    /**
     * 清除所有缓存状态
     */
    public void clearAllCache() {
        Log.d(TAG, "清除所有缓存状态");
        
        resourceStatus.clear();
        resourcePaths.clear();
        
        // 取消所有等待中的 Future
        for (CompletableFuture<String> future : pendingFutures.values()) {
            // Waiters are cancelled before the map is emptied, so none keeps blocking until its
            // timeout.
            future.cancel(true);
        }
        pendingFutures.clear();
    }
    
    /**
     * 获取缓存统计信息
     * @return 统计信息字符串
     */
    public String getCacheStatistics() {
        // No NOT_CACHED case is needed because that value is never stored. For example, 2 cached,
        // 1 caching and 1 failed give a total of 4, which is read separately from size().
        int cached = 0, caching = 0, failed = 0;
        
        for (ResourceStatus status : resourceStatus.values()) {
            switch (status) {
                case CACHED:
                    cached++;
                    break;
                case CACHING:
                    caching++;
                    break;
                case FAILED:
                    failed++;
                    break;
            }
        }
        
        return String.format("缓存统计 - 已缓存: %d, 缓存中: %d, 失败: %d, 总计: %d", 
            cached, caching, failed, resourceStatus.size());
    }
}
