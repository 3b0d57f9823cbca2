package nz.co.fenriria.agrecord.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

import nz.co.fenriria.agrecord.AgRecordApplication;
import nz.co.fenriria.agrecord.models.CacheDataModel;
import nz.co.fenriria.agrecord.models.CacheFileModel;

//# Files cache storage

@SuppressWarnings("JavaDoc")
public class CacheTool {

    /**
     * Lazily created singleton that stores files under the app files directory and tracks them in
     * a JSON index.
     */
    protected static CacheTool sharedInstance = null;

    protected Context currentContext;

    /**
     * Cache data model
     */
    protected CacheDataModel cacheData;

    protected Runnable saveStateRunable;

    protected HandlerThread backgroundWorker;
    protected Handler workerHandler;
    protected long lastTimestamp;

    /**
     * Index saves are debounced: each commit cancels the pending save and reschedules it this many
     * milliseconds later.
     */
    private static final int DEF_COMMIT_DELAY_MILLIS = 3000;
    private static final String DEF_DIR = "NZ_FILES_CACHE_STORAGE";
    private static final String DEF_DATA_FILE = "NZ_CACHE_DATA.json";
    private static final String DEF_DATA_DIR = "NZ_DATA";
    /**
     * Limit in bytes, compared against the tracked total size; about 100 MB.
     */
    private static final int DEF_MAX_SIZE = 100000000;

    /**
     * Current cache storage path
     */
    protected String cachePath;

    /**
     * Physical saved data json file
     */
    protected File dataFile;
    protected File dataFolder;

    public static synchronized CacheTool share() {
        if (CacheTool.sharedInstance == null) {
            CacheTool.sharedInstance = new CacheTool(AgRecordApplication.getAppContext());

            // Must be set before initStorage(), which builds the storage root from it.
            CacheTool.sharedInstance.cachePath = DEF_DIR;


            CacheTool.sharedInstance.initStorage();
        }

        return CacheTool.sharedInstance;
    }

    CacheTool(Context context) {
        this.currentContext = context;
        this.lastTimestamp = 0;


        // A daemon background thread runs the delayed index saves so file writing stays off the
        // caller's thread.
        this.backgroundWorker = new HandlerThread("internalBackgroundThread");
        this.backgroundWorker.setDaemon(true);
        this.backgroundWorker.setPriority(Thread.NORM_PRIORITY);
        this.backgroundWorker.start();

        this.workerHandler = new Handler(this.backgroundWorker.getLooper());

        // Serializes the whole index to JSON and overwrites the data file; failures are logged and
        // dropped, so the on-disk index may lag memory.
        this.saveStateRunable = new Runnable() {
            @Override
            public void run() {
                // Save current state into file
                try {
                    String value;
                    // Taken under the same lock as the changes, so the snapshot is consistent.
                    synchronized (CacheTool.this) {
                        value = RITJsonHelper.toString(cacheData);
                    }

                    writeData(dataFile, value);

                    Log.d("Handlers", "######Called on background thread");
                } catch (Exception e) {
                    Log.d("####ERROR", "######FAIL TO SAVE DATA");
                }

            }
        };
    }

    /**
     * Ensure storage availability and preparation
     */
    protected void initStorage() {
        File storageRoot = new File(currentContext.getFilesDir(), this.cachePath);

        if (!storageRoot.exists()) {
            storageRoot.mkdirs();
        }

        this.dataFile = new File(storageRoot, DEF_DATA_FILE);

        // An existing index is reused with whatever max size it was saved with; one that cannot be
        // read is set up anew.
        if (this.dataFile.exists()) {
            // Read data
            this.cacheData = RITJsonHelper.toObject(readSavedData(this.dataFile), CacheDataModel.class);
        }
        if (this.cacheData == null || this.cacheData.getData() == null) {
            // Setup new data
            this.cacheData = new CacheDataModel();
            this.cacheData.setData(new TreeMap<String, CacheFileModel>());
            this.cacheData.setMaxSize(DEF_MAX_SIZE);
        }

        this.dataFolder = new File(storageRoot, DEF_DATA_DIR);

        // The data folder is created only when no index file exists yet, i.e. on first setup.
        if (!this.dataFile.exists()){
            this.dataFolder.mkdirs();
        }

    }

    /**
     * Normalize current cache size
     */
    protected void checkSize() {
        // Evicts least recently used entries until the total is at or below the limit. An entry
        // whose file is already missing is dropped too; one whose file cannot be deleted stays in
        // the index and its size stays counted.
        if (cacheData.getSize() > cacheData.getMaxSize()) {
            // Storage size greater than limit. And now we have to shrink a size using older used items

            ArrayList<CacheFileModel> sortedData = new ArrayList<CacheFileModel>(cacheData.getData().values());

            // Sort is by last usage; see CacheTimeComparator.
            Collections.sort(sortedData, new CacheTimeComparator());

            // remove file one by once
            for (CacheFileModel cdm : sortedData) {
                // Check if current size is still greater than limit
                if (cacheData.getSize() <= cacheData.getMaxSize()) {
                    // Current size already good. Finish check with incomplete loop
                    break;
                }

                // Remove data
                File filePath = new File(cdm.getPath());
                if (!filePath.exists() || filePath.delete()) {
                    // Update data
                    cacheData.setSize(cacheData.getSize() - cdm.getSize());
                    cacheData.getData().remove(cdm.getName());
                }
            }
        }
    }


