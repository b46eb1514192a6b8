/*
 * Singleton registry that maps each item class to a layout id and a view holder class, in the
 * order they were registered. The position in the parallel lists is the RecyclerView view type.
 * getItemType turns an item class into that index. createViewHolder turns the index back into an
 * inflated layout wrapped in a holder, built by reflection through a cached one-View constructor.
 * The constructor registers the empty item first, so BaseEmptyItem always gets view type 0.
 */
package com.lanrera.zxbook.base.arch;

import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemRegistry {

    private static final ItemRegistry instance = new ItemRegistry();

    /**
     * itemClasses, holderClasses and layoutIds are parallel lists: entry i of each belongs to the
     * same registration, and i is the view type.
     */
    private List<Class<? extends BaseItem>> itemClasses = new ArrayList<>();
    private List<Class<? extends ArchViewHolder>> holderClasses = new ArrayList<>();
    private List<Integer> layoutIds = new ArrayList<>();

    /**
     * Caches the View constructor for each holder class, so the reflective lookup happens once per
     * class.
     */
    private Map<Class<? extends ArchViewHolder>, Constructor<? extends ArchViewHolder>> constructorCache = new HashMap<>();

    public static ItemRegistry getInstance() {
        return instance;
    }

    private ItemRegistry() {
        //default
        register(BaseEmptyItem.class, R.layout.zx_item_empty_view, ArchEmptyViewHolder.class);
    }

    /**
     * A duplicate item class is ignored, keeping its first layout and holder; this keeps all three
     * lists the same length.
     */
    public void register(Class<? extends BaseItem> itemClass, int layoutId, Class<? extends ArchViewHolder> holderClass) {
        if (itemClasses.contains(itemClass)) {
            return;
        }
        itemClasses.add(itemClass);
        layoutIds.add(layoutId);
        holderClasses.add(holderClass);
    }



    /**
     * A viewType outside the registered range makes the list throw IndexOutOfBoundsException.
     */
    private Class<? extends ArchViewHolder> getHolderClass(int viewType){
        return holderClasses.get(viewType);
    }

    private int getLayoutId(int viewType){
        return layoutIds.get(viewType);
    }

    public ArchViewHolder createViewHolder(ViewGroup parent, int viewType) {
        Class<? extends ArchViewHolder> holderClass = getHolderClass(viewType);
        int layoutId=getLayoutId(viewType);
        // attachToRoot is false so the RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        try {
            Constructor<? extends ArchViewHolder> constructor = constructorCache.get(holderClass);
            if (constructor == null) {
                // The holder class must have a public constructor taking exactly one View; any
                // lookup or instantiation failure is rethrown as UnsupportedOperationException.
                constructor = holderClass.getConstructor(View.class);
                constructorCache.put(holderClass, constructor);
            }
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new UnsupportedOperationException(e);
        }
    }

    public int getItemType(Class itemClass) {
        // indexOf compares Class objects by equality, so only the exact registered class matches,
        // not a subclass of it.
        int i = itemClasses.indexOf(itemClass);
        if (i == -1) {
            throw new AndroidRuntimeException(itemClass.getName() + " need register first!");
        }
        return i;
    }
}
