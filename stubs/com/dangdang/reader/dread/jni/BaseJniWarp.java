// Stand-in for the DangDang EPUB engine's JNI types: a page index (which chapter of which kind) and a rect.
package com.dangdang.reader.dread.jni;

public class BaseJniWarp {
    public static class EPageIndex {
        public String filePath;
        public int bookType;
    }

    public static class ERect {
        public float left;
        public float top;
        public float right;
        public float bottom;

        public ERect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
