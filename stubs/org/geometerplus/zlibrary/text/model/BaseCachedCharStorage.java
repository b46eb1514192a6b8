// Stand-in for FBReader's cached char storage: the blocks of chars a plain text model writes its entries into.
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

public class BaseCachedCharStorage {
    protected final String myDirectoryName;
    protected final String myFileExtension;
    private final int myBlockSize;
    /**
     * Blocks stay only in memory; FBReader's storage writes them to files under the directory and
     * extension.
     */
    private final List<char[]> myBlocks = new ArrayList<>();

    public BaseCachedCharStorage(String directoryName, String fileExtension, int blockSize) {
        myDirectoryName = directoryName;
        myFileExtension = fileExtension;
        myBlockSize = blockSize;
    }

    public int size() {
        return myBlocks.size();
    }

    public char[] block(int index) {
        return myBlocks.get(index);
    }

    /** A new block of the storage's block size, or larger when one entry needs more. */
    public char[] createNewBlock(int minimumLength) {
        char[] block = new char[Math.max(minimumLength, myBlockSize)];
        myBlocks.add(block);
        return block;
    }

    /** Nothing more is written to the last block; it is kept as it is. */
    public void freezeLastBlock() {
    }
}
