package com.drarario.daily.api.model;

import com.qq.e.ads.nativ.NativeADDataRef;

public class InsertAd extends InsertTransform {

	private static final long serialVersionUID = 1L;

	public InsertAdvertisement advertisement;
	/** An ad from the native ad SDK, never read from JSON. */
	public transient NativeADDataRef advertisementNativeAd;
}
