/*
 * A TextView that, when inflated from layout attributes, draws its text in the glyph typeface held
 * by the application object.
 */
package com.dralatia.glyphicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralatia.DralatiaApplication;

public class Glyphicon extends TextView {
	
	public final static Character GLYPH_CHAR = '\6';
	
	public Glyphicon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same cast as in ButtonGlyphicon: the application must be a DralatiaApplication.
		DralatiaApplication application = (DralatiaApplication)context.getApplicationContext();
		setTypeface(application.getGlyphiconTypeface());
	}

    @Override
    public boolean isInEditMode() { 
        return true; 
    }
    
}
