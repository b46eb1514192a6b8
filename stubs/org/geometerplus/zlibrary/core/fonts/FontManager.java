// Stand-in for FBReader's font manager: the set of font families a text model was written with.
package org.geometerplus.zlibrary.core.fonts;

public class FontManager {
}
