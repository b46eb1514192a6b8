// Stand-in for the DangDang EPUB engine's table-of-contents entry.
package com.dangdang.reader.dread.format;

import java.util.ArrayList;
import java.util.List;

public class DangNavPoint {
    public String labelText;
    /** The document the entry points at, as a path inside the book. */
    public String fullSrc;
    /** The part after '#', or "" when the entry points at the document's start. */
    public String anchor = "";
    public DangNavPoint parent;
    public List<DangNavPoint> subPoints = new ArrayList<>();
}
