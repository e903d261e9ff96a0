/*
 * Loads the videos of one lesson from the server, arranges them in a chapter, unit, exam point and
 * video tree, and shows that tree as an expandable list. The lesson id comes from the "VideoType"
 * argument and is posted with the user id to the video-list endpoint. setNetData rebuilds the tree
 * roots in chapterList from the flat reply rows, and copies them into videoArray, the list the
 * adapter displays. Tapping a group row inserts or removes its descendants in videoArray. Tapping
 * a video row starts a worker thread that reads an XML file list from the video server for the
 * stream address. The thread hands that address to UIHandler, which opens PlayerActivity.
 */
package com.zennerel.nurseexam.fm.main.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.util.SaxHelper;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MyVideoCF extends Fragment implements IInit {

	private ListView listview ;
	private ProgressDialog dialog ;
	private VideoAdapter adapter ;
	private List<Entity> videoList ;
	private MyAdapter mAdapter ;
	private Activity mActivity=null;

	private View myView ;

	private String mVideoType ;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this fragment.
	 * VideoActivity builds it on the main thread, so startActivity below runs on the UI thread
	 * even though the message comes from the worker thread.
	 */
	private Handler UIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The address may arrive after the user has left the screen.
			if(msg.what==0 && isAdded()){
				JSONObject obj = (JSONObject) msg.obj ;
				String address = obj.optString("address");
				ArrayList<String> urls = new ArrayList<String>() ;
				// For an address of "abc", the play URL is the video server base followed by
				// "/abc,Method=Play_Start".
				String playurl = String.format(Tools.getVideoServerUrl() + "/%s,Method=Play_Start", address) ;
				urls.add(playurl) ;
				Bundle b = new Bundle() ;
				b.putString("name", "");
				b.putStringArrayList("playUrl", urls);
				Intent intents = new Intent(mActivity, PlayerActivity.class);
				intents.putExtras(b);
				startActivity(intents);
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is kept for the network callback, the dialog and the handler, all of which
		// need a Context after this method returns.
		mActivity = getActivity() ;
		myView = inflater.inflate(R.layout.cf_video, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mVideoType = bundle.getString("VideoType");
		}
		// The order matters. initView binds the adapter to videoArray before getVideoList can fill
		// it, and initData creates the dialog that getVideoList shows at once.
		initView();
		initEvent();
		initData();
		getVideoList();
		return myView;
	}

	@Override
	public void initView() {
		listview = (ListView) myView.findViewById(R.id.listview);
		videoList = new ArrayList<Entity>();
		// The adapter displays videoArray, the same list that setNetData and the click listener
		// mutate. Each of them calls notifyDataSetChanged after a change.
		adapter = new VideoAdapter(mActivity, videoArray);
		listview.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
	}


	@Override
	public void initData() {
		dialog = new ProgressDialog(mActivity);
		dialog.setMessage("请稍候...");
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 获取视频列表
	 */
	private void getVideoList() {
		dialog.show() ;
		Ion.with(this).load(Tools.getServerUrl() + "/phone_video/video_list.do")
				.setBodyParameter("userUID", Tools.getUserId(mActivity))
				.setBodyParameter("video_main_lesson_id", mVideoType)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// The dialog is dismissed before branching, so it closes on every outcome.
						dialog.dismiss();
						if (result!=null) {
							System.out.println("result:"+result);
							// Only a status of "1" counts as success. Any other value shows the
							// server's msg.
							String status = result.get("status").getAsString() ;
							if ("1".equals(status)) {
								try {
									// The Gson object is turned into an org.json object through
									// its string form, because setNetData reads it with the
									// org.json API.
									JSONObject obj = new JSONObject(result.toString());
									setNetData(obj);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}else{
								Toast.makeText(mActivity, result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}

	private void setNetData(JSONObject response) {
		// The roots and visible rows are cleared first, so a repeat call rebuilds the tree from
		// scratch instead of appending to it.
		videoList.clear();
		chapterList.clear();
		videoArray.clear();
		try {

			String status = response.getString("status") ;
			String msg = response.getString("msg") ;
			JSONArray jarray = response.getJSONArray("data") ;
			Log.d("lcz", jarray.toString());
			// Each data row is one video together with the ids of its chapter, unit and exam
			// point. An empty id skips that level, and level counts the levels actually used. For
			// a row with chapter "c1", no unit and exam point "e1", the chapter becomes a level 1
			// root, the exam point a level 2 child, and the video its child. Videos always get
			// level 4, whatever depth they end up at.
			for(int i=0;i<jarray.length();i++) {
				JSONObject obj = jarray.getJSONObject(i) ;
				String chapterName = obj.getString("chapter_name") ;
				String chapterId = obj.getString("chapter_id") ;

				String unitName = obj.getString("unit_name") ;
				String unitId = obj.getString("unit_id") ;

				String examPointName = obj.getString("exam_point_name") ;
				String examPointId = obj.getString("exam_point_id") ;

				Node videoNode = new Node();
				videoNode.level = 4;
				videoNode.lecture = jarray.getJSONObject(i).getString("lecturer") ;
				videoNode.title = jarray.getJSONObject(i).getString("video_name") ;
				videoNode.time = jarray.getJSONObject(i).getString("video_time") ;
				videoNode.id = jarray.getJSONObject(i).getString("video_main_id");
				videoNode.play_url = jarray.getJSONObject(i).getString("phone_url");
				videoNode.play_time = jarray.getJSONObject(i).getString("play_time");
				videoNode.file_list_id = jarray.getJSONObject(i).getString("fileListID") ;
				int level = 1;
				Node node = null;

				// Chapters are matched by id among the roots, so every row of the same chapter
				// lands under a single node.
				if(!chapterId.isEmpty()) {
					Node cNode = findNode(chapterId, chapterList);
					if (cNode == null) {
						cNode = new Node(chapterName, level, chapterId);
						addNode(cNode,chapterList);
					}
					node = cNode;
					level++;
				}

				if(!unitId.isEmpty()) {
					Node uNode ;
					// With no chapter above it, the unit becomes a root matched by id. Under a
					// chapter, it is matched by title among that chapter's children.
					if(node == null) {
						uNode = findNode(unitId, chapterList);
						if (uNode == null) addNode(uNode = new Node(unitName, level, unitId), chapterList);
					}else{
						uNode = findNodeByTitle(unitName,node.getChilds());
						if(uNode == null){
							uNode = new Node(unitName, level,unitId);
							node.addChild(uNode);
						}
					}

					node = uNode;
					level++;
				}

				if(!examPointId.isEmpty()){
					Node eNode ;
					if(node == null) {
						// The exam point follows the same rule as the unit: it is matched by id
						// when it is a root, and by title when it sits under a parent.
						eNode = findNode(examPointId, chapterList);
						if (eNode == null) addNode(eNode = new Node(examPointName, level, examPointId), chapterList);
					}else{
						eNode = findNodeByTitle(examPointName, node.getChilds());
						if(eNode == null){
							eNode = new Node(examPointName, level,examPointId);
							node.addChild(eNode);
						}
					}
					node = eNode;
				}

				// A row with no chapter, unit or exam point id makes the video itself a root.
				if(node!=null) {
					node.addChild(videoNode);
				}else{
					addNode(videoNode,chapterList);
				}
			}

			// Only the roots are shown at first, and they are all collapsed.
			videoArray.addAll(chapterList);
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first child whose title equals the given one, or null when either argument is
	 * null or there is no match.
	 */
	private Node findNodeByTitle(String title, ArrayList<Node> list) {
		Node ret = null ;
		if(title == null || list==null) {
			return ret ;
		}

		for(Node node : list) {
			if(title.equals(node.getTitle())){
				ret = node ;
				break;
			}
		}

		return ret ;
	}

	private void getPlayCode(Node video) {
		// Playback needs only the node's fileListID, which selects the XML file list on the video
		// server.
		getPlayAdd(video.file_list_id) ;
	}

	/*
	* 获取播放地址
	 */
	private void getPlayAdd(String videoid) {
		final String finalVideoid = videoid ;
        // The URL fetch and XML parse run on a plain thread, because Android rejects network calls
        // on the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
					URL url = new URL(String.format(Tools.getVideoServerUrl() + "/VIEWGOOD/Admin/FlashView/Get_FileList_Adi.aspx?FileList=%s",finalVideoid));
	                SAXParserFactory factory = SAXParserFactory.newInstance();
	                SAXParser parser = factory.newSAXParser();
	                XMLReader reader = parser.getXMLReader();
	                try {
	                	// External general and parameter entities are switched off, so the
	                	// downloaded XML cannot pull in outside resources. Parsers that do not
	                	// know these features throw SAXException, which is ignored.
	                	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                } catch (SAXException e) {
	                	// the parser does not support switching these features
	                }
					// The handler collects the parsed records, and getList below returns them as
					// maps that carry Name and Value keys.
					SaxHelper shelper = new SaxHelper("App_Data");
	                reader.setContentHandler(shelper);
	                InputStream in = url.openStream();
	                try {
	                	reader.parse(new InputSource(in));
	                } finally {
	                	// The stream is closed in finally, so it is released even when parsing
	                	// throws.
	                	in.close();
	                }
	                List<HashMap<String,String>> maps = shelper.getList();
	                // The first record named Stream_MajorFile_URL wins, and the loop stops there.
	                // If no record has that name, no message is sent and the user sees nothing.
	                for(HashMap<String,String> map: maps) {
	                	if(map.get("Name").equals("Stream_MajorFile_URL")){
	                		JSONObject obj = new JSONObject();
						try {
							obj.put("address", map.get("Value"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                		// Message 0 is the only what value UIHandler acts on.
	                		Message msg = UIHandler.obtainMessage(0);
							msg.obj = obj;
							msg.sendToTarget();
							break;
	                	}
	                }
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}

            }

        }).start();
	}

	private class MyAdapter extends BaseListAdapter<Entity> {

		public MyAdapter(Context context) {
			super(context);
		}

		public MyAdapter(Context context, List<Entity> list) {
			super(context, list);
		}


		/**
		 * Rows are recycled through a ViewHolder. Only the lecturer and name are filled from the
		 * Entity.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if (convertView == null) {
				convertView = getmInflater().inflate(R.layout.view_video_list_item, null);
				holder = new ViewHolder();
				holder.lecture = (TextView) convertView.findViewById(R.id.lecture_tv);
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.time = (TextView) convertView.findViewById(R.id.time_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Entity entity = getList().get(position);
			holder.lecture.setText(entity.lecture);
			holder.name.setText(entity.name);
			return convertView;
		}

		private class ViewHolder{
			TextView lecture;
			TextView name;
			TextView time;
			TextView playTime;
			TextView remaindTime;
		}
	}

	private class Entity {
		String lecture  ;
		String name ;
		String id ;
		String play_url ;
		String play_time  ;
		String time ;
	}

	/**
	 * The rows currently shown, in display order: the roots plus the descendants of every expanded
	 * node, each placed right after its parent.
	 */
	private ArrayList<Node> videoArray = new ArrayList<Node>() ;
	private HashMap<String,Node> examMap = new HashMap<String,Node>() ;
	private HashMap<String,Node> unitMap = new HashMap<String,Node>() ;
	private HashMap<String,Node> chapterMap = new HashMap<String,Node>() ;
	/**
	 * The roots of the tree built by setNetData. Nodes at lower levels are reachable only through
	 * each node's childs list.
	 */
	private ArrayList<Node> chapterList = new ArrayList<Node>() ;

	private HashMap<String,ArrayList<Node>> unitListMap = new HashMap<String,ArrayList<Node>>() ;
	private HashMap<String,ArrayList<Node>> examListMap = new HashMap<String,ArrayList<Node>>() ;

	/**
	 * A tree node. Levels 1 to 3 are chapter, unit and exam point groups and use title and childs,
	 * while level 4 is a video and uses the playback fields.
	 */
	private class Node {

		String id ;
		String name ;
		String lecture ;
		String time ;
		String play_time ;
		String play_url ;
		String file_list_id ;

		private String title ;
		private int level ;
		private ArrayList<Node> childs = new ArrayList<Node>() ;
		private ArrayList<Entity> videos = new ArrayList<Entity>() ;

		boolean expand = false ;

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public Node() {
		}
		public Node(String t, int l) {
			this.title = t;
			this.level = l;
		}

		public Node(String t, int l,String id) {
			this.title = t;
			this.level = l;
			this.id = id ;
		}

		public ArrayList<Node> getChilds() {
			return childs;
		}
		/**
		 * A child whose id is already present is ignored, so duplicate rows do not add duplicate
		 * children.
		 */
		public void addChild(Node node) {
			boolean flag = true ;
			for(Node n : childs) {
				if(n.id.equals(node.id)) {
					flag = false ;
					break;
				}
			}
			if(flag) {
				childs.add(node);
			}
		}
		public void addVideo(Entity e) {
			videos.add(e);
		}

		/**
		 * Nodes are equal when both id and title match. videoArray.indexOf and remove depend on
		 * this, so distinct nodes sharing an id and title count as the same row.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null) return false;

			if (getClass() != o.getClass()) return false;

			Node other = (Node) o;

			return id.equals(other.id)&&title.equals(other.title) ;
		}
	}

	private class VideoAdapter extends BaseListAdapter<Node> {

		public VideoAdapter(Context context) {
			super(context);
		}

		public VideoAdapter(Context context, List<Node> list) {
			super(context, list);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Node node = getList().get(position);
			View view = null;
			if (node.level == 4) {
				view = getmInflater().inflate(
						R.layout.view_video_list_item, null);
				TextView lecture = (TextView) view.findViewById(R.id.lecture_tv);

				TextView name = (TextView) view.findViewById(R.id.name_tv) ;
				TextView time = (TextView) view.findViewById(R.id.time_tv) ;

				ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_horizontal);

				lecture.setText(node.lecture);
				name.setText(node.title);
				// time and play_time are read as milliseconds, and node.time is shown through the
				// name field's sibling view. A value that is not a number makes Long.valueOf
				// throw.
				long videoTime = Long.valueOf(node.time) ;
				long playtime = Long.valueOf(node.play_time) ;

				Log.d("lcz",(playtime+"  /   "+videoTime)) ;

				// HH:mm:ss //24小时制
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

				// Formatting in GMT+0 makes the millisecond count read as a duration. For example,
				// 90000 shows as 00:01:30, while a zone offset such as GMT+8 would add eight
				// hours.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
				time.setText(sdf.format(new java.sql.Date(playtime))+"/"+sdf.format(new java.sql.Date(videoTime)));


				LinearLayout content_ll = (LinearLayout)view.findViewById(R.id.content_ll) ;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(content_ll.getLayoutParams()) ;
				// Margins are in pixels, so a video row is indented 4 * 20 = 80.
				lp.setMargins(node.level * 20, 0, 0, 0) ;
				content_ll.setLayoutParams(lp) ;


				view.setTag(node);
				view.setOnClickListener(videoItemClickListener);

			} else {
				view = getmInflater()
						.inflate(R.layout.video_listview_main_item, null);
				TextView name = (TextView) view.findViewById(R.id.title_tv);
				ImageView icon = (ImageView)view.findViewById(R.id.icon) ;


				// An expanded group shows the up icon. A collapsed one keeps the icon from the
				// freshly inflated layout.
				if(node.expand){
					icon.setImageDrawable(getResources().getDrawable(R.drawable.video_up));
				}


				name.setText(node.title);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(icon.getLayoutParams()) ;
				// Groups are indented (level - 1) * 40 pixels: level 1 gets 0, level 2 gets 40 and
				// level 3 gets 80.
				lp.setMargins(Math.round((node.level -1) * 2 * 20), 0, 0, 0) ;
				lp.gravity = Gravity.CENTER_VERTICAL ;
				icon.setLayoutParams(lp) ;
				view.setTag(node);
				view.setOnClickListener(videoItemClickListener);
			}
			return view;
		}

		private class ViewHolder{
			TextView lecture;
			TextView name;
			TextView time;
			TextView playTime;
			TextView remaindTime;
			ImageView icon ;
		}
	}

	private View.OnClickListener videoItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Node node = (Node) v.getTag();
			// Level 4 rows play the video. Any other row toggles its group open or closed.
			if (node.level == 4) {
				getPlayCode(node);

			} else {

				int index = videoArray.indexOf(node) ;

				Log.d("lcz","parent index: " + index) ;

				for(Node n : node.childs) {
					Log.d("lcz","nodeName: "+ n.title+"  nodeId: "+n.id + "  nodeLevel: "+ n.level) ;
				}

				if (node.expand) {
					node.expand = false;
					removeNode(node);
				} else {
					node.expand = true;
					// The direct children are inserted just after the parent. Their own expand
					// flags are false at this point, because removeNode resets them on collapse.
					videoArray.addAll(index + 1, node.childs);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Scans the whole list without breaking, so when several nodes share an id, the last one is
	 * returned. Null inputs give null.
	 */
	private Node findNode(String id ,ArrayList<Node> list){
		Node ret = null ;
		if(list == null || id==null) {
			return ret ;
		}

		for(Node node : list) {
			if(node.id.equals(id)){
				ret = node ;
			}
		}
		return ret ;
	}

	/**
	 * A node is appended only if no node in the list already has its id.
	 */
	private void addNode (Node node,ArrayList<Node> list) {
		boolean flag = false ;
		for(Node n : list) {
			if(n.id.equals(node.id)) {
				flag = true ;
				break;
			}
		}
		if(!flag){
			list.add(node) ;
		}
	}

	/**
	 * Recursively removes every descendant from videoArray and clears its expand flag, so
	 * reopening a group shows only its direct children. Levels run from 1 to 4, so the level < 5
	 * test holds for every node. The recursion stops at videos because they have no children.
	 */
	private void removeNode(Node node) {
		if(node.level < 5){
			for(Node n : node.childs){
				n.expand = false ;
				videoArray.remove(n) ;
				removeNode(n);
			}
		}else{
			return ;
		}
	}


}