    /*!
     Commit data changes. File will be update in separate thread
     */

    public void commitChanges() {
        // cancel pending save
        this.workerHandler.removeCallbacks(saveStateRunable);

        // check max size
        checkSize();

        // post update into background thread
        this.workerHandler.postDelayed(saveStateRunable, DEF_COMMIT_DELAY_MILLIS);
    }

    // Put input data into cache
    // name - resource name
    // stream - Input raw data stream
    // This method can be called from any thread
    // This method can perform long time operations (blocking)
    public void put(String name, InputStream stream) {
        try {
            // Locks the instance so concurrent puts do not interleave writes to the index.
            synchronized (this) {

                File cacheDataFile = new File(this.dataFolder, name);
                // Written beside the target first, so a failed read leaves the old file as it was.
                File partFile = new File(this.dataFolder, name + ".part");

                boolean   result = true;
                int       size   = 0;
                FileOutputStream out = null;

                try {

                    byte[] buffer = new byte[16384];
                    out = new FileOutputStream(partFile);

                    while (true) {
                        // Counts bytes as they are written; size becomes the entry's recorded
                        // length.
                        int readBytes = stream.read(buffer);

                        if (readBytes == -1) {
                            out.flush();
                            break;
                        }

                        out.write(buffer,0,readBytes);

                        size += readBytes;
                    }
                } catch (IOException ex) {
                    // Error while write operation
                    result = false;
                } finally {
                    // Close all resources
                    if(stream != null)
                        stream.close();

                    if(out != null)
                        out.close();
                }

                // The complete copy replaces any existing file with the same name.
                if (result) {
                    result = partFile.renameTo(cacheDataFile);
                } else {
                    partFile.delete();
                }

                // Update cache data model
                if(result) {
                    // Check if item already available inside cache
                    CacheFileModel fileModel = cacheData.getData().get(name);

                    // A new name adds its full size; a repeated name replaces the old size with
                    // the new one, e.g. 500 tracked, old 200, new 300 gives 600.
                    if(fileModel == null) {
                        // new record
                        fileModel = new CacheFileModel();
                        fileModel.setName(name);
                        fileModel.setPath(cacheDataFile.getAbsolutePath());

                        cacheData.setSize(cacheData.getSize() + size);

                        cacheData.getData().put(name, fileModel);
                    } else {
                        // Update existing record
                        cacheData.setSize(cacheData.getSize() - fileModel.getSize() + size);
                    }

                    fileModel.setSize(size);
                    // Refreshing last usage keeps a rewritten file from being evicted first.
                    fileModel.setLastUsage(System.currentTimeMillis());

                    // Commit also runs the size check, so this put can evict other entries.
                    commitChanges();
                }

            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    // Stream access is not supported; always returns null
    public InputStream getStream(String name) {
        return null;
    }

    // Get content path
    public String getPath(String name) {
        // Returns null for unknown names; the file itself may already be gone.
        CacheFileModel fileModel = cacheData.getData().get(name);

        if(fileModel != null) return fileModel.getPath();

        return null;
    }

    // remove cached item by name; returns 1 if it was known, 0 otherwise
    public synchronized int remove(String name) {
        CacheFileModel fileModel = cacheData.getData().get(name);

        if(fileModel != null) {

            File f = new File(fileModel.getPath());

            // If the file exists but delete() fails, the entry stays and the method still returns
            // 1.
            if (f.exists()) {
                if(f.delete()) {
                    cacheData.setSize(cacheData.getSize() - fileModel.getSize());
                    cacheData.getData().remove(fileModel.getName());
                    commitChanges();
                }

            } else {
                cacheData.setSize(cacheData.getSize() - fileModel.getSize());
                cacheData.getData().remove(fileModel.getName());
                commitChanges();
            }
            return 1;
        }

        return 0;
    }

    // clean all cache items
    public synchronized int clear() {
        // File deletion results are ignored; the index and total are cleared regardless, and 0 is
        // always returned.
        Collection<CacheFileModel> items = cacheData.getData().values();

        for (CacheFileModel i : items) {
            File f = new File(i.getPath());

            if (f.exists()) {
                f.delete();
            }
        }

        cacheData.setSize(0);
        cacheData.getData().clear();
        commitChanges();

        return 0;
    }

    /**
     * Read data from input file
     * @param source File instance
     * @return File contents as string
     */
    protected String readSavedData(File source) {
        // Lines are joined without their line breaks, which leaves JSON content intact. On an IO
        // error the partial or empty text is returned.
        StringBuilder out = new StringBuilder("");

        try (InputStream instream = new FileInputStream(source)) {
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader bufferedreader = new BufferedReader(inputreader);
            String line = bufferedreader.readLine();
            while (line != null) {
                out.append(line);
                line = bufferedreader.readLine();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return out.toString();
    }

    /*!
     Save data into file
     */
    protected void writeData(File file, String text) {
        try
        {
            // FileOutputStream truncates the file anyway, so the earlier create only ensures it
            // exists; errors are printed and swallowed.
            file.createNewFile();

            try (FileOutputStream outputStream = new FileOutputStream(file);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {
                outputStreamWriter.write(text);
                outputStreamWriter.flush();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
