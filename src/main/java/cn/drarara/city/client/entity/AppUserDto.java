package cn.drarara.city.client.entity;

/**
 * 登录返回的用户信息: 令牌、用户、头像和联机账户
 */
public class AppUserDto extends BaseObject {

	private String token;
	private AppUser appUser;
	private Attachment logLogin;
	private BaseCityOnlineInfoEntity cityOnlineInfo;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public AppUser getAppUser() {
		return appUser;
	}

	public void setAppUser(AppUser appUser) {
		this.appUser = appUser;
	}

	public Attachment getLogLogin() {
		return logLogin;
	}

	public void setLogLogin(Attachment logLogin) {
		this.logLogin = logLogin;
	}

	public BaseCityOnlineInfoEntity getCityOnlineInfo() {
		return cityOnlineInfo;
	}

	public void setCityOnlineInfo(BaseCityOnlineInfoEntity cityOnlineInfo) {
		this.cityOnlineInfo = cityOnlineInfo;
	}
}
