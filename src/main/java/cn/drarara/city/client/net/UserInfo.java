/*
 * Plain holder of one user's profile fields, all strings that start empty; toString joins them as
 * "name:value" pairs separated by ", ".
 */
package cn.drarara.city.client.net;

public class UserInfo {
	public String id="";
	public String phonenum="";
	public String nickname="";
	public String headImg="";
	public String user_type="";
	public String chatComent="";
	public String gag_type="";
	
	@Override
	public String toString() {
		String toStr = "";
		toStr += "id:" + this.id + ", ";
		toStr += "phonenum:" + this.phonenum + ", ";
		toStr += "nickname:" + this.nickname + ", ";
		toStr += "headImg:" + this.headImg + ", ";
		toStr += "user_type:" + this.user_type + ", ";
		toStr += "chatComent:" + this.chatComent + ", ";
		toStr += "gag_type:" + this.gag_type + ", ";
		
		// Each field adds a trailing ", ", so cutting at the last comma drops the final separator,
		// e.g. "gag_type:x, " ends as "gag_type:x".
		if (toStr.lastIndexOf(",") != -1)
			toStr = toStr.substring(0, toStr.lastIndexOf(","));

		return toStr;
	}
}
