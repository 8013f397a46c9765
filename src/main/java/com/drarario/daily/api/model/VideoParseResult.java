package com.drarario.daily.api.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * How to play a video post. data.type "player" plays data.detail.result.files in the app, after
 * the URL rewrites their method, api and replaces describe; "webview" opens the post page.
 */
public class VideoParseResult {

	public Data data;

	public static class Data {
		public String type;
		public DataDetail detail;
		/** The post a webview fallback opens. */
		public Post post;

		public boolean isPlayerType() {
			return "player".equalsIgnoreCase(type);
		}

		public boolean isWebviewType() {
			return "webview".equalsIgnoreCase(type);
		}

		public boolean hasDetail() {
			return detail != null;
		}
	}

	public static class DataDetail {
		/** 0 when the source could be parsed. */
		public int code;
		public DataDetailResult result;

		public boolean isValid() {
			return code == 0;
		}

		public boolean hasResult() {
			return result != null;
		}
	}

	public static class DataDetailResult {
		/** replace: fetch api and put the part cut from it into each file url. */
		public String method;
		public String api;
		public StubMethodReplaces replaces;
		public ArrayList<DataDetailResultFile> files;

		public boolean hasMethod() {
			return !TextUtils.isEmpty(method);
		}

		public boolean hasApi() {
			return !TextUtils.isEmpty(api);
		}

		public boolean hasFiles() {
			return files != null && !files.isEmpty();
		}

		/** The file urls, one a line. */
		public String getFileUrls() {
			StringBuilder sb = new StringBuilder();
			if (files != null) {
				for (DataDetailResultFile file : files) {
					sb.append(file == null ? null : file.url).append("\n");
				}
			}
			return sb.toString();
		}
	}

	public static class DataDetailResultFile {
		public String url;
		/** The part of url that a replace swaps out. */
		public String place;
		/** replace or substr */
		public String method;
		public String api;
		public String left;
		public String right;
		public StubMethodReplaces replaces;

		public boolean hasApi() {
			return !TextUtils.isEmpty(api);
		}
	}

	public static class StubMethodReplaces extends ArrayList<StubMethodReplace> {

		private static final long serialVersionUID = 1L;
	}

	/** substr: cut the text between left and right. */
	public static class StubMethodReplace {
		public String method;
		public String left;
		public String right;
	}
}
