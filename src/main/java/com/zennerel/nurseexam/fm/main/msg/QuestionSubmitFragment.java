/*
 * A standalone question form. onCreateView inflates the layout and wires the submit button, which
 * shows a toast for empty input and otherwise calls send. send builds a JSON body with the user id
 * and question, creates a progress dialog and posts through AsyncHttpUtil to
 * "webService/addTeacherAnswer.action" under the properties URL. The handler shows the dialog on
 * start and dismisses it on finish, and it shows the server's msg only when the status is not "1";
 * initView, initEvent and initData are empty.
 */
package com.zennerel.nurseexam.fm.main.msg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.fm.common.IInit;
import com.smart.http.AsyncHttpUtil;
import com.smart.http.JsonHttpResponseHandler;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSubmitFragment extends Fragment implements IInit {
	private View contentView;
	private Activity mActivity = null;
	private EditText editText;
	private Button submitButton;
	private ProgressDialog progressDialog;
	private AsyncHttpUtil mAbHttpUtil = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

     	// mActivity is the context for toasts, the dialog and the request, so it is set before the
     	// button can be clicked.
     	mActivity = getActivity(); 
        contentView = inflater.inflate(R.layout.cf_question_submit, null);
        editText = (EditText) contentView.findViewById(R.id.inputView);
        submitButton =(Button) contentView.findViewById(R.id.submitButton);
       
        submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// length() counts characters, so input made only of spaces passes this check and
				// is submitted.
				if(editText.length()>0){
					
					String text = String.valueOf(editText.getEditableText()); 
		            send(text);
				}else{
					   Toast.makeText(mActivity, "请输入您的疑问", Toast.LENGTH_SHORT).show();
				}
			}
		});
        return contentView;
        
    }
    @Override
    public void initView() {


    }
  
    @Override
    public void initEvent() {

    }
    
    @Override
    public void initData() {
  
    }
	/**
	 * 以JSON形式提交提问
	 */
	void send(final String text){
        // The path is appended with no separator, so the URL is only well formed when the base
        // from getPropertiesURL ends in a slash.
        String url = Tools.getPropertiesURL(mActivity)+"webService/addTeacherAnswer.action";
		JSONObject paramObj = new JSONObject();
		String userId = Tools.getUserId(mActivity);
		try {
			// String.valueOf turns a null user id into the text "null" instead of leaving the key
			// out of the body.
			paramObj.put("userUID", String.valueOf(userId));
			paramObj.put("question", text);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        HttpEntity entity;
		try {
			// The body is the JSON text encoded as UTF-8 and sent as application/json. The
			// encoding name is the only source of UnsupportedCharsetException.
			entity = new StringEntity(paramObj.toString(),"UTF-8");
	        // A new dialog is built on every submission; onStart shows it and onFinish dismisses
	        // it.
	        progressDialog = new ProgressDialog(mActivity); 
	        progressDialog.setMessage("请稍候..."); 
	        progressDialog.setCanceledOnTouchOutside(false); 
	        mAbHttpUtil = AsyncHttpUtil.getInstance();
	        mAbHttpUtil.post(mActivity, url,entity,"application/json", new JsonHttpResponseHandler() {
	           
	            @Override
	            public void onSuccess(int statusCode,
	                    Header[] headers, JSONObject response) {
	                try {
	      
	                    String status = response.getString("status");
	                	
	                    // Only a status other than "1" produces a toast, and success shows
	                    // nothing. A reply without "status" or "msg" makes getString throw
	                    // JSONException, which is caught below.
	                    boolean success= "1".equals(status);                 
	                    if (!success)
	                        Toast.makeText(mActivity, response.getString("msg"), Toast.LENGTH_SHORT).show();
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }

	            // 失败，调用
	            @Override
	            public void onFailure(int statusCode, Header[] headers,
	                    String responseString, Throwable throwable) {
	                // Every failure shows the same message; the status code and the response text
	                // are not shown.
	                Toast.makeText(mActivity, "网络连接失败", Toast.LENGTH_SHORT).show();
	            }

	            // 开始执行前
	            @Override
	            public void onStart() {
	              progressDialog.show();
	            }

	            // 完成后调用，失败，成功
	            @Override
	            public void onFinish() {
	            	progressDialog.dismiss();
	            }
	        });
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

	}
	
}
