/*
 * Holds process-wide references to the toolbar manager, context-menu adapter, shared MofiHandler
 * and full-size image cache so activities can share them. It creates none of them, so each getter
 * returns null until its setter runs, and a later set replaces the earlier object.
 */
package com.belrabex.boopsie.recas;

import android.app.Application;

import com.belrabex.boopsie.recas.view.AsyncFullSizeImageCache;
import com.belrabex.boopsie.recas.view.CMenuAdapter;
import com.belrabex.boopsie.recas.view.MofiHandler;
import com.belrabex.boopsie.recas.view.ToolbarManager;

public class BoopsieApplication extends Application {
	/**
	 * Toolbar, manages configurable toolbars
	 */
    private ToolbarManager _tbm;
	/**
	 * CMenu, context menu
	 */
    private CMenuAdapter _cMenu;
    
    /**
     * Shared MofiHandler instance.
     */
    private MofiHandler _mofiHandler;

    /**
     * Global Cache for fullsized images.
     */
    private AsyncFullSizeImageCache _globalImageCache;
    
	public void setToolbarManager(ToolbarManager tbm) {
    	_tbm = tbm;
    }
    
    public ToolbarManager getToolbarManager() {
    	return (_tbm);
    }

    public void setCMenuAdapter(CMenuAdapter cm) {
    	_cMenu = cm;
    }
    
    public CMenuAdapter getCMenuAdapter() {
    	return (_cMenu);
    }
    
    /**
     * The Application outlives single activities, so whatever is stored here stays reachable until
     * it is replaced or set to null.
     */
    public void setMofiHandler(MofiHandler mofi) {
    	_mofiHandler = mofi;
    }
    
    public MofiHandler getMofiHandler() {
    	return(_mofiHandler);
    }
    
    public void setGlobalImageCache(AsyncFullSizeImageCache imgCache) {
    	_globalImageCache = imgCache;
    }
    
    public AsyncFullSizeImageCache getGlobalImageCache() {
    	return (_globalImageCache);
    }
}
