/*
 * Stand-in for the maps library, which no registry serves: a plain replacement with the members
 * the app calls. It keeps the map's state and draws nothing.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's view: centre, zoom level (1 to 21), overlays and mode flags.
 */
public class MapView extends FrameLayout {
	static final int MAX_ZOOM = 21;

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private ZoomControls mZoomControls;
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;
	private boolean mSatellite;
	private boolean mTraffic;
	private boolean mStreetView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public View getZoomControls() {
		if (mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.zoomIn();
				}
			});
			mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					mController.zoomOut();
				}
			});
		}
		return mZoomControls;
	}

	public void displayZoomControls(boolean takeFocus) {
		// The takeFocus argument is ignored here, whereas in the maps library a true value lets
		// the zoom controls take focus.
		getZoomControls().setVisibility(View.VISIBLE);
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void setMapCenter(GeoPoint point) {
		mCenter = point;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	int setZoom(int zoom) {
		mZoom = Math.max(1, Math.min(MAX_ZOOM, zoom));
		return mZoom;
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public boolean isTraffic() {
		return mTraffic;
	}

	public void setTraffic(boolean on) {
		mTraffic = on;
	}

	public boolean isStreetView() {
		return mStreetView;
	}

	public void setStreetView(boolean on) {
		mStreetView = on;
	}
}
