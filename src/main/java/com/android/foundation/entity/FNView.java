package com.android.foundation.entity;

import android.content.res.Resources;
import android.view.View;

/**
 * Where a request comes from: the resource name of the view that started it (or a given id) and
 * the page it sits on.
 */
public class FNView {
    public String componentId;
    public String pageName;

    public FNView(View view) {
        if (view == null) {
            return;
        }
        pageName = view.getContext().getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                componentId = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // An id generated at runtime has no resource name.
                componentId = String.valueOf(view.getId());
            }
        }
    }

    public FNView(String componentId, String pageName) {
        this.componentId = componentId;
        this.pageName = pageName;
    }

    public String getId() {
        return componentId;
    }

    /** A menu item's request: the item's id name. */
    public FNView(android.view.MenuItem item) {
        this(item.getActionView());
        if (item.getActionView() == null) {
            componentId = String.valueOf(item.getItemId());
            return;
        }
        try {
            componentId = item.getActionView().getResources().getResourceEntryName(item.getItemId());
        } catch (Resources.NotFoundException e) {
            componentId = String.valueOf(item.getItemId());
        }
    }
}
