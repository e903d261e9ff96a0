package com.zennerel.nurseexam.fm.login;

public class AppUser {
	private static AppUser instance;
	private String userUID;// 用户编号
	private Resources resources;

	private AppUser() {

	}

	public static AppUser getInstance() {
		if (instance == null) {
			instance = new AppUser();
		}
		return instance;
	}

	public String getUserUID() {
		return userUID;
	}

	public void setUserUID(String userUID) {
		this.userUID = userUID;
	}

	public Resources getR() {
		return resources;
	}

	public void setR(Resources resources) {
		this.resources = resources;
	}

	public static class Resources {

		private String[] testOnline;// 测试计划
		private String[] myFalseExam;
		private String[] scoresRank;// 积分排行
		private String[] weakKnolodge;// 薄弱知识点
		private String[] video;// 优质资源(音频 视频)
		private String[] myPlan;// 我的计划
		private String[] message;// 消息
		private String[] userInfo;// 个人资料
		private String[] index;// 首页跳转地址(注册 会员升级 免费试听 课程)
		/**
		 * @return the testOnline
		 */
		public String[] getTestOnline() {
			return testOnline;
		}

		/**
		 * @param testOnline the testOnline to set
		 */
		public void setTestOnline(String[] testOnline) {
			this.testOnline = testOnline;
		}
		
		/**
		 * @return the myFalseExam
		 */
		public String[] getMyFalseExam() {
			return myFalseExam;
		}

		/**
		 * @param myFalseExam
		 *            the myFalseExam to set
		 */
		public void setMyFalseExam(String[] myFalseExam) {
			this.myFalseExam = myFalseExam;
		}

		/**
		 * @return the scoresRank
		 */
		public String[] getScoresRank() {
			return scoresRank;
		}

		/**
		 * @param scoresRank
		 *            the scoresRank to set
		 */
		public void setScoresRank(String[] scoresRank) {
			this.scoresRank = scoresRank;
		}

		/**
		 * @return the weakKnolodge
		 */
		public String[] getWeakKnolodge() {
			return weakKnolodge;
		}

		/**
		 * @param weakKnolodge
		 *            the weakKnolodge to set
		 */
		public void setWeakKnolodge(String[] weakKnolodge) {
			this.weakKnolodge = weakKnolodge;
		}

		/**
		 * @return the video
		 */
		public String[] getVideo() {
			return video;
		}

		/**
		 * @param video
		 *            the video to set
		 */
		public void setVideo(String[] video) {
			this.video = video;
		}

		/**
		 * @return the myPlan
		 */
		public String[] getMyPlan() {
			return myPlan;
		}

		/**
		 * @param myPlan
		 *            the myPlan to set
		 */
		public void setMyPlan(String[] myPlan) {
			this.myPlan = myPlan;
		}

		/**
		 * @return the message
		 */
		public String[] getMessage() {
			return message;
		}

		/**
		 * @param message
		 *            the message to set
		 */
		public void setMessage(String[] message) {
			this.message = message;
		}

		/**
		 * @return the userInfo
		 */
		public String[] getUserInfo() {
			return userInfo;
		}

		/**
		 * @param userInfo
		 *            the userInfo to set
		 */
		public void setUserInfo(String[] userInfo) {
			this.userInfo = userInfo;
		}

		public String[] getIndex() {
			return index;
		}

		public void setIndex(String[] index) {
			this.index = index;
		}

	}
}
