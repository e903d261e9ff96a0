// Stand-in for the WeChat Open SDK's JumpToBizProfile (com.tencent.mm.opensdk.modelbiz), which is
// missing from the served wechat-sdk-android 6.8.0: a request that opens an official account's
// profile in WeChat, built on that SDK's BaseReq with the fields the app sets.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class JumpToBizProfile {

	public static class Req extends BaseReq {
		public String toUserName;
		public String extMsg;
		public int profileType;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_JUMP_TO_BIZ_PROFILE;
		}

		@Override
		public boolean checkArgs() {
			return toUserName != null && toUserName.length() > 0;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_jump_to_biz_profile_req_to_user_name", toUserName);
			bundle.putString("_wxapi_jump_to_biz_profile_req_ext_msg", extMsg);
			bundle.putInt("_wxapi_jump_to_biz_profile_req_profile_type", profileType);
		}
	}
}
