/*
 * Holds a list item's identity within a module and reports its exposure and click events through
 * StatsUtils. getItemMap merges module, page and item fields into one map, which exposure tracking
 * sends. exposed first forwards to the owning module, so the module's own exposure is reported
 * before the item's. The hasExposed flag then stops repeated calls from reporting the item again.
 */
package com.lanrera.zxbook.base.stat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"meta", "unused"})
public class ItemInfo implements Serializable {

    public ModuleInfo moduleInfo;

    public long id;

    public String name;

    public int position;

    public String itemType;

    public String resultId;

    public boolean hasExposed;

    protected ItemInfo() {
    }

    public ItemInfo(ModuleInfo moduleInfo, long id, String name, int position) {
        this(moduleInfo, id, name, position, null);
    }

    public ItemInfo(ModuleInfo moduleInfo, long id, String name, int position, String itemType) {
        this(moduleInfo, id, name, position, itemType, null);
    }

    public ItemInfo(ModuleInfo moduleInfo, long id, String name, int position, String itemType, String resultId) {
        this.moduleInfo = moduleInfo;
        this.id = id;
        this.name = name;
        this.position = position;
        this.itemType = itemType;
        this.resultId = resultId;
    }

    public void exposed() {
        exposed(new HashMap<>());
    }

    public void exposed(Map<String, String> extras) {
        // This runs on every call, even after the item has been exposed, because the module keeps
        // its own hasExposed guard.
        moduleInfo.exposed();
        if (hasExposed) {
            return;
        }
        // The flag is set before tracking, so a second call made while the first is still tracking
        // already returns early.
        hasExposed = true;

        StatsUtils.trackItemExposed(getPageName(), getItemMap(extras));
    }

    public String getPageName() {
        return moduleInfo == null ? null : moduleInfo.getPageName();
    }

    public Map<String, String> getItemMap() {
        return getItemMap(new HashMap<>());
    }

    // Writes into the caller's map and returns that same instance. Module and page keys go in
    // first and item keys after, so same-named keys end up with the item's values. For example,
    // position 3 and id 42 give "item_position"="3" and "item_id"="42".
    public Map<String, String> getItemMap(Map<String, String> extras) {
        if (moduleInfo != null) {
            moduleInfo.getModuleMap(extras, true);
        }
        extras.put("item_position", String.valueOf(position));
        extras.put("item_id", String.valueOf(id));
        StatsUtils.putIfNotEmpty(extras, "item_name", name);
        StatsUtils.putIfNotEmpty(extras, "item_type", itemType);
        return extras;
    }

    public void clicked() {
        // The default click is event "item_click" with target "detail".
        clicked("item_click", "detail");
    }

    public void clicked(String target) {
        clicked("item_click", target);
    }

    // Sends the event together with this whole item to StatsUtils.trackItemEvent. SearchItemInfo
    // overrides this to add its search click report.
    public void clicked(String event, String target) {
        StatsUtils.trackItemEvent(event, this);
    }
}
