package oblevo.gangsterphotoeditor.data;

/**
 * Settings of the app.
 */
public class AppConstants {
    /** Goes before " Create By : <store link>" in every share. */
    public static String shareMessage = "Look at my gangster photo!";
    /** The maker's server, which RemoteFetchTask tells of a first launch: here the stand-in in stubs/server. */
    public static String serverUrl = "http://localhost:8080/launch";
}
