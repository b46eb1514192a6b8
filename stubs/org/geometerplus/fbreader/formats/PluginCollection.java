// Stand-in for FBReader's plugin collection: the format readers there are. The stand-in has none (FB2, RTF, MOBI,
// PRC and AZW books are not read here; TXT and EPUB go through the app's own processors).
package org.geometerplus.fbreader.formats;

import org.geometerplus.fbreader.Paths;

import java.util.ArrayList;
import java.util.List;

public class PluginCollection {
    private static PluginCollection ourInstance;
    private final List<FormatPlugin> myPlugins = new ArrayList<>();

    public static synchronized PluginCollection Instance(Paths.SystemInfo systemInfo) {
        if (ourInstance == null) {
            ourInstance = new PluginCollection();
        }
        return ourInstance;
    }

    /** The reader of the file's type (its extension); null when there is none. */
    public FormatPlugin getPlugin(String fileType) {
        for (FormatPlugin plugin : myPlugins) {
            if (plugin.supportedFileType().equalsIgnoreCase(fileType)) {
                return plugin;
            }
        }
        return null;
    }
}
