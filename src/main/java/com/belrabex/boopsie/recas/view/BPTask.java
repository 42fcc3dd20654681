package com.belrabex.boopsie.recas.view;

/**
 * A queued task of BPSocket: type 3 carries a BPHttpTask.
 */
class BPTask {
	int iTaskType;
	Object oData;

	BPTask(int _iTaskType, Object _oData) {
		iTaskType = _iTaskType;
		oData = _oData;
	}
}
