/*
 * Shows an invitation page and shares an invite link. The HTML comes from a string resource
 * formatted with the major name from the launching Intent, and it is rendered in a WebView. The
 * button posts major_id to the server's saveShare endpoint. A reply with error_code "1" fills the
 * title, content and URL fields and then starts the base class's share flow, which calls
 * getShareContent to build the share parameters from those fields. onShareComplete then returns
 * RESULT_OK and finishes on code 200.
 */
package com.zennerel.nurseexam.fm.invitation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;
import com.bilibili.socialize.share.core.shareparam.ShareAudio;
import com.bilibili.socialize.share.core.shareparam.ShareImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamAudio;
import com.bilibili.socialize.share.core.shareparam.ShareParamImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamText;
import com.bilibili.socialize.share.core.shareparam.ShareParamVideo;
import com.bilibili.socialize.share.core.shareparam.ShareParamWebPage;
import com.bilibili.socialize.share.core.shareparam.ShareVideo;
import com.zennerel.nurseexam.R;
import com.zennerel.nurseexam.base.Tools;
import com.zennerel.nurseexam.base.share.BaseShareableActivity;
import com.zennerel.nurseexam.base.share.helper.ShareHelper;
import com.zennerel.nurseexam.fm.common.IInit;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.smart.view.titlebar.SmartTitleBar;

import java.util.Locale;

