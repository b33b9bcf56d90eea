/*
 * The fields of a request header, as ContactProtocol.writeRequestHeader writes them: the request
 * type, then username, PIN, phone number, "device name:language", and the optional language, new
 * PIN and application version with the next sync time. A slot left unset stays null, which
 * leaves the optional fields out.
 */
package unnamed;

public final class RequestMessage {
	private int requestType;
	private String username;
	private String password;
	private String phoneNumber;
	private String deviceName;
	private String language;
	private String newPassword;
	private String appVersion;
	private long syncSchedule;

	public final int getRequestType() {
		return requestType;
	}

	public final String getUsername() {
		return username;
	}

	public final String getPassword() {
		return password;
	}

	public final String getPhoneNumber() {
		return phoneNumber;
	}

	public final String getDeviceName() {
		return deviceName;
	}

	public final String getLanguage() {
		return language;
	}

	public final String getNewPassword() {
		return newPassword;
	}

	public final String getAppVersion() {
		return appVersion;
	}

	public final long getSyncSchedule() {
		return syncSchedule;
	}

	public final void setType(int type) {
		requestType = type;
	}

	public final void setCommand(int type) {
		requestType = type;
	}

	public final void setAccountName(String value) {
		username = value;
	}

	public final void setAccount(String value) {
		username = value;
	}

	public final void setUserName(String value) {
		username = value;
	}

	public final void setPassword(String value) {
		password = value;
	}

	public final void setPhoneNumber(String value) {
		phoneNumber = value;
	}

	public final void setDeviceName(String value) {
		deviceName = value;
	}

	public final void setLanguage(String value) {
		language = value;
	}

	public final void setNewPassword(String value) {
		newPassword = value;
	}

	public final void setVersion(String value) {
		appVersion = value;
	}

	public final void setSyncSchedule(long time) {
		syncSchedule = time;
	}
}
