package com.dralatia.glyphicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dralatia.DralatiaApplication;

public class ButtonGlyphicon extends Button {

	public ButtonGlyphicon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Assumes the application object is a DralatiaApplication; any other Application type
		// throws ClassCastException here.
		DralatiaApplication application = (DralatiaApplication)context.getApplicationContext();
		setTypeface(application.getGlyphiconTypeface());
	}
	
    /**
     * Always true, so code that checks edit mode treats this view as being in the layout editor,
     * even at runtime.
     */
    @Override
    public boolean isInEditMode() { 
        return true; 
    }

}
