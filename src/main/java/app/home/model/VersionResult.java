/*
 * Holds a version check response: status, version code, download URL, release notes and version
 * name, each read from its JSON key.
 */
package app.home.model;

@com.alibaba.fastjson2.annotation.JSONType
public class VersionResult {

	@com.alibaba.fastjson2.annotation.JSONField(name = "status")
	public String status;

	@com.alibaba.fastjson2.annotation.JSONField(name = "versioncode")
	public int versionCode;

	@com.alibaba.fastjson2.annotation.JSONField(name = "downurl")
	public String downloadUrl;

	@com.alibaba.fastjson2.annotation.JSONField(name = "whatisnew")
	public String whatIsNew;

	@com.alibaba.fastjson2.annotation.JSONField(name = "version")
	public String version;

	public boolean isSuccess(){
		// Compares exactly, so "SUCCESS" or a null status gives false.
		return "success".equals(status);
	}


}
