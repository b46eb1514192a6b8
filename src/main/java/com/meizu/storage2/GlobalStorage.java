/*
 * Stores byte values under string keys in one text file that threads and processes share. Each
 * line holds the Base64 of the key, a colon, then a 16-character checksum from the MD5 hex of the
 * Base64 value, followed by that value. set, remove and clear take the static ReentrantLock and
 * then an exclusive FileLock. set and remove read the whole file into a map and write it out again
 * through a FileWriter. get and all take a shared lock, scan line by line and skip lines whose
 * checksum doesn't match.
 */
package com.meizu.storage2;

import android.text.TextUtils;
import android.util.Base64;

import com.meizu.flyme.internet.util.Md5;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class GlobalStorage implements IStorage {

    private static final String tag = "GlobalStorage";

    /**
     * Separates the encoded key from the checksummed value; Base64 output has no colon, so a
     * well-formed line splits into exactly two parts.
     */
    private static final String SPLIT_KEY = ":";
    /**
     * Length of the checksum prefix stored in front of each Base64 value.
     */
    private static final int MD5_LENGTH = 16;

    /**
     * Start of the 16-character slice taken from the MD5 hex string, so characters 4 to 19 are
     * used.
     */
    private static final int MD5_OFFSET = 4;

    // File locks are held per process, so threads of one process take turns through this lock first.
    private static final ReentrantLock sFileLock = new ReentrantLock();

    /**
     * Directory and file name together locate the store file; neither is checked until the first
     * access.
     */
    private String mPath;
    private String mFileName;

    public GlobalStorage(String path, String fileName) {
        mPath = path;
        mFileName = fileName;
    }

    /**
     * Releases the lock before closing the channel and swallows both errors, so each finally block
     * still reaches the in-process unlock.
     */
    private void closeAndRelease(FileLock fileLock, FileChannel channel) {
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (IOException e) {
            }
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Splits off the first 16 characters and compares them, ignoring case, with characters 4 to 19
     * of the MD5 hex of the remainder. Input of 16 characters or fewer fails, including the text
     * null.
     */
    private boolean checkMd5(String inputData) {
        if (inputData != null && inputData.length() > MD5_LENGTH) {
            String head = inputData.substring(0, MD5_LENGTH);  // md5 16个字节
            String md5String = Md5.md5Hex(inputData.substring(MD5_LENGTH, inputData.length()).getBytes());
            if (!TextUtils.isEmpty(md5String) && head.equalsIgnoreCase(md5String.substring(MD5_OFFSET, 20))) {
                return true;
            }
        }
        StorageLogger.e(tag, "checkMd5 failed " + inputData + " !!!");
        return false;
    }

    // Prefixes the data with a 16-character slice of its MD5 hex digest
    private String appendMd5(String data) {
        // An empty Base64 string, from an empty byte array, returns null; set then writes the word
        // null as the value, and get and all later reject it in checkMd5.
        if (!TextUtils.isEmpty(data)) {
            String md5String = Md5.md5Hex(data.getBytes());
            if (!TextUtils.isEmpty(md5String)) {
                return md5String.substring(MD5_OFFSET, 20) + data;
            }
        }
        StorageLogger.e(tag, "appendMd5 failed " + data + " !!!");
        return null;
    }

    /**
     * Creates missing parent directories so that opening in rw mode, which creates the file
     * itself, can succeed.
     */
    private RandomAccessFile getFile(String mode) throws FileNotFoundException {
        File file = new File(mPath, mFileName);
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        return new RandomAccessFile(new File(mPath, mFileName), mode);
    }

    /**
     * Builds a map keyed by the still-encoded key. The loop stops at end of file or at the first
     * empty line, so later lines are not read. Lines that don't split into two parts are dropped,
     * so the next rewrite removes them.
     */
    private Map<String, String> readAll(RandomAccessFile raf) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        String line = null;
        while (!TextUtils.isEmpty((line = raf.readLine()))) {
            String[] strs = line.split(SPLIT_KEY);
            if (strs.length == 2) {
                map.put(strs[0], strs[1]);
            }
        }
        return map;
    }

    /**
     * Reads, changes and rewrites the file under both locks. The file is read through the locked
     * RandomAccessFile before FileWriter truncates it; swapping these steps would lose every other
     * entry. Lines come back in HashMap order, not insertion order.
     */
    @Override
    public void set(String key, byte[] data) {
        FileWriter writer = null;
        FileChannel channel = null;
        FileLock fileLock = null;
        sFileLock.lock();
        try {
            RandomAccessFile raf = getFile("rw");
            channel = raf.getChannel();
            fileLock = channel.lock();
            Map<String, String> map = readAll(raf);
            // The key is encoded from its bytes in the platform default charset, the same way get
            // and remove encode it, so lookups match.
            map.put(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP), appendMd5(Base64.encodeToString(data, Base64.NO_WRAP)));
            writer = new FileWriter(new File(mPath, mFileName));
            for (Map.Entry<String, String> entry : map.entrySet()) {
                writer.write(entry.getKey() + SPLIT_KEY + entry.getValue() + "\r\n");
            }
        } catch (IOException e) {
            StorageLogger.e(tag, "set " + key, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            closeAndRelease(fileLock, channel);
            sFileLock.unlock();
        }
    }

    /**
     * Follows the same read-and-rewrite steps as set; removing an absent key still rewrites the
     * file with the same entries.
     */
    @Override
    public void remove(String key) {
        FileWriter writer = null;
        FileChannel channel = null;
        FileLock fileLock = null;
        sFileLock.lock();
        try {
            RandomAccessFile raf = getFile("rw");
            channel = raf.getChannel();
            fileLock = channel.lock();
            Map<String, String> map = readAll(raf);
            map.remove(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));

            // The file is always rewritten; when the last entry is removed it is left empty.
            writer = new FileWriter(new File(mPath, mFileName));
            if (map.size() > 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    writer.write(entry.getKey() + SPLIT_KEY + entry.getValue() + "\r\n");
                }
            }
        } catch (IOException e) {
            StorageLogger.e(tag, "remove " + key, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }

            closeAndRelease(fileLock, channel);
            sFileLock.unlock();
        }
    }

    /**
     * Opening a FileWriter truncates the file to zero length. Taking the exclusive lock first
     * keeps this from overlapping another reader or writer. Like set, it creates the file if it is
     * missing.
     */
    @Override
    public void clear() {
        FileChannel channel = null;
        FileLock fileLock = null;
        FileWriter writer = null;
        sFileLock.lock();
        try {
            RandomAccessFile raf = getFile("rw");
            channel = raf.getChannel();
            fileLock = channel.lock();

            writer = new FileWriter(new File(mPath, mFileName));
        } catch(IOException e) {
            StorageLogger.e(tag, "clear", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }

            closeAndRelease(fileLock, channel);
            sFileLock.unlock();
        }
    }

    @Override
    public byte[] get(String key) {
        // Returns null for an empty key, a missing file, no matching line, or a match whose
        // checksum fails; unlike the writers, get never creates the file.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        FileChannel channel = null;
        FileLock fileLock = null;
        sFileLock.lock();
        try {
            File file = new File(mPath, mFileName);
            if (!file.exists()) {
                return null;
            }
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            channel = raf.getChannel();
            // A shared lock over the whole range lets readers in different processes overlap while
            // still excluding a writer's exclusive lock.
            fileLock = channel.lock(0, Long.MAX_VALUE, true);

            String line = null;
            while (!TextUtils.isEmpty((line = raf.readLine()))) {
                String[] strs = line.split(SPLIT_KEY);
                if ((strs.length == 2) && Base64.encodeToString(key.getBytes(), Base64.NO_WRAP).equals(strs[0])) {
                    // A line that fails its check doesn't end the search, so a later line with the
                    // same key is still examined.
                    if (checkMd5(strs[1])) {
                        return Base64.decode(strs[1].substring(MD5_LENGTH, strs[1].length()), Base64.NO_WRAP);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions here include the IllegalArgumentException that Base64.decode throws on
            // malformed text; either way null is returned.
            StorageLogger.e(tag, "get " + key, e);
        } finally {
            closeAndRelease(fileLock, channel);
            sFileLock.unlock();
        }
        return null;
    }

    /**
     * Decodes each line that passes its checksum back to a String key and its bytes, skipping bad
     * lines one by one. A missing file gives an empty map, and an exception keeps whatever was
     * gathered before it.
     */
    @Override
    public Map<String, byte[]> all() {
        Map<String, byte[]> all = new HashMap<String, byte[]>();
        FileChannel channel = null;
        FileLock fileLock = null;
        sFileLock.lock();
        try {
            File file = new File(mPath, mFileName);
            if (!file.exists()) {
                return all;
            }
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            channel = raf.getChannel();
            fileLock = channel.lock(0, Long.MAX_VALUE, true);

            String line = null;
            while (!TextUtils.isEmpty((line = raf.readLine()))) {
                String[] strs = line.split(SPLIT_KEY);
                if ((strs.length != 2)) {
                    continue;
                }
                if (checkMd5(strs[1])) {
                    String key = new String(Base64.decode(strs[0], Base64.NO_WRAP));
                    byte[] data = Base64.decode(strs[1].substring(MD5_LENGTH, strs[1].length()), Base64.NO_WRAP);
                    all.put(key, data);
                }
            }
        } catch (Exception e) {
            StorageLogger.e(tag, "read storage file", e);
        } finally {
            closeAndRelease(fileLock, channel);
            sFileLock.unlock();
        }
        return all;
    }


}
