/*
 * A fragment with two tabs, an inbox list and a question form. On creation it looks up its views,
 * styles the sliding tab view, builds the progress dialog and posts the user id to
 * "/phoneMsg/list.do". On a "1" status, the JSON "data" array becomes MessageEntity objects, the
 * two tabs are added and the list is filled. Page changes swap which of the list and the question
 * layout is visible, tapping a row opens MessageInfoActivity with that message, and the submit
 * button posts non-empty input to "/phoneMsg/add.do". The fields messages, mFragments and
 * progressDialog carry state between these steps.
 */
package com.zennerel.nurseexam.fm.main.msg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.BaseListAdapter;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.zennerel.nurseexam.fm.main.FakeFragment;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.http.AsyncHttpUtil;
import com.smart.view.sliding.SmartSlidingTabView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgCF extends Fragment implements IInit{
	/**
	 * Root view inflated in onCreateView; every later findViewById in this class searches inside
	 * it.
	 */
	private View myView;
	private ListView listview;
	private Activity mActivity = null;
    private MailAdapter mAdapter;
    private EditText editText;
    private Button submitButton;
	private ProgressDialog progressDialog;
	private AsyncHttpUtil mAbHttpUtil = null;
	/**
	 * Stays null until a successful list response reaches setNetData; the ListView has no adapter
	 * before then, so no row can be tapped while it is null.
	 */
	private ArrayList<MessageEntity> messages;
	private SmartSlidingTabView mAbSlidingTabView;
	 private LinearLayout QuestionLayout;
	 /**
	  * One fragment per tab, added in the same order as the tab titles in setNetData.
	  */
	 private List<Fragment> mFragments;
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      mActivity = getActivity();
	      myView =  inflater.inflate(R.layout.cf_msg, null);
	      listview = (ListView)myView.findViewById(R.id.maillist);  
	      QuestionLayout = (LinearLayout)myView.findViewById(R.id.questionLayout);
	      mFragments = new ArrayList<Fragment>();
			editText = (EditText)myView.findViewById(R.id.inputView);
			submitButton =(Button)myView.findViewById(R.id.submitButton);
      // Order matters: initView and initEvent use views found above, and initData creates the
      // progress dialog that send() shows at once.
      initView();
      initEvent();
      initData();
      send();
      return myView;
	 }
		
    @Override
    public void initView() {
		mAbSlidingTabView = (SmartSlidingTabView)myView.findViewById(R.id.slideTabView);
		// 设置tabItem的文字颜色
		mAbSlidingTabView.setTabTextColor(Color.rgb(156, 156, 156));
		// 设置选中tabItem的文字颜色
		mAbSlidingTabView.setTabSelectColor(Color.rgb(231, 90, 49));
		// 设置遍历tabItem背景
		 mAbSlidingTabView.setTabBackgroundResource(R.drawable.tab_bg);
		// 设置tabLayout背景
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.drawable.slide_top);
    
	    listview.setVisibility(View.VISIBLE);
	    // This is the state for tab 0, the inbox, and it matches what onPageSelected sets for
	    // position 0.
	    QuestionLayout.setVisibility(View.INVISIBLE);

    }
  
    @Override
    public void initEvent() {
      
    	 mAbSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

 			@Override
 			public void onPageScrollStateChanged(int arg0) {

 			}

 			@Override
 			public void onPageScrolled(int arg0, float arg1, int arg2) {

 			}

 			@Override
 			public void onPageSelected(int position) {
 				// Position 0 is the inbox tab, the first title added in setNetData; the only other
 				// tab, position 1, shows the question layout.
 				if(position==0){
 				    listview.setVisibility(View.VISIBLE);
 				    QuestionLayout.setVisibility(View.INVISIBLE);
 				}else{
 				    listview.setVisibility(View.INVISIBLE);
 				    QuestionLayout.setVisibility(View.VISIBLE);
 				}

 			}

 		});
 		

 		submitButton.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 				// length() counts characters, so text made only of spaces still counts as input
 				// and is sent.
 				if(editText.length()>0){
 					
 					String text = String.valueOf(editText.getEditableText()); 
 		            send(text);     
 				}else{
 					   Toast.makeText(mActivity, "请输入您的疑问", Toast.LENGTH_SHORT).show();
 				}
 			}
 		});
 		
   	 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             // The row position indexes messages directly because MailAdapter is built
             // on that same list.
             MessageEntity me = messages.get(position);
             Intent i = new Intent(mActivity, MessageInfoActivity.class);
             i.putExtra("title", me.getTitle());
             i.putExtra("content", me.getContent());
             startActivity(i);
         	 
         }
  		});
    }
    
    /**
     * 提交提问到服务器
     * @param text 提问内容
     */
    void send(String text){
		// progressDialog comes from initData; onCompleted dismisses it on both success and failure.
		progressDialog.show();
    	 // Posts the form fields userUID and question, and parses the reply as a Gson JsonObject.
    	 Ion.with(this)
         .load(Tools.getServerUrl()+"/phoneMsg/add.do")
         .setBodyParameter("userUID",Tools.getUserId(mActivity))
         .setBodyParameter("question",text)
         .asJsonObject()
         .setCallback(new FutureCallback<JsonObject>() {
             @Override
             public void onCompleted(Exception e, JsonObject result) {
 				progressDialog.dismiss();
                 // Ion passes a null result when the request or the JSON parsing fails, and e then
                 // holds the cause.
                 if(result!=null){
                 	System.out.println("result:"+result);
                     try {
                     	// A reply without "status" or "msg" makes get() return null, and the
                     	// resulting NullPointerException is caught below, so no toast appears.
                     	result.get("status").getAsString();
                     	String msg =result.get("msg").getAsString();
                     	Toast.makeText(mActivity, msg,
    							Toast.LENGTH_SHORT).show();
                     } catch (Exception e1) {
                         e1.printStackTrace();
                     }
                 }else{
       				Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
                     e.printStackTrace();
                 }
             }
         });
    }
    @Override
    public void initData() {
    	 mAbHttpUtil = AsyncHttpUtil.getInstance();
		 // The dialog needs mActivity, so initData must run after onCreateView has set it. Turning
		 // off cancel-on-touch-outside stops a stray tap from closing the dialog while a request
		 // runs.
		 progressDialog = new ProgressDialog(mActivity); 
		 progressDialog.setMessage("请稍候..."); 
		 progressDialog.setCanceledOnTouchOutside(false); 
		
    }


	/**
	 * 设置数据
	 * @param response
	 */
	private void setNetData(JSONObject response) {
        // The list is replaced, not appended to, on each call, so the adapter always gets the
        // latest server data.
        messages = new ArrayList<MessageEntity>();
		try {
            // A missing "data", or a missing "id", "type", "title" or "sendDate" in any item,
            // throws here. The catch below then skips both the tabs and the list, even for items
            // already parsed. "content" is optional, and items without it leave it unset.
            JSONArray jarray = response.getJSONArray("data");
            for(int i=0;i<jarray.length();i++){

                MessageEntity me = new MessageEntity();
                me.setId(jarray.getJSONObject(i).getString("id"));
                me.setType(jarray.getJSONObject(i).getString("type"));
                me.setTitle(jarray.getJSONObject(i).getString("title"));
                me.setSendDate(jarray.getJSONObject(i).getString("sendDate"));
                if(jarray.getJSONObject(i).has("content")) {
                    me.setContent(jarray.getJSONObject(i).getString("content"));
                }
                messages.add(me);
            }

            // Tabs are added only on this success path, so if the list request fails the tab view
            // stays empty. For a reply with three items, messages holds three entries, and the
            // tabs are "收件箱" (inbox) at position 0 and "提问" (question) at position 1.
            List<String> tabTexts = new ArrayList<String>();

            tabTexts.add("收件箱");
            tabTexts.add("提问");
            // mFragments gets one FakeFragment per tab title, in the same order as tabTexts.
            Fragment mailFragement = new FakeFragment();
            mFragments.add(mailFragement);
            Fragment questionFragment = new FakeFragment();
            mFragments.add(questionFragment);
            mAbSlidingTabView.addItemViews(tabTexts, mFragments);
            initTestListData(messages);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	  /**
	   * Reads the field messages, which is the same list setNetData passes in. An empty list
	   * leaves the ListView without an adapter, so it shows no rows.
	   */
	  void initTestListData(ArrayList<MessageEntity> list){
		    if(messages.size()>0){
	    	  mAdapter = new MailAdapter(mActivity, messages);
		        listview.setAdapter(mAdapter);
		      }
	  };
   /**
    * Loads the inbox by posting userUID and the flag "1". On status "1" the reply goes to
    * setNetData; any other status shows the server's msg as a toast.
    */
   private void send(){
		progressDialog.show();
   	 Ion.with(this)
        .load(Tools.getServerUrl()+"/phoneMsg/list.do")
        .setBodyParameter("userUID",Tools.getUserId(mActivity))
        .setBodyParameter("flag","1")
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
				progressDialog.dismiss();
                if(result!=null){
                	System.out.println("result:"+result);
                    try {
                    	String status =result.get("status").getAsString();
                        // status为1时表示请求成功
                        if("1".equals(status)){
                        	// setNetData works on org.json types, so the Gson result is parsed
                        	// again from its text form.
                        	JSONObject obj =new JSONObject(result.toString());
                        	setNetData(obj);
                    	}else{		   
                    		String msg =result.get("msg").getAsString();
                           	Toast.makeText(mActivity, msg,
        							Toast.LENGTH_SHORT).show();                    		
                    	}
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }else{
      				// Same failure path as in send(String): the dialog is already dismissed, and a
      				// generic network-failure toast is shown.
      				Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
   }
   /**
    * Each list row shows only the message title; the full content is shown by MessageInfoActivity.
    */
   private class MailAdapter extends BaseListAdapter<MessageEntity> {

	    public MailAdapter(Context context, List<MessageEntity> list) {
	      super(context, list);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      ViewHolder holder;
	      // A recycled convertView already carries its ViewHolder in its tag, so findViewById runs
	      // only when a new row is inflated.
	      if (convertView == null) {
	        convertView = this.getmInflater().inflate(R.layout.mail_list_item, null);
	        holder = new ViewHolder();
	        holder.title = (TextView) convertView.findViewById(R.id.title);
	        convertView.setTag(holder);
	      } else {
	        holder = (ViewHolder) convertView.getTag();
	      }
	      
	      MessageEntity me = this.getList().get(position);
	      holder.title.setText(me.getTitle());
	      return convertView;
	    }

	    private class ViewHolder {
	      private TextView title;
	    }

	  }

}
