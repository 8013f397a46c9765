// Stand-in for Umeng push's PushAgent (com.umeng.message): no push service is reached. It keeps
// what it is given in memory (message and click handlers, aliases, tags, settings); register()
// completes with a device token built from the app's package name, and enable/disable switch the
// enabled flag in MessageSharedPrefs.
package com.umeng.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.umeng.message.tag.TagManager;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private final TagManager tagManager = new TagManager();
	/** Aliases by type. */
	public final Map<String, List<String>> aliases = new HashMap<String, List<String>>();
	public boolean debugMode;
	public int muteDurationSeconds;
	public int appStarts;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;
	private String registrationId = "";

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debug) {
		this.debugMode = debug;
	}

	public void setMuteDurationSeconds(int seconds) {
		this.muteDurationSeconds = seconds;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	/**
	 * The callback runs before register returns, with a token made from the package name's hash
	 * and no server contact; the real SDK registers with Umeng's servers and calls back later.
	 */
	public void register(IUmengRegisterCallback callback) {
		registrationId = "device-" + Integer.toHexString(context.getPackageName().hashCode());
		MessageSharedPrefs.getInstance(context).setIsEnabled(true);
		callback.onSuccess(registrationId);
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void enable(IUmengCallback callback) {
		MessageSharedPrefs.getInstance(context).setIsEnabled(true);
		callback.onSuccess();
	}

	public void disable(IUmengCallback callback) {
		MessageSharedPrefs.getInstance(context).setIsEnabled(false);
		callback.onSuccess();
	}

	public void onAppStart() {
		appStarts++;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	/**
	 * The alias is kept only in the aliases map here; the real SDK sends it to the push server.
	 */
	public synchronized void addAlias(String alias, String type, UTrack.ICallBack callback) {
		List<String> list = aliases.get(type);
		if (list == null) {
			list = new ArrayList<String>();
			aliases.put(type, list);
		}
		if (!list.contains(alias)) {
			list.add(alias);
		}
		callback.onMessage(true, "alias added: " + alias);
	}

	/** Like addAlias, but the alias replaces every other alias of its type. */
	public synchronized void addExclusiveAlias(String alias, String type, UTrack.ICallBack callback) {
		List<String> list = new ArrayList<String>();
		list.add(alias);
		aliases.put(type, list);
		callback.onMessage(true, "exclusive alias set: " + alias);
	}

	public synchronized void removeAlias(String alias, String type, UTrack.ICallBack callback) {
		List<String> list = aliases.get(type);
		boolean removed = list != null && list.remove(alias);
		callback.onMessage(removed, removed ? "alias removed: " + alias : "no such alias: " + alias);
	}
}
