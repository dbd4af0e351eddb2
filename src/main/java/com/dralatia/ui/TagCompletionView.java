/*
 * Token text field for Tag objects. Typed text becomes a Tag, cut at the first '@'. Each tag is
 * shown as an inflated tag_token layout whose name text is the tag's label. Space, comma,
 * semicolon and period each end a token.
 */
package com.dralatia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatia.R;
import com.dralatia.model.Tag;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * A view that auto completes tags
 *
 */
public class TagCompletionView extends TokenCompleteTextView {
    private char[] delimiters = { ' ',',',';','.'};
        
    @Override
    protected final View getViewForObject(Object object){
        Tag tag = (Tag)object;
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
     // Inflated without attaching; the parent is passed only so the token layout's root parameters
     // are resolved against it.
     LinearLayout view = (LinearLayout)inflater.inflate(R.layout.tag_token, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.name)).setText(tag.getLabel());
        return view;
    }

    @Override
    protected final Object defaultObject(String text) {
        // Anything from '@' on is dropped from the tag
        int posAt = text.indexOf('@');
        if (posAt == -1){
            return new Tag(text);
        } else {
        	// For example, "jazz@night" becomes the tag "jazz".
        	return new Tag(text.substring(0, posAt));
        }    	
    }
    
    public TagCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setSplitChar(delimiters);
    }
    
}