public class InvitationStep2Activity extends BaseShareableActivity implements
		IInit {

	/**
	 * Set in onCreate before initView, which needs it to build the ProgressDialog.
	 */
	Activity mContext;

	private WebView txt_content;
	Button btnsbmint;
	private ProgressDialog progressDialog;

	/* 分享相关 */
	static final String sharetype = "web";// web、img、audio、video。
	/**
	 * Share fields start empty and are overwritten only by a successful saveShare reply in send;
	 * getShareContent reads whatever they hold at that moment.
	 */
	private String TITLE = "";
	private String CONTENT = "";
	private String TARGET_URL = "";
	private String IMAGE_URL = "";

	/**
	 * Read from the launching Intent in initView; each is null if the extra is absent.
	 */
	String majorm_name = "";
	String major_id = "";
	
	// WebView加载的内容
	static final String mimeType = "text/html";
	/**
	 * Passed with mimeType to loadDataWithBaseURL so the resource string is rendered as UTF-8
	 * HTML.
	 */
	static final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_invitation_step2);
		mContext = this;
		SmartTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("邀请好友");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.getLogoView().setPadding(0, 0, 0, 0);
		mAbTitleBar.setTitleBarBackground(R.color.new_orange);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		setTitleBarAbove(true);
		// initView must run first: initEvent and initData use the views it finds, and initData
		// uses the Intent value it reads.
		initView();
		initEvent();
		initData();

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		txt_content = (WebView) findViewById(R.id.txt_content);
		btnsbmint = (Button) findViewById(R.id.btnsbmint);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		Intent i = getIntent();
		majorm_name = i.getStringExtra("majorm_name");
		major_id = i.getStringExtra("major_id");

	}

	/**
	 * 初始化事件
	 */

	public void initEvent() {
		btnsbmint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send(v);
			}
		});

	}

	/**
	 * 初始
	 */

	public void initData() {
		// The resource is a format string that takes majorm_name as its argument; the null base
		// URL means the HTML is loaded without a page origin.
		String html = getResources().getString(
				R.string.invitation_content_Step2, majorm_name);
		txt_content.loadDataWithBaseURL(null, html, mimeType, encoding, null);
	}

	private void send(final View v) {

		// Shown before the request and dismissed first in the callback, whatever the outcome.
		progressDialog.show();
		Ion.with(this)
				.load(Tools.getServerUrl() + "/phoneInviteFriends/saveShare.do")
				.setBodyParameter("major_id", major_id)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						progressDialog.dismiss();
						// A null result covers both a failed connection and a reply that could not
						// be parsed as JSON.
						if (result != null) {
							System.out.println("result:" + result);
							// A reply missing any key read here makes get(...) return null, so
							// getAsString throws and control lands in the catch, which only prints
							// the trace.
							try {
								String status = result.get("error_code").getAsString();
								if ("1".equals(status)) {

									TITLE = result.get("share_title")
											.getAsString();
									CONTENT = result.get("share_content")
											.getAsString();
									TARGET_URL = result.get("share_url")
											.getAsString();
									// Reset on each success, so the web branch of getShareContent
									// always takes its thumb from generateImage.
									IMAGE_URL = "";

									// The fields above must be assigned before this call, because
									// the share flow reads them through getShareContent.
									startShare(v, false);
								} else {
									Toast.makeText(mContext,
											result.get("error_msg")
													.getAsString(),
											Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e2) {
								e2.printStackTrace();
							}

						} else {
							Toast.makeText(mContext, "网络连接失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Builds the share parameters from the share fields. sharetype is the constant "web", so only
	 * the web-page branch runs. The content is then adjusted per target: SINA gets a hashtag
	 * suffix, and GENERIC or COPY get the URL appended after a space. For example, CONTENT "Join"
	 * with TARGET_URL "U" becomes "Join U".
	 */
	@Override
	public BaseShareParam getShareContent(ShareHelper helper,
			SocializeMedia target) {
		BaseShareParam param;
		if (sharetype.equals("img")) {
			param = new ShareParamImage(TITLE, CONTENT, TARGET_URL);
			ShareParamImage paramImage = (ShareParamImage) param;
			paramImage.setImage(generateImage());
		} else if (sharetype.equals("web")) {
			param = new ShareParamWebPage(TITLE, CONTENT, TARGET_URL);
			ShareParamWebPage paramWebPage = (ShareParamWebPage) param;
			// The thumb is set only when there is no image URL.
			if (TextUtils.isEmpty(IMAGE_URL)) {
				paramWebPage.setThumb(generateImage());
			}
		} else if (sharetype.equals("audio")) {
			param = new ShareParamAudio(TITLE, CONTENT, TARGET_URL);
			ShareParamAudio paramAudio = (ShareParamAudio) param;
			ShareAudio audio = new ShareAudio(generateImage(), TARGET_URL,
					TITLE);
			paramAudio.setAudio(audio);
		} else if (sharetype.equals("video")) {
			param = new ShareParamVideo(TITLE, CONTENT, TARGET_URL);
			ShareParamVideo paramVideo = (ShareParamVideo) param;
			ShareVideo video = new ShareVideo(generateImage(), TARGET_URL,
					TITLE);
			paramVideo.setVideo(video);
		} else {
			param = new ShareParamText(TITLE, CONTENT, TARGET_URL);
		}

		if (target == SocializeMedia.SINA) {
			param.setContent(String.format(Locale.CHINA, "%s #哔哩哔哩动画# ",
					CONTENT));
		} else if (target == SocializeMedia.GENERIC
				|| target == SocializeMedia.COPY) {
			param.setContent(CONTENT + " " + TARGET_URL);
		}

		return param;

	}

	/**
	 * Wraps the current IMAGE_URL; it is called fresh each time, so it reflects the latest value.
	 */
	private ShareImage generateImage() {
		return new ShareImage(IMAGE_URL);
	}

	/**
	 * Code 200 toasts success, sends RESULT_OK back with an Intent naming InvitationStep1Activity,
	 * and finishes; code 202 toasts failure; any other code is ignored.
	 */
	@Override
	public void onShareComplete(ShareHelper helper, int code) {

		if (code == 200) {
			Toast.makeText(this, R.string.bili_share_sdk_share_success,
					Toast.LENGTH_SHORT).show();
			Intent i = new Intent();
			i.setClass(mContext, InvitationStep1Activity.class);
			setResult(RESULT_OK, i);
			finish();
		} else if (code == 202) {
			Toast.makeText(this, R.string.bili_share_sdk_share_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

}
