/*
 * Tests the file cache. put writes a stream to a file and records its size in an index, and remove
 * and clear delete both the files and their entries. Once a maximum size is set, the least
 * recently written entries are evicted first. Each test opens a tool on the TEST_CACHE path and
 * clears it first. The index is written on a worker handler, so a second tool sees new entries
 * only after that handler's looper has run.
 */
package nz.co.fenriria.agrecord.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheToolTest {
    private CacheTool cache;

    /**
     * cachePath is set before initStorage so storage is created under the test path; every open in
     * a test, including reopens, shares that path.
     */
    private static CacheTool open() {
        CacheTool tool = new CacheTool(RuntimeEnvironment.getApplication());
        tool.cachePath = "TEST_CACHE";
        tool.initStorage();
        return tool;
    }

    private void put(String name, String content) {
        cache.put(name, new ByteArrayInputStream(content.getBytes()));
    }

    @Before
    public void emptyCache() {
        cache = open();
        cache.clear();
    }

    @Test
    public void putStoresFileAndCountsItsSize() throws Exception {
        put("a.jpg", "12345");
        assertEquals("12345", new String(Files.readAllBytes(new File(cache.getPath("a.jpg")).toPath())));
        assertEquals(5, cache.cacheData.getSize());
        // Replacing an entry counts only its new size, so 5 becomes 3, not 8.
        put("a.jpg", "123");
        assertEquals(3, cache.cacheData.getSize());
        assertNull(cache.getPath("missing.jpg"));
    }

    @Test
    public void removeAndClearDeleteFilesAndEntries() {
        put("a.jpg", "12345");
        put("b.jpg", "12");
        File a = new File(cache.getPath("a.jpg"));
        // remove returns how many entries it deleted: 1 the first time, and 0 once the name is
        // gone.
        assertEquals(1, cache.remove("a.jpg"));
        assertFalse(a.exists());
        assertEquals(2, cache.cacheData.getSize());
        assertEquals(0, cache.remove("a.jpg"));

        File b = new File(cache.getPath("b.jpg"));
        cache.clear();
        assertFalse(b.exists());
        assertNull(cache.getPath("b.jpg"));
        assertEquals(0, cache.cacheData.getSize());
    }

    @Test
    public void leastRecentlyUsedGoFirstPastTheLimit() throws Exception {
        // With a limit of 10, old (6) and new (4) total 10; adding newest (3) would make 13, so
        // old, the least recent, is evicted, leaving 4 + 3 = 7. The sleeps give each put a
        // distinct time.
        cache.cacheData.setMaxSize(10);
        put("old.jpg", "123456");
        Thread.sleep(5);
        put("new.jpg", "1234");
        Thread.sleep(5);
        put("newest.jpg", "123");
        assertNull(cache.getPath("old.jpg"));
        assertTrue(new File(cache.getPath("new.jpg")).exists());
        assertEquals(7, cache.cacheData.getSize());
    }

    @Test
    public void brokenInputOrIndexLeavesTheCacheUsable() throws Exception {
        put("a.jpg", "12345");
        // The stream fails after two bytes; the earlier five-byte file and its size must remain,
        // so a failed put leaves the old entry as it was.
        cache.put("a.jpg", new InputStream() {
            int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 2) return 'x';
                throw new IOException("connection lost");
            }
        });
        assertEquals("12345", new String(Files.readAllBytes(new File(cache.getPath("a.jpg")).toPath())));
        assertEquals(5, cache.cacheData.getSize());

        // A truncated index file is written and a new tool is opened on it; put must still work
        // afterwards.
        Files.write(cache.dataFile.toPath(), "{\"data\": {\"a.jpg\": {\"na".getBytes());
        cache = open();
        put("b.jpg", "12");
        assertEquals("12", new String(Files.readAllBytes(new File(cache.getPath("b.jpg")).toPath())));
    }

    @Test
    public void indexIsSavedInTheBackgroundAndReadBack() {
        put("a.jpg", "12345");
        // Right after put the index is not yet on disk, so a fresh tool finds nothing; three
        // seconds of worker looper time lets the save run.
        assertNull(open().getPath("a.jpg"));
        shadowOf(cache.workerHandler.getLooper()).idleFor(Duration.ofSeconds(3));
        CacheTool reopened = open();
        assertEquals(cache.getPath("a.jpg"), reopened.getPath("a.jpg"));
        assertEquals(5, reopened.cacheData.getSize());
    }
}
