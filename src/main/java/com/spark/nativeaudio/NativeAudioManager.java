/*
 * Keeps one shared manager that resolves audio sources to readable files and plays them through
 * MediaPlayer instances registered per caller-supplied url. cacheAudio downloads network urls on a
 * background thread into the app cache and records url-to-path entries. The play methods resolve a
 * url through that record, a network url or a local path, then build and prepare a player and
 * report the outcome through NativeAudioCallback. Each play first releases idle players and any
 * earlier player of the same url, so one url keeps at most one registered player. pauseAudio marks
 * urls so that idle sweep spares them, and resumeAudio and stopAudio clear the mark.
 */
package com.spark.nativeaudio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAudioManager {
    private static final String TAG = "NativeAudio";
    private static NativeAudioManager instance;
    /**
     * cacheAudio casts this to Activity to post its result, so init must receive an Activity for
     * that method to work.
     */
    private Context context;
    /**
     * Live players keyed by the url the caller passed to a play method; pause, resume and stop
     * look players up by that same key.
     */
    private Map<String, MediaPlayer> audioPlayers;
    private MediaPlayer mediaPlayer;
    /**
     * Maps a requested url to the local path that serves it: a downloaded file under audio_cache,
     * or the url itself when it is a readable local path.
     */
    private Map<String, String> cachedAudioFiles;
    /**
     * Urls whose player was paused; checkAndCleanupPlayers treats these as in use even though
     * isPlaying returns false for them.
     */
    private final Set<String> pausedUrls = new HashSet<>();
    private File cacheDir;

    private NativeAudioManager(Context context) {
        this.context = context;
        audioPlayers = new HashMap<>();
        // cacheAudio's worker thread writes this map while the caller's thread reads it.
        cachedAudioFiles = Collections.synchronizedMap(new HashMap<>());
        // ensureCacheDirectory repeats this check later, so the directory is recreated if it goes
        // missing.
        cacheDir = new File(context.getCacheDir(), "audio_cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Later calls return the existing instance unchanged, so the context from the first call is
     * the one used for cache paths, permission checks and posting results.
     */
    public static NativeAudioManager init(Context context) {
        if (instance == null) {
            instance = new NativeAudioManager(context);
        }
        return instance;
    }

    /**
     * INTERNET is checked even when every url is a local path, so without it cacheAudio fails all
     * requests.
     */
    private boolean checkPermissions() {
        // 检查网络权限
        int internetPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        return internetPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void ensureCacheDirectory() {
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir(), "audio_cache");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Returns at once; the lookups and downloads run one after another on a new thread, and the
     * callback fires on the UI thread with true only if every url resolved. An empty array reports
     * true. A url already recorded with a readable file is skipped without network access.
     */
    public void cacheAudio(String[] urls, NativeAudioCallback callback) {
        if (!checkPermissions()) {
            Log.d(TAG, "NativeAudio 缺少必要权限");
            // This failure is reported on the calling thread, unlike the threaded result below.
            callback.onAudioComplete(false);
            return;
        }

        ensureCacheDirectory();
        new Thread(() -> {
            boolean allSuccess = true;
            for (String url : urls) {
                if (cachedAudioFiles.containsKey(url)) {
                    String cachedPath = cachedAudioFiles.get(url);
                    File cachedFile = new File(cachedPath);
                    // A recorded file that was deleted or became unreadable is dropped and fetched
                    // again, so one missing file does not fail the batch.
                    if (!cachedFile.exists() || !cachedFile.canRead()) {
                        // 缓存文件不可用，需要重新获取
                        cachedAudioFiles.remove(url);
                    } else {
                        continue;
                    }
                }

                // For a readable local path the value recorded is the path itself.
                String cachedPath = downloadAndCacheAudio(url);
                if (cachedPath != null) {
                    cachedAudioFiles.put(url, cachedPath);
                } else {
                    // A failure does not stop the loop; the remaining urls are still fetched and
                    // only the final flag carries the failure.
                    allSuccess = false;
                }
            }

            // The context must be an Activity here; the result is posted to its UI thread.
            final boolean finalSuccess = allSuccess;
            ((Activity) context).runOnUiThread(() -> callback.onAudioComplete(finalSuccess));
        }).start();
    }

    /**
     * Returns a readable local path for url, or null. A non-network url is returned unchanged if
     * the file is readable. A network url maps to a fixed file in audio_cache; a non-empty file
     * there is reused without contacting the server, otherwise the body is streamed into a .tmp
     * file and renamed into place, so an interrupted download never leaves a partial .cache file
     * that the length check would accept. Any exception is logged and yields null.
     */
    private String downloadAndCacheAudio(String url) {
        try {
            // 检查是否是本地文件路径
            if (!URLUtil.isNetworkUrl(url)) {
                File localFile = new File(url);
                if (localFile.exists() && localFile.canRead()) {
                    Log.d(TAG, "NativeAudio downloadAndCacheAudio 使用本地文件：" + url);
                    return url;
                } else {
                    Log.e(TAG, "NativeAudio downloadAndCacheAudio 本地文件不存在或无法读取：" + url);
                    return null;
                }
            }

            // 下载网络URL到缓存目录
            File cacheDir = new File(context.getCacheDir(), "audio_cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // The name depends only on the url string, so the same url maps to the same file on
            // every call and across runs.
            String fileName = url.hashCode() + ".cache";
            File cachedFile = new File(cacheDir, fileName);

            // 检查是否已经存在且有效的缓存
            if (cachedFile.exists() && cachedFile.length() > 0) {
                Log.d(TAG, "NativeAudio downloadAndCacheAudio 使用已有缓存：" + cachedFile.getAbsolutePath());
                return cachedFile.getAbsolutePath();
            }

            // 下载文件
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            // Each timeout is 15 seconds; a stalled connection raises an exception that the outer
            // catch turns into null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // Any status other than 200, e.g. 206 or 404, returns null before a temp file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "NativeAudio downloadAndCacheAudio HTTP错误：" + connection.getResponseCode());
                connection.disconnect();
                return null;
            }

            // 使用临时文件确保文件下载完整
            File tempFile = new File(cacheDir, fileName + ".tmp");
            try (InputStream input = connection.getInputStream();
                 FileOutputStream output = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }

                // 下载完成后，将临时文件重命名为正式缓存文件
                if (tempFile.renameTo(cachedFile)) {
                    Log.d(TAG, "NativeAudio downloadAndCacheAudio 下载成功：" + cachedFile.getAbsolutePath());
                    return cachedFile.getAbsolutePath();
                } else {
                    return null;
                }
            } finally {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "NativeAudio downloadAndCacheAudio 下载失败：" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Order matters: idle players are swept first, then any earlier player of this url is stopped
     * so it is not leaked when its map entry is replaced, then the source is resolved and a
     * prepared player built. A missing source or a failed build reports false synchronously.
     */
    public void playAudio(String url, boolean loop, float volume, NativeAudioCallback callback) {
        // 清理不再使用的播放器
        checkAndCleanupPlayers();
        // 同一url的旧播放器先停止并释放
        stopAudio(url, false);

        // 获取有效的音频路径
        String validPath = getValidAudioPath(url);
        if (validPath == null) {
            callback.onAudioComplete(false);
            return;
        }

        // 创建并验证MediaPlayer
        MediaPlayer mediaPlayer = createPlayerWithURL(validPath);
        if (mediaPlayer == null) {
            Log.d(TAG, "NativeAudio playAudio 创建MediaPlayer失败");
            callback.onAudioComplete(false);
            return;
        }
        // 播放器以原始url为键保存，以便暂停、恢复和停止时能找到
        audioPlayers.put(url, audioPlayers.remove(validPath));

        // From here the player is registered under url, e.g. moved from the .cache path of a
        // cached download to the original https url, so every failure path below removes that key.
        try {
            Log.d(TAG, "NativeAudio playAudio url：" + url + "  loop:" + loop + "  volume:" + volume);
            // 设置音量
            mediaPlayer.setVolume(volume, volume);
            // 设置是否循环播放
            mediaPlayer.setLooping(loop);

            // 设置播放完成监听器
            mediaPlayer.setOnCompletionListener(mp -> {
                Log.d(TAG, "NativeAudio playAudio setOnCompletionListener url：" + url + "  loop:" + loop);
                // Only a non-looping player is removed and released here; a looping player stays
                // registered until stopAudio or clearCache.
                if (!loop) {
                    audioPlayers.remove(url);
                    mp.release();
                }
                callback.onAudioComplete(true);
            });

            // 设置错误监听器
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.d(TAG, "NativeAudio playAudio 监听到播放错误");
                audioPlayers.remove(url);
                mp.release();
                callback.onAudioComplete(false);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and the callback fires once.
                return true;
            });

            // 开始播放
            mediaPlayer.start();
        } catch (Exception e) {
            Log.d(TAG, "NativeAudio playAudio 播放捕获到错误：" + e.getMessage());
            e.printStackTrace();
            // setVolume, setLooping and start can throw in a wrong player state; the player is
            // unregistered and released so the url does not point at a dead player.
            audioPlayers.remove(url);
            mediaPlayer.release();
            callback.onAudioComplete(false);
        }
    }

    /**
     * The url is marked paused only if pause() succeeds, which keeps the idle sweep in the play
     * methods from releasing this player.
     */
    public void pauseAudio(String url) {
        MediaPlayer player = audioPlayers.get(url);
        if (player != null) {
            try {
                player.pause();
                pausedUrls.add(url);
            } catch (Exception e) {
                Log.e(TAG, "NativeAudio pauseAudio 暂停失败：" + e.getMessage());
            }
        } else {
            Log.d(TAG, "NativeAudio pauseAudio 没有找到对应的MediaPlayer url：" + url);
        }
    }

    /**
     * The paused mark is cleared only after a successful start; from then on isPlaying protects
     * the player from the sweep.
     */
    public void resumeAudio(String url) {
        MediaPlayer player = audioPlayers.get(url);
        if (player != null) {
            try {
                player.start();
                pausedUrls.remove(url);
            } catch (Exception e) {
                Log.e(TAG, "NativeAudio resumeAudio 恢复播放失败：" + e.getMessage());
            }
        } else {
            Log.d(TAG, "NativeAudio resumeAudio 没有找到对应的MediaPlayer url：" + url);
        }
    }

    /**
     * With stopAll the url argument is ignored and every registered player is stopped, released
     * and forgotten, along with all paused marks. Otherwise only url's player is handled; if stop
     * or release throws, its entry and paused mark stay in place.
     */
    public void stopAudio(String url, boolean stopAll) {
        if (stopAll) {
            Log.d(TAG, "NativeAudio stopAudio 停止所有播放器，当前数量：" + audioPlayers.size());
            // 创建一个新的Map来避免并发修改异常
            Map<String, MediaPlayer> playersCopy = new HashMap<>(audioPlayers);
            // 停止所有播放器
            playersCopy.forEach((key, player) -> {
                if (player != null) {
                    try {
                        // stop() is called only on a playing player; a paused or finished one is
                        // released directly.
                        if (player.isPlaying()) {
                            player.stop();
                        }
                        player.release();
                        Log.d(TAG, "NativeAudio stopAudio 成功停止播放器：" + key);
                    } catch (Exception e) {
                        Log.e(TAG, "NativeAudio stopAudio 停止播放器失败：" + key + ", 错误：" + e.getMessage());
                    }
                }
            });
            // 清空播放器集合
            audioPlayers.clear();
            pausedUrls.clear();
        } else {
            MediaPlayer player = audioPlayers.get(url);
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player.release();
                    audioPlayers.remove(url);
                    pausedUrls.remove(url);
                    Log.d(TAG, "NativeAudio stopAudio 成功停止播放器：" + url);
                } catch (Exception e) {
                    Log.e(TAG, "NativeAudio stopAudio 停止播放器失败：" + url + ", 错误：" + e.getMessage());
                }
            } else {
                Log.d(TAG, "NativeAudio stopAudio 没有找到对应的MediaPlayer url：" + url);
            }
        }
    }

    /**
     * Plays url from start to end, both in milliseconds and truncated to int, e.g. start 1500.9
     * and end 4000.2 give 1500 and 4000 and a 2500 ms timer. Whichever of natural completion, the
     * timer or an error comes first settles the request, and later ones find the flag set and do
     * nothing. The Handler is bound to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread.
     */
    public void playAudioSegment(String url, float start, float end, float volume, NativeAudioCallback callback) {
        // 清理不再使用的播放器
        checkAndCleanupPlayers();
        // 同一url的旧播放器先停止并释放
        stopAudio(url, false);

        // 获取有效的音频路径
        String validPath = getValidAudioPath(url);
        if (validPath == null) {
            callback.onAudioComplete(false);
            return;
        }

        // 创建并验证MediaPlayer
        MediaPlayer mediaPlayer = createPlayerWithURL(validPath);
        if (mediaPlayer == null) {
            Log.d(TAG, "NativeAudio playAudioSegment 创建MediaPlayer失败");
            callback.onAudioComplete(false);
            return;
        }
        // 播放器以原始url为键保存，以便定时器能找到并停止它
        audioPlayers.put(url, audioPlayers.remove(validPath));

        try {
            Log.d(TAG, "NativeAudio playAudioSegment url：" + url + "  startTime:" + start + "  endTime:" + end + "  volume:" + volume);
            mediaPlayer.setVolume(volume, volume);
            int startMs = (int) start;
            int endMs = (int) end;

            Log.d(TAG, "NativeAudio playAudioSegment 设置播放位置 startMs：" + startMs + "  endMs:" + endMs);
            mediaPlayer.seekTo(startMs);

            final AtomicBoolean isCompleted = new AtomicBoolean(false);

            // 定义完成回调，确保只执行一次
            Runnable onComplete = () -> {
                // compareAndSet lets only the first of the completion listener and the timer
                // proceed. When the map entry no longer holds this player, that player is left to
                // whoever replaced or removed it, and the callback still reports true.
                if (isCompleted.compareAndSet(false, true)) {
                    // 如果播放器仍然在使用，停止它
                    // A later player of the same url is not this segment's.
                    if (audioPlayers.get(url) == mediaPlayer) {
                        MediaPlayer player = audioPlayers.get(url);
                        if (player != null) {
                            player.stop();
                            audioPlayers.remove(url);
                            player.release();
                        }
                    }
                    Log.d(TAG, "NativeAudio playAudioSegment 播放完成");
                    callback.onAudioComplete(true);
                }
            };

            // 设置播放完成监听器
            mediaPlayer.setOnCompletionListener(mp -> {
                Log.d(TAG, "NativeAudio playAudioSegment 监听到播放完成");
                onComplete.run();
            });

            // 设置错误监听器
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.d(TAG, "NativeAudio playAudioSegment 监听到播放错误");
                // Shares the flag with onComplete so a later timer tick cannot report true after
                // this false.
                if (isCompleted.compareAndSet(false, true)) {
                    audioPlayers.remove(url);
                    mp.release();
                    callback.onAudioComplete(false);
                }
                return true;
            });

            // 开始播放
            mediaPlayer.start();

            // 使用Handler在指定时间后停止播放
            new Handler().postDelayed(() -> {
                // Fires endMs - startMs after start; with end at or before start the delay is zero
                // or negative, so the segment ends at the Looper's next pass.
                Log.d(TAG, "NativeAudio playAudioSegment 定时器触发");
                onComplete.run();
            }, endMs - startMs);
        } catch (Exception e) {
            Log.d(TAG, "NativeAudio playAudioSegment 捕获异常：" + e.getMessage());
            e.printStackTrace();
            audioPlayers.remove(url);
            mediaPlayer.release();
            callback.onAudioComplete(false);
        }
    }


    /**
     * Same setup as playAudio but with a playback speed instead of looping, e.g. 1.5f plays 50%
     * faster. A speed the player rejects throws inside the try and is reported as false after the
     * player is released. Because looping is never set, the completion listener always unregisters
     * and releases the player.
     */
    public void playAudioSpeed(String url, float speed, float volume, NativeAudioCallback callback) {
        // 清理不再使用的播放器
        checkAndCleanupPlayers();
        // 同一url的旧播放器先停止并释放
        stopAudio(url, false);

        // 获取有效的音频路径
        String validPath = getValidAudioPath(url);
        if (validPath == null) {
            callback.onAudioComplete(false);
            return;
        }

        // 创建并验证MediaPlayer
        MediaPlayer mediaPlayer = createPlayerWithURL(validPath);
        if (mediaPlayer == null) {
            Log.d(TAG, "NativeAudio playAudioSpeed 创建MediaPlayer失败");
            callback.onAudioComplete(false);
            return;
        }
        // 播放器以原始url为键保存，以便暂停、恢复和停止时能找到
        audioPlayers.put(url, audioPlayers.remove(validPath));

        try {
            Log.d(TAG, "NativeAudio playAudio url：" + url + "  speed:" + speed + "  volume:" + volume);
            // 设置音量
            mediaPlayer.setVolume(volume, volume);
            // PlaybackParams and setPlaybackParams need API level 23 or newer.
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(speed);
            mediaPlayer.setPlaybackParams(params);

            // 设置播放完成监听器
            mediaPlayer.setOnCompletionListener(mp -> {
                audioPlayers.remove(url);
                mp.release();
                callback.onAudioComplete(true);
            });

            // 设置错误监听器
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.d(TAG, "NativeAudio playAudioSpeed 监听到播放错误");
                audioPlayers.remove(url);
                mp.release();
                callback.onAudioComplete(false);
                return true;
            });

            // 开始播放
            mediaPlayer.start();


        } catch (Exception e) {
            Log.d(TAG, "NativeAudio playAudioSpeed 捕获异常：" + e.getMessage());
            e.printStackTrace();
            // 清理资源
            audioPlayers.remove(url);
            // 释放播放器资源
            mediaPlayer.release();
            callback.onAudioComplete(false);
        }
    }


    /**
     * Releases every player without stopping it and forgets all paused marks and url-to-path
     * records. Files already in audio_cache stay on disk, so a later download of the same url
     * reuses them through the non-empty file check.
     */
    public void clearCache() {
        // 停止并释放所有音频播放器
        for (MediaPlayer player : audioPlayers.values()) {
            player.release();
        }
        audioPlayers.clear();
        pausedUrls.clear();
        cachedAudioFiles.clear();
    }

    /**
     * Reports true unconditionally; no device capability is checked.
     */
    public boolean hasSupport() {
        return true;
    }

    /**
     * Builds and synchronously prepares a player and registers it in audioPlayers under the given
     * string; callers then re-key it to their own url. A network url is downloaded first and
     * played from the local file, with a fallback to streaming the url when the download fails, in
     * which case prepare() blocks until the stream is ready. Returns null, after releasing any
     * partly built player, for an unreadable local file or any exception.
     */
    private MediaPlayer createPlayerWithURL(String url) {
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            // 判断是否是网络URL
            if (URLUtil.isNetworkUrl(url)) {
                // 对于网络URL，先尝试下载到本地
                String cachedPath = downloadAndCacheAudio(url);
                if (cachedPath != null) {
                    try (FileInputStream fis = new FileInputStream(cachedPath)) {
                        // MediaPlayer lets the caller close the descriptor once setDataSource
                        // returns, so closing the stream at the end of this block does not affect
                        // the player.
                        player.setDataSource(fis.getFD());
                    }
                } else {
                    // 如果下载失败，尝试直接播放网络流
                    player.setDataSource(url);
                }
            } else {
                // 本地文件处理
                File file = new File(url);
                if (!file.exists() || !file.canRead()) {
                    Log.e(TAG, "NativeAudio createPlayerWithURL 本地文件不存在或无法读取：" + url);
                    player.release();
                    return null;
                }
                try (FileInputStream fis = new FileInputStream(file)) {
                    player.setDataSource(fis.getFD());
                }
            }

            player.prepare();

            // 保存播放器实例
            audioPlayers.put(url, player);
            Log.d(TAG, "NativeAudio createPlayerWithURL 成功创建播放器：" + url);
            return player;
        } catch (Exception e) {
            Log.e(TAG, "NativeAudio createPlayerWithURL 创建播放器失败：" + e.getMessage());
            e.printStackTrace();
            if (player != null) {
                player.release();
            }
            return null;
        }
    }

    /**
     * Any exception from the File checks counts as inaccessible.
     */
    private boolean isFileAccessible(String path) {
        try {
            File file = new File(path);
            return file.exists() && file.canRead();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Releases and unregisters every player that is neither playing nor marked paused. It iterates
     * a copy so entries can be removed from audioPlayers inside the loop. If the state query
     * throws, the entry is dropped without calling release.
     */
    private void checkAndCleanupPlayers() {
        Map<String, MediaPlayer> playersCopy = new HashMap<>(audioPlayers);
        playersCopy.forEach((key, player) -> {
            try {
                // A paused player is still in use: resumeAudio starts it again.
                if (player != null && (player.isPlaying() || pausedUrls.contains(key))) {
                    return;
                }
                if (player != null) {
                    player.release();
                }
                audioPlayers.remove(key);
                Log.d(TAG, "NativeAudio 清理无效播放器：" + key);
            } catch (Exception e) {
                Log.e(TAG, "NativeAudio 检查播放器状态失败：" + key + ", 错误：" + e.getMessage());
                audioPlayers.remove(key);
            }
        });
    }

    /**
     * Resolves in order: a recorded cache path that is still readable, then a network url as is,
     * then a readable local path; otherwise null. A stale record is removed before falling
     * through, e.g. a recorded https url whose file was deleted comes back as the url itself and
     * is downloaded again by createPlayerWithURL.
     */
    private String getValidAudioPath(String url) {
        if (url == null) {
            Log.e(TAG, "NativeAudio getValidAudioPath URL为空");
            return null;
        }

        // 检查缓存
        String cachedPath = cachedAudioFiles.get(url);
        if (cachedPath != null) {
            if (isFileAccessible(cachedPath)) {
                Log.d(TAG, "NativeAudio getValidAudioPath 使用缓存文件：" + cachedPath);
                return cachedPath;
            } else {
                Log.d(TAG, "NativeAudio getValidAudioPath 缓存文件不可访问，移除缓存：" + cachedPath);
                cachedAudioFiles.remove(url);
            }
        }

        // 处理网络URL
        if (URLUtil.isNetworkUrl(url)) {
            Log.d(TAG, "NativeAudio getValidAudioPath 使用网络URL：" + url);
            return url;
        }

        // 处理本地文件路径
        if (isFileAccessible(url)) {
            Log.d(TAG, "NativeAudio getValidAudioPath 使用本地文件：" + url);
            return url;
        }

        Log.e(TAG, "NativeAudio getValidAudioPath 无法访问文件：" + url);
        return null;
    }

    /**
     * Downloads to a hash-named .cache file directly in the app cache directory, not in
     * audio_cache, and throws IOException for a non-200 status, a body under 1024 bytes or a
     * failed rename. Every way out disconnects the connection and deletes any leftover .tmp file.
     */
    private File downloadAndCacheFile(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned HTTP " + responseCode);
            }

            String fileName = urlString.hashCode() + ".cache";
            File cacheFile = new File(context.getCacheDir(), fileName);
            cacheFile.getParentFile().mkdirs();

            File tempFile = new File(cacheFile.getPath() + ".tmp");

            try (InputStream input = connection.getInputStream();
                 FileOutputStream output = new FileOutputStream(tempFile)) {

                byte[] buffer = new byte[8192];
                int bytesRead;
                int totalBytesRead = 0;

                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                }

                // 验证下载的文件大小
                if (totalBytesRead < 1024) { // 如果文件小于1KB
                    throw new IOException("Downloaded file is too small");
                }

                if (tempFile.renameTo(cacheFile)) {
                    return cacheFile;
                } else {
                    throw new IOException("Failed to save cached file");
                }
            } finally {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reuses the file at the path downloadAndCacheFile writes only when it is larger than 1024
     * bytes, matching that method's size check; otherwise it downloads again. The player is
     * prepared before it is returned, and any failure yields null. Unlike createPlayerWithURL, it
     * does not register the player in audioPlayers.
     */
    private MediaPlayer createPlayer(String urlStr) {
        try {
            // 先检查是否已经缓存
            String fileName = urlStr.hashCode() + ".cache";
            File cacheFile = new File(context.getCacheDir(), fileName);

            File cachedFile;
            if (!cacheFile.exists() || cacheFile.length() <= 1024) { // 如果缓存文件不存在或大小不合理
                // 下载并缓存音频文件
                cachedFile = downloadAndCacheFile(urlStr);
            } else {
                cachedFile = cacheFile;
            }

            MediaPlayer player = new MediaPlayer();
            FileInputStream fis = new FileInputStream(cachedFile);
            player.setDataSource(fis.getFD());
            fis.close();
            player.prepare();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
