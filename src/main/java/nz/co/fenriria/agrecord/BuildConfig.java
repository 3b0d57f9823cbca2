package nz.co.fenriria.agrecord;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nz.co.fenriria.agrecord";
  public static final String BUILD_TYPE = "release";
  public static final int BUILD_SCHEMA = 2;
  public static final String VERSION_NAME = "1.10.1";
  public static final String REALM_FILENAME = "agRecordData.db";
  public static final String SERVER_URL = "https://records-server.example";
  public static final String EXTRAS_PREFIX = "nz.co.fenriria.agrecord.";
  public static final int VERSION_CODE = 42;
  public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
  public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
}
