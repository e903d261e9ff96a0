/*
 * Shows a list of videos handed in by the launching screen and, on a tap, asks the server for a
 * play code before opening the video. The list arrives as a serializable extra and backs the
 * adapter directly, so row positions match list indexes. A row tap posts the video's main id to
 * the play-code endpoint. When the reply carries play_time, a playback URL is built from the
 * video's phone_url and opened through a view intent. Otherwise the server's msg is shown as a
 * toast.
 */
package com.zennerel.nurseexam.fm.main.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 考点下视频界面
 *
 */
public class ExamPointVideoList extends SmartActivity{

	private ListView videoListView;
	private List<VideoInfo> videoList = new ArrayList<VideoInfo>();
	private MyAdapter mAdapter;

	private View.OnClickListener videoItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VideoInfo video = (VideoInfo) v.getTag();
			getPlayCode(video);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.point_cf_video);
		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("视频培训");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);

		// The caller must put a serializable list under "videoList". If it is absent,
		// getSerializableExtra returns null and the size call below throws. The list assigned here
		// replaces the empty one from the field initialiser.
		videoList = (List<VideoInfo>) getIntent().getSerializableExtra("videoList");
		System.out.println("视频个数："+videoList.size());

		initView();
	}


	private void initView() {
		videoListView = (ListView) findViewById(R.id.listview);
		// The adapter holds the same list object as the activity, so the position given to
		// onItemClick indexes videoList directly.
		mAdapter = new MyAdapter(ExamPointVideoList.this, videoList);
		videoListView.setAdapter(mAdapter);
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoInfo video = videoList.get(position);
				getPlayCode(video);
			}
		});
	}

	private void getPlayCode(final VideoInfo video) {
		showProgressDialog();
		// Ion runs the POST off the main thread and delivers onCompleted back on it, so the dialog
		// and toast calls inside are made from the UI thread.
		Ion.with(this).load(Tools.getServerUrl() + "/videointerface/PlayCodeGet.do")
				.setBodyParameter("video_main_id", video.getVideo_main_id())
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// The dialog is removed before any branch, so it closes on success, server
						// error and network failure alike.
						removeProgressDialog();
						// Ion passes a null result together with a non-null exception when the
						// request or JSON parsing fails; that case drops to the network-failure
						// toast.
						if (result!=null) {
							System.out.println("result:"+result);
							// A play_time key marks a successful reply, and playcode is then read
							// alongside it. A reply without play_time is expected to carry msg for
							// the toast.
							if (result.has("play_time")) {
								// The parameters are joined with "&", so they extend a query
								// string that phone_url is expected to already contain. The
								// current user id from Tools is added last.
								String playURL = video.getPhone_url()+"&CheckCode="+result.get("playcode").getAsString()+
								"&videodisplay_minite="+result.get("play_time").getAsString()+
								"&userid="+ Tools.getUserId(ExamPointVideoList.this);
								Log.d("lcz",playURL);
								// An implicit ACTION_VIEW intent passes the URL to whichever
								// installed app handles that URI.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(playURL));
								startActivity(intent);
							}else {
								Toast.makeText(ExamPointVideoList.this, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(ExamPointVideoList.this, "网络连接失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}


	private class MyAdapter extends BaseListAdapter<VideoInfo> {

		public MyAdapter(Context context) {
			super(context);
		}

		public MyAdapter(Context context, List<VideoInfo> list) {
			super(context, list);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A list row is only inflated when no recycled view is offered. Recycled rows reuse
			// the ViewHolder stored in their tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = getmInflater().inflate(R.layout.exam_point_video_list_item, null);
				holder = new ViewHolder();
				holder.lecture = (TextView) convertView.findViewById(R.id.lecture_tv);
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.time = (TextView) convertView.findViewById(R.id.time_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			VideoInfo videoInfo = getList().get(position);
			holder.lecture.setText(videoInfo.getLecturer());
			holder.name.setText(videoInfo.getVideo_name());
			holder.time.setText(videoInfo.getVideo_time());
			return convertView;
		}

		private class ViewHolder{
			TextView lecture;
			TextView name;
			TextView time;
			TextView playTime;
		}
	}

}
