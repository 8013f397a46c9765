/*
 * Shows a news list in a ListView. onCreate pulls the list from NewsRepository. When the fragment
 * becomes visible to the user, a MSG_UPDATE_ADAPTER message goes to the handler, which builds a
 * NewsAdapter over newsList and binds it. If the list is empty, a short-lived worker thread sleeps
 * 2 ms and then posts the same message. The handler needs listView from onCreateView and the
 * activity from onAttach to be set.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.NewsEntity;

import java.util.ArrayList;

public class NewsFragment extends Fragment {

	public static final int MSG_UPDATE_ADAPTER = 0;
	Activity activity;
	String text;
	ListView listView;
	NewsAdapter adapter;

	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		text = "";
		if (bundle != null) {
			text = bundle.getString("text");
		}
		// Runs before super.onCreate, so newsList is filled before any view exists.
		loadNews();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 懒加载
		// 利用Fragment的 setUserVisibleHint()方法来知道Fragment什么时候可见。
		if(isVisibleToUser){
			// Either branch ends in the same rebind; an empty list still gets an adapter, just
			// after a thread hop.
			if(newsList != null && newsList.size() != 0){
				handler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
			}else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
					}
				}).start();

			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.news_fragment, null);
		listView = (ListView) view.findViewById(R.id.swipe_target);
		return view;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
	 * worker thread's message is handled back on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_ADAPTER:
				// A new adapter is built for every message, so each time the fragment becomes
				// visible the list is rebound from scratch.
				adapter = new NewsAdapter(activity, newsList);
				listView.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void loadNews() {
		// Replaces the list reference; handleMessage reads the current newsList when it runs.
		newsList = NewsRepository.getNewsList();
	}
	
}
