/*
 * Describes a page module for statistics: its id, name, position and template, plus a StatPageInfo
 * that supplies the page name and search fields. exposed dispatches "module_exposed" once per
 * flag. getModuleMap builds the key map that item events reuse.
 */
package com.lanrera.zxbook.base.stat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("meta")
public class ModuleInfo implements Serializable {
    public long id;
    public String name;
    public int position;
    public String template;
    /**
     * Package-private so that subclasses and SearchItemInfo can read the search id, keyword and
     * parent info directly. The copy constructor shares this reference rather than duplicating it.
     */
    StatPageInfo mStatPageInfo;

    public boolean hasExposed;

    @Deprecated
    public ModuleInfo(long id, String name, int position, String pageName, String template) {
        this(new StatPageInfo(pageName), id, name, position, template);
    }

    public ModuleInfo(StatPageInfo statPageInfo, long id, String name, int position, String template) {
        mStatPageInfo = statPageInfo;
        this.id = id;
        this.name = name;
        this.position = position;
        this.template = template;
    }

    /**
     * Copies the exposure flag too, so a copy of an already-exposed module never reports
     * "module_exposed" again.
     */
    public ModuleInfo(ModuleInfo moduleInfo) {
        this(moduleInfo.mStatPageInfo, moduleInfo.id, moduleInfo.name, moduleInfo.position, moduleInfo.template);
        this.hasExposed = moduleInfo.hasExposed;
    }

    public void exposed() {
        // The flag is set before dispatch, and only the first call with the flag false sends the
        // event.
        if (hasExposed) return;
        hasExposed = true;

        StatsUtils.dispatchEvent("module_exposed",
                getPageName(), getModuleMap());
    }

    public Map<String, String> getModuleMap() {
        return getModuleMap(new HashMap<>());
    }

    public Map<String, String> getModuleMap(Map<String, String> extras) {
        return getModuleMap(extras, false);
    }

    /**
     * Name and template are written only when not empty; then come the page keys, then id and
     * position. For example, id 7 and position 2 give "module_id"="7" and "module_position"="2".
     * Needs a non-null mStatPageInfo.
     */
    public Map<String, String> getModuleMap(Map<String, String> extras, boolean fillPageMap) {
        StatsUtils.putIfNotEmpty(extras, "module_name", name);
        StatsUtils.putIfNotEmpty(extras, "template", template);
        extras.putAll(mStatPageInfo.getPageMap());
        extras.put("module_id", String.valueOf(id));
        extras.put("module_position", String.valueOf(position));

        return extras;
    }

    public int getSearchId() {
        return mStatPageInfo.getSearchId();
    }

    public String getPageName() {
        return mStatPageInfo.getPageName();
    }

}
