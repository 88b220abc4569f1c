package cn.drarara.city.client.entity;

/**
 * 用户; password 是 MD5Util.sha256 给出的 SHA-256 十六进制串
 */
public class AppUser extends BaseObject {

	private String id; // 用户ID
	private String phonenum; // 手机号
	private String nickname; // 昵称
	private String sex; // 性别
	private String userType; // 用户类型
	private String password; // 登录密码的 SHA-256
	private String sign; // 个性签名
	private String realname; // 真实姓名
	private String certno; // 身份证号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCertno() {
		return certno;
	}

	public void setCertno(String certno) {
		this.certno = certno;
	}
}
