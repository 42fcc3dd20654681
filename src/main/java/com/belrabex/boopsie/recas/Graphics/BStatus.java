package com.belrabex.boopsie.recas.Graphics;

/**
 * A mutable success flag that the parsers hand back through their last argument.
 */
public class BStatus {
	private boolean _status;

	public BStatus(boolean bStatus) {
		_status = bStatus;
	}

	public boolean getStatus() {
		return _status;
	}

	public void setStatus(boolean bStatus) {
		_status = bStatus;
	}
}
