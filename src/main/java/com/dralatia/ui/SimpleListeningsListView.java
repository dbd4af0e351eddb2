/*
 * Listenings list with the listener row layout. Its adapter is built with an extra false argument,
 * and it keeps group id 10 for its context menu.
 */
package com.dralatia.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.dralatia.R;
import com.dralatia.adapter.UserAdapter;

public class SimpleListeningsListView extends ListeningsListView {

    protected String simpleLogTag = "SimpleListeningsListView";

    public SimpleListeningsListView(Context context) {
        super(context);
    }

    public SimpleListeningsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleListeningsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes this ListView.
     */
    @Override
    protected final void initialize(){  
        setRowLayout(R.layout.listener_row);
        useListeningsMenuGroup();
    }

    /**
     * This final override means initialize and setListeners in the base class both rebuild the
     * adapter through this four-argument form.
     */
    @Override
    protected final void setRowLayout(int rowLayout) {
        setAdapter(new UserAdapter(getContext(), rowLayout,listeners,false));
        setOnCreateContextMenuListener(this);
    }

}
