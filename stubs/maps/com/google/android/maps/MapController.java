/*
 * Stand-in for the maps library, which no registry serves: a plain replacement with the members
 * the app calls. It keeps the map's state and draws nothing.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	/**
	 * The largest zoom at which both spans (microdegrees) fit: each level halves the 360 degrees
	 * that level 1 shows.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int span = Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6));
		int zoom = 1;
		while (zoom < MapView.MAX_ZOOM && (360000000L >> zoom) >= span)
			zoom++;
		mMapView.setZoom(zoom);
	}

	public void animateTo(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	public boolean zoomIn() {
		int zoom = mMapView.getZoomLevel();
		return mMapView.setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = mMapView.getZoomLevel();
		return mMapView.setZoom(zoom - 1) != zoom;
	}
}
