/*
 * Fetches the material entries for a key through DailyApi, using the current user's token. Each
 * entry is copied into a Frame or a Paster, and the collected Materials go to the caller's
 * callback. Success and error both end in that callback. A single lazily created instance is
 * reached through getInstance.
 */
package com.drarario.daily.ui;

import com.android.volley.VolleyError;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Frame;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.Materials;
import com.drarario.daily.api.model.MaterialsResult;
import com.drarario.daily.api.model.Paster;
import com.drarario.daily.logic.account.UserManager;

public class MaterialLoader {

	/**
	 * Double-checked creation: the outer null test skips the lock once the instance exists, and
	 * the inner test stops two threads that both passed the outer test from each creating one.
	 */
	public static MaterialLoader getInstance() {
		if (instance == null) {
			synchronized (AppLinkHandler.class) {
				if (instance == null) {
					instance = new MaterialLoader();
				}
			}
		}
		return instance;
	}

	private MaterialLoader() {
		
	}

	private static MaterialLoader instance = null;
	
	/**
	 * Returns its argument unchanged.
	 */
	public String passThrough(String uri) {
		return uri;
	}

	public static interface MaterialsCallback {
		public void onMaterialsLoaded(Materials result);
	}

	// Converts loaded materials into frames and pasters; the callback gets an empty result on error
	public void loadMaterials(String materialsKey, final MaterialsCallback callback) {
		// One Materials object serves both outcomes, so an error, a null response or a null list
		// all deliver it empty.
		final Materials result = new Materials();
		DailyApi.getFrameInfo(UserManager.getInstance().getToken(), materialsKey, 
				new ApiCallback<MaterialsResult>() {

			@Override
			public void onSuccess(MaterialsResult data) {
				if (data != null && data.materials != null) {
					for (Material m : data.materials) {
						// Entries that are neither frames nor pasters are dropped, and both
						// branches copy the same twelve fields.
						if (m.isFrame()) {
							Frame one = new Frame();
							one.date = m.date;
							one.del = m.del;
							one.desc = m.desc;
							one.frameSetId = m.frameSetId;
							one.frameType = m.frameType;
							one.id = m.id;
							one.isOffline = m.isOffline;
							one.offlineUri = m.offlineUri;
							one.title = m.title;
							one.type = m.type;
							one.url = m.url;
							one.urlOrgin = m.urlOrgin;
							result.add(one);
						} else if (m.isPaster()) {
							Paster one = new Paster();
							one.date = m.date;
							one.del = m.del;
							one.desc = m.desc;
							one.frameSetId = m.frameSetId;
							one.frameType = m.frameType;
							one.id = m.id;
							one.isOffline = m.isOffline;
							one.offlineUri = m.offlineUri;
							one.title = m.title;
							one.type = m.type;
							one.url = m.url;
							one.urlOrgin = m.urlOrgin;
							result.add(one);
						}
					}
				}
				notifyCallback(result);
			}

			@Override
			public void onError(VolleyError error) {
				notifyCallback(result);
			}

			// A null callback is accepted, and the loaded result is then discarded.
			private void notifyCallback(final Materials materials) {
				if (callback != null) {
					callback.onMaterialsLoaded(materials);
				}
			}

		});
	}

}
