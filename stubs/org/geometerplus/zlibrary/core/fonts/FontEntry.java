// Stand-in for FBReader's FontEntry: a font family by name.
package org.geometerplus.zlibrary.core.fonts;

public final class FontEntry {
    public final String Family;

    private FontEntry(String family) {
        Family = family;
    }

    public static FontEntry systemEntry(String family) {
        return new FontEntry(family);
    }
}
