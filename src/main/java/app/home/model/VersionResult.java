package app.home.model;

@json.JsonClass
public class VersionResult {

	@json.JsonField(name = "status")
	public String status;

	@json.JsonField(name = "versioncode")
	public int versionCode;

	@json.JsonField(name = "downurl")
	public String downloadUrl;

	@json.JsonField(name = "whatisnew")
	public String whatIsNew;

	@json.JsonField(name = "version")
	public String version;

	/**
	 * Only the exact, case-sensitive string success counts; a null status gives false.
	 */
	public boolean isSuccess(){
		return "success".equals(status);
	}


}
