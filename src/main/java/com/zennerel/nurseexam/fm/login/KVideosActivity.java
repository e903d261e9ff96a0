/*
 * Shows a list of course videos and plays the one the user taps. Each resume fetches a JSON list
 * with Ion, and setNetData refills the list that the adapter shares. A tap reads the row's FileID
 * and looks up its stream address in XML on a background thread. It then posts the address to
 * UIHandler, which opens PlayerActivity with a single-URL list. initView must run before initData
 * and send, because they use the list view and the progress dialog it creates.
 */
package com.zennerel.nurseexam.fm.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.video.PlayerActivity;
import com.zennerel.nurseexam.util.SaxHelper;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.activity.SmartActivity;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.titlebar.SmartTitleBar;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class KVideosActivity extends SmartActivity implements IInit {
	Activity activity;
	private AsyncHttpUtil mAbHttpUtil;
	private ListView listview;
	private ProgressDialog progressDialog;
	/**
	 * The same list instance is handed to the adapter, so setNetData changes it in place rather
	 * than replacing it, and the adapter sees the new rows.
	 */
	private List<PlayEntity> listEntity;
	private ListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_kvideos);
		SmartTitleBar mAbTitleBar=getTitleBar();
		mAbTitleBar.setTitleText("2017护考开班课");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0,0,0,0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0,0,0,0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER,Gravity.CENTER);
		activity=this;
		initView();
		initEvent();
		initData();
	}

	@Override
	public void initView() {
		listview=(ListView)activity.findViewById(R.id.listview);
		mAbHttpUtil = AsyncHttpUtil.getInstance();
	    progressDialog = new ProgressDialog(activity);
	    progressDialog.setMessage("请稍候...");
	    progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void initData() {
		listEntity = new ArrayList<PlayEntity>();
        mAdapter = new ListAdapter(activity, listEntity);
        listview.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the player fetches the list again.
		send();
	}
	private void setNetData(JSONObject response) {
    	// Clearing first makes a repeat fetch replace the rows instead of adding duplicates.
    	listEntity.clear();
    	try {
    	    // The "data" field holds a JSON array string that fastjson maps to PlayEntity objects.
    	    // If the key is missing, the JSONException is caught and only printed.
    	    List<PlayEntity> jarray = JSON.parseArray(response.getString("data"), PlayEntity.class);
    	    for (int i = 0; i < jarray.size(); i++) {
    		PlayEntity obj = jarray.get(i);
    		listEntity.add(obj);
    	    }
    	    mAdapter.notifyDataSetChanged();
    	} catch (JSONException e) {
    	    e.printStackTrace();
    	}
        }
    /**
     * The Handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs there even when the message comes from getPlayAdd's worker thread.
     */
    private Handler UIHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    if (msg.what == 0) {
         String address = ((JSONObject) msg.obj).optString("address");
         ArrayList<String> urls=new ArrayList<String>();
         // For an address "a/b.mp4" the URL becomes the video server URL plus
         // "/a/b.mp4,Method=Play_Start".
         urls.add(String.format(Tools.getVideoServerUrl() + "/%s,Method=Play_Start",address));
		 Bundle bundle = new Bundle();
	     // The player gets an empty name and a list that holds only one URL.
	     bundle.putString("name", "");
	     bundle.putStringArrayList("playUrl", urls);
	     Intent intents = new Intent(activity,PlayerActivity.class);
         intents.putExtras(bundle);
         startActivity(intents);
	    }
	}
    };
    private class ListAdapter extends BaseListAdapter<PlayEntity> {
    	private Context context;


    	public ListAdapter(Context context, List<PlayEntity> list) {
    	    super(context, list);
    	    this.context = context;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
        // inflated.
        if (convertView == null) {
    		convertView = getmInflater().inflate(R.layout.view_kvideo_list_item, null);
    		holder = new ViewHolder();
    		holder.name = (TextView) convertView.findViewById(R.id.txtname);
    		convertView.setTag(holder);
    	    } else {
    	    	holder = (ViewHolder) convertView.getTag();
    	    }
    	    PlayEntity entity = listEntity.get(position);
    	    holder.name.setText(entity.getVideo_name());
    	    // Fixed parameters are added to the entity's phone URL, and the result is stored as
    	    // the row tag under R.id.param_id for opListener to read.
    	    String playURL = entity.getPhone_url()+"&CheckCode=6666&videodisplay_minite=1900-16-15";
    	    Log.d("KVideos", playURL);
    	    convertView.setTag(R.id.param_id,playURL);
    	    // One listener serves every row and tells them apart only through that tag.
    	    convertView.setOnClickListener(opListener);
    	    return convertView;
    	}

    	private class ViewHolder {
    	    TextView name;
    	}
        }
    private final View.OnClickListener opListener = new View.OnClickListener() {
	public void onClick(View view) {
	    // The FileID query value is taken from the tagged URL; if it is empty, the tap is ignored.
	    String videoid = Tools.getValueByName((String) view.getTag(R.id.param_id), "FileID");
	    if (TextUtils.isEmpty(videoid))
		return;
	    getPlayAdd(videoid);
	}
    };
    // Looks up the stream address of the video and hands the first match to UIHandler
    private void getPlayAdd(final String videoid) {
		// A new thread is used because opening the URL stream blocks, and Android forbids network
		// I/O on the main thread.
		new Thread(new Runnable() {
		    @Override
		    public void run() {
			try {
			    String url = String.format(Tools.getVideoServerUrl() + "/VIEWGOOD/Admin/FlashView/Get_FileList_Adi.aspx?FileList=%s", videoid);
			    URL connectUrl = new URL(url);
			    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			    SAXParser sp = parserFactory.newSAXParser();
			    XMLReader xr = sp.getXMLReader();
			    try {
				// Turns off resolution of external entities in the fetched XML; if the parser does
				// not support this, the exception is swallowed and parsing goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    } catch (SAXException ignored) {
				// parser does not support these features
			    }
			    // SaxHelper is given "App_Data", and its list of maps is read below through their
			    // "Name" and "Value" keys.
			    SaxHelper shelper = new SaxHelper("App_Data");
			    xr.setContentHandler(shelper);
			    InputSource input = new InputSource(connectUrl.openStream());
			    xr.parse(input);
			    List<HashMap<String, String>> list = shelper.getList();
			    // Only the first "Stream_MajorFile_URL" entry is used. If there is none, no
			    // message is sent and the tap has no visible effect.
			    for(HashMap<String, String> map : list){
				if(map.get("Name").equals("Stream_MajorFile_URL")){
				    // The address is wrapped in a JSONObject because handleMessage reads it with
				    // optString("address").
				    JSONObject json = new JSONObject();
					try {
						json.put("address", map.get("Value"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				     Message msg = UIHandler.obtainMessage(0);
					    msg.obj = json;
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

	private void send(){
	    // The dialog is dismissed first in the callback, so it closes on both success and failure.
	    progressDialog.show();
	    Ion.with(this)
	      .load(Tools.getServerUrl()+"/phone/video/getKaibanVideos.do")
	      .asJsonObject()
	      .setCallback(new FutureCallback<JsonObject>() {
	    	@Override
	    	public void onCompleted(Exception e, JsonObject result) {
	    		progressDialog.dismiss();
	    		if(result!=null){
	    			System.out.println("result:"+result);
	    			try {
	    				// The code treats error_code "1" as success; any other code shows
	    				// error_msg in a toast.
	    				String  status=result.get("error_code").getAsString();
	    				if ("1".equals(status)) {
	    				 // The Gson object is turned into org.json by going through its string
	    				 // form, because setNetData takes an org.json JSONObject.
	    				 JSONObject json=new JSONObject(result.toString());
	    			     setNetData(json);
	    				}else{
	    				  Toast.makeText(activity, result.get("error_msg").getAsString(), Toast.LENGTH_SHORT).show();
	    				}
	    			} catch (JSONException e1) {
	    				e1.printStackTrace();
	    			}
	    	     }else{
	    		 // A null result means the request or the JSON parse failed, and e holds the
	    		 // cause.
	    		 Toast.makeText(activity,"网络连接失败",Toast.LENGTH_SHORT).show();
	    		 e.printStackTrace();
	    	    }
	    	  }
	      });		
	   }
}
