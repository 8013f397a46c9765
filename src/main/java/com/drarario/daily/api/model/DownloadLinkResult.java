/*
 * Response wrapper: the link arrives under the "linkData" key.
 */
package com.drarario.daily.api.model;

public class DownloadLinkResult {

	public DownloadLink linkData;
}
