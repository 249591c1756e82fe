/*
 * Checks PrecacheManager's blocking lookup: a request for a resource still being cached waits
 * until that resource succeeds, fails, is cleared, or times out. waiting() runs the lookup on a
 * pool thread and sleeps so that the lookup is most likely blocked before the test changes state.
 * The manager is a process-wide singleton, so it is cleared before each test.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.talveren.unitywebview.PrecacheManager.ResourceStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrecacheManagerTest {
    private final PrecacheManager manager = PrecacheManager.getInstance();

    @Before
    public void clear() {
        manager.clearAllCache();
    }

    /** A request that waits, as the web view's thread does. */
    private CompletableFuture<String> waiting(String url) throws InterruptedException {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> manager.shouldInterceptRequest(url));
        // If the lookup starts late it finds the final state instead, which gives the same answer,
        // so the 100 ms only makes the waiting path likely, not certain.
        Thread.sleep(100);
        return answer;
    }

    @Test
    public void cachedResourceIsAnsweredWithItsPath() throws Exception {
        manager.precacheResource("https://cdn.example/a.js", null);
        CompletableFuture<String> waiter = waiting("https://cdn.example/a.js");
        manager.onCacheSuccess("https://cdn.example/a.js", "/cache/a.js");
        assertEquals("/cache/a.js", waiter.get(5, TimeUnit.SECONDS));
        // After success the path is answered straight away, and an unrelated URL gets null.
        assertEquals("/cache/a.js", manager.shouldInterceptRequest("https://cdn.example/a.js"));
        assertNull(manager.shouldInterceptRequest("https://cdn.example/other.js"));
    }

    @Test
    public void failureOrTimeoutIsNotIntercepted() throws Exception {
        manager.precacheResource("https://cdn.example/slow.js", null);
        // The 50 ms overload gives up and returns null while the resource is still being cached.
        assertNull(manager.shouldInterceptRequest("https://cdn.example/slow.js", 50));
        CompletableFuture<String> waiter = waiting("https://cdn.example/slow.js");
        manager.onCacheFailed("https://cdn.example/slow.js", "404");
        assertNull(waiter.get(5, TimeUnit.SECONDS));
        // A failure wakes the waiter with null and is kept as FAILED, and later lookups are not
        // intercepted.
        assertEquals(ResourceStatus.FAILED, manager.getResourceStatus("https://cdn.example/slow.js"));
        assertNull(manager.shouldInterceptRequest("https://cdn.example/slow.js"));
    }

    @Test
    public void clearingWakesWaitersAndForgets() throws Exception {
        manager.precacheResource("https://cdn.example/one.js", null);
        manager.precacheResource("https://cdn.example/two.js", null);
        CompletableFuture<String> one = waiting("https://cdn.example/one.js");
        // Clearing one resource must wake its waiter with null and forget it; clearing everything
        // does the same for every resource.
        manager.clearResourceCache("https://cdn.example/one.js");
        assertNull(one.get(5, TimeUnit.SECONDS));
        assertEquals(ResourceStatus.NOT_CACHED, manager.getResourceStatus("https://cdn.example/one.js"));

        CompletableFuture<String> two = waiting("https://cdn.example/two.js");
        manager.clearAllCache();
        assertNull(two.get(5, TimeUnit.SECONDS));
        assertEquals(ResourceStatus.NOT_CACHED, manager.getResourceStatus("https://cdn.example/two.js"));
    }

    @Test
    public void statisticsCountEachState() {
        manager.onCacheSuccess("https://cdn.example/a", "/a");
        manager.onCacheSuccess("https://cdn.example/b", "/b");
        manager.precacheResource("https://cdn.example/c", null);
        manager.precacheResource("https://cdn.example/d", null);
        manager.onCacheFailed("https://cdn.example/d", "timeout");
        // Precaching a URL that is already cached must not reset it or add an entry: a and b
        // cached, c caching, d failed, total 4.
        manager.precacheResource("https://cdn.example/a", null);
        assertEquals("缓存统计 - 已缓存: 2, 缓存中: 1, 失败: 1, 总计: 4", manager.getCacheStatistics());
    }
}
