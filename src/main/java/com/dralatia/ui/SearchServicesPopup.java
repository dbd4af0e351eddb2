/*
 * Inflates a panel of search-service check boxes, adds it to or removes it from a caller's
 * ViewGroup, and writes the checked services into a SearchQuery. Six fixed service boxes share
 * this object as their listener, while the web radio box has its own. Checking one kind unchecks
 * the other kind. Each box turns blue when checked and white when unchecked, and a toast names the
 * chosen service. Boxes held in extraServiceBoxes, keyed by service name, are also cleared by web
 * radios and are added to the query under their key.
 */
package com.dralatia.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralatia.R;
import com.dralatia.model.search.SearchQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SearchServicesPopup implements CompoundButton.OnCheckedChangeListener {

	private RelativeLayout popupView;
	private LinearLayout servicesContainer;
	private CheckBox youtubeBox;
	private CheckBox soundcloudBox;
	private CheckBox jamendoBox;
	private CheckBox deezerBox;
	private CheckBox dailymotionBox;
	private CheckBox vimeoBox;
	private CheckBox webradiosBox;
	/**
	 * Holds the six fixed service boxes but not the web radio box, so the web radio listener can
	 * clear all of them in one loop.
	 */
	ArrayList checkBoxes = new ArrayList();
	/**
	 * Keys are the service names written into the query; values are CheckBox instances, cast on
	 * each read.
	 */
	final HashMap extraServiceBoxes = new HashMap();
	Context context;

	@SuppressLint("NewApi")
	private void setButtonBackground(Button button, int resourceId) {
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable with
		// the same drawable.
		if(Build.VERSION.SDK_INT<16){
			button.setBackgroundDrawable(context.getResources().getDrawable(resourceId));
		}else{
			button.setBackground(context.getResources().getDrawable(resourceId));
		}
	}

	public SearchServicesPopup(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the panel stays detached until show adds it to a root.
		this.popupView = (RelativeLayout) layoutInflater.inflate(
				R.layout.popup, null);
		this.servicesContainer = (LinearLayout) popupView
				.findViewById(R.id.searchServicesContainer);
		this.youtubeBox = (CheckBox) popupView
				.findViewById(R.id.youtubeCheckBox);
		this.soundcloudBox = (CheckBox) popupView
				.findViewById(R.id.soundcloudCheckBox);
		this.jamendoBox = (CheckBox) popupView
				.findViewById(R.id.jamendoCheckBox);
		this.deezerBox = (CheckBox) popupView.findViewById(R.id.deezerCheckBox);
		this.dailymotionBox = (CheckBox) popupView
				.findViewById(R.id.dailymotionCheckBox);
		this.vimeoBox = (CheckBox) popupView
				.findViewById(R.id.vimeoCheckBox);
		this.webradiosBox = (CheckBox) popupView.findViewById(R.id.webradiosCheckBox);
		// Web radios exclude every other service
		webradiosBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked){
				if(isChecked){
					setButtonBackground(buttonView,R.drawable.blue_rounded_bg);
					// Unchecking a fixed box fires onCheckedChanged with false, which only resets
					// that box's background, so this loop never turns web radios back off.
					for(Iterator it = checkBoxes.iterator(); it.hasNext();){
						((CheckBox)it.next()).setChecked(false);
					}
					for (Iterator it = extraServiceBoxes.entrySet().iterator(); it
							.hasNext();) {
						((CheckBox) ((Map.Entry) it.next()).getValue()).setChecked(false);
					}
            		Toast.makeText(SearchServicesPopup.this.context, "Web radios", Toast.LENGTH_SHORT).show();
				}else{
					setButtonBackground(buttonView,R.drawable.white_rounded_bg);
				}
			}
		});
		// The web radio box already has its own listener and stays out of this list, so the loop
		// below leaves that listener in place.
		checkBoxes.add(youtubeBox);
		checkBoxes.add(soundcloudBox);
		checkBoxes.add(jamendoBox);
		checkBoxes.add(deezerBox);
		checkBoxes.add(dailymotionBox);
		checkBoxes.add(vimeoBox);
		for (Iterator it = checkBoxes.iterator(); it.hasNext();) {
			((CheckBox) it.next()).setOnCheckedChangeListener(this);
		}
	}


	/**
	 * Appends one key per checked fixed box, so YouTube and Vimeo checked give ytservice then
	 * vimeo. If web radios is checked, the list is cleared and set to webradios, which also drops
	 * keys the query held before the call. Keys of checked extra boxes are appended after that,
	 * even after the clear.
	 */
	public void applySelectedServices(SearchQuery q) {
		if (youtubeBox.isChecked())
			q.getServices().add("ytservice");
		if (jamendoBox.isChecked())
			q.getServices().add("jamendoservice");
		if (soundcloudBox.isChecked())
			q.getServices().add("scservice");
		if (deezerBox.isChecked())
			q.getServices().add("deezer");
		if (dailymotionBox.isChecked())
			q.getServices().add("dmservice");
		if (vimeoBox.isChecked())
			q.getServices().add("vimeo");
		if (webradiosBox != null && webradiosBox.isChecked()){
			q.getServices().clear();
			q.getServices().add("webradios");
		}
		
		for (Iterator it = extraServiceBoxes.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			CheckBox box = ((CheckBox) entry
					.getValue());
			if (box.isChecked()) {
				q.getServices().add(
						entry.getKey());
			}
		}
	}

	/**
	 * The anchor's on-screen rectangle is only logged. Calling show twice without hide fails,
	 * because a view can have only one parent.
	 */
	public void show(ViewGroup root, View anchor) {
		Rect r = new Rect();
		anchor.getGlobalVisibleRect(r);
		
		Log.i("Debug anchor left", r.left + "");
		root.addView(this.popupView);
	
	}

	/**
	 * Only detaches the panel, so every box keeps its checked state for the next show.
	 */
	public void hide(ViewGroup root) {
		root.removeView(this.popupView);
	}


	/**
	 * Checking any fixed box unchecks web radios, whose own listener then turns its background
	 * white. Unchecking a box only restores its white background.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	if(isChecked){
		setButtonBackground(buttonView,R.drawable.blue_rounded_bg);
		String sName = null;
		if(webradiosBox!=null){
			webradiosBox.setChecked(false);
		}

		// Identity comparison finds which box fired. For any other button sName stays null and no
		// toast appears.
		if(youtubeBox==buttonView)
			sName = "Youtube";
		if(jamendoBox==buttonView)
			sName="Jamendo";
		if(soundcloudBox==buttonView)
			sName="Soundcloud";
		if(deezerBox==buttonView)
			sName="Deezer";
		if(dailymotionBox==buttonView)
			sName="Dailymotion";
		if(vimeoBox==buttonView)
			sName="Vimeo";
		
		if (sName != null)
			Toast.makeText(context, sName, Toast.LENGTH_SHORT).show();
		

	}else{
		setButtonBackground(buttonView,R.drawable.white_rounded_bg);
	}
		
	}

}
